/*
 * Stand-in for Radaee PDF's com.radaee.pdf.ComboListAdt (a list adapter of its viewer UI, not
 * served by any registry here). Written from its caller ComboList: it lists the option texts
 * given with set_opts; back_color is the list's background colour.
 */
package com.radaee.pdf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ComboListAdt extends BaseAdapter {
    public static int back_color = Color.WHITE;

    private String[] opts = new String[0];

    public void set_opts(String[] opts) {
        this.opts = opts == null ? new String[0] : opts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return opts.length;
    }

    @Override
    public Object getItem(int position) {
        return opts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(opts[position]);
        view.setTextColor(Color.BLACK);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
