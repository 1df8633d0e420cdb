/*
 * A ListView that, once set_opts is called, attaches its own ComboListAdt, passes it the option
 * strings and takes that adapter's background color.
 */
package com.radaee.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ComboList extends ListView
{
	ComboListAdt m_adt = new ComboListAdt();
	public ComboList(Context context, AttributeSet attrs)
	{
		super(context, attrs);


	}
	public void set_opts(String [] opts)
	{
		this.setAdapter(m_adt);
		m_adt.set_opts(opts);
		this.setBackgroundColor(ComboListAdt.back_color);
	}
}
