/*
 * Row adapter for the side menu: each row shows the icon and label matching its SlideMenuOption,
 * read from the list passed in, whose order sets the row order.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

import java.util.List;

public class SlideMenuAdapter extends ArrayAdapter<SlideMenuOption> 
{
	private List<SlideMenuOption> optionList;
	
	public SlideMenuAdapter(Context context, int resource, List<SlideMenuOption> objects) 
	{
		super(context, resource, objects);
		// The same list given to ArrayAdapter is kept so getView can read options by position.
		optionList = objects;
	}
	
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // A recycled row is reused as is; only a missing one inflates menu_list_item, with no
        // parent because the list attaches it.
        if (convertView == null) 
        {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.menu_list_item, null);
        }

        ImageView image = convertView.findViewById(R.id.MenuItemImageView);
        TextView text = convertView.findViewById(R.id.MenuItemTextView);
        // Position indexes the list directly and stays below the list size, which ArrayAdapter
        // reports as the count.
        SlideMenuOption smo =  optionList.get(position);
        
        // All seven options have a case, so every row gets both an icon and a label.
        switch(smo)
        {
        case Offered:
        	image.setImageResource(R.drawable.ic_menu_offered);
        	text.setText("Offered");
        	break;
        case Accepted:
        	image.setImageResource(R.drawable.ic_menu_accepted);
        	text.setText("Accepted");
        	break;
        case InProgress:
        	image.setImageResource(R.drawable.ic_menu_in_progress);
        	text.setText("In Progress");
        	break;
        case Completed:
        	image.setImageResource(R.drawable.ic_menu_completed);
        	text.setText("Completed");
        	break;
        case Inbox:
        	image.setImageResource(R.drawable.ic_menu_inbox);
        	text.setText("Inbox");
        	break;
        case Directory:
        	image.setImageResource(R.drawable.ic_menu_agency_directory);
        	text.setText("Directory");
        	break;
        case MobileMover:
        	image.setImageResource(R.drawable.ic_menu_mobile_mover);
        	text.setText("MobileMover");
        	break;
        }

        return convertView;
    }	
}
