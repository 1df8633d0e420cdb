/*
 * Side menu panel that shows the current driver's name and number, the app's version name, and a
 * list of navigation entries. The constructors inflate the slide_menu layout into this view and
 * then run onFinishInflate, which fills the header from the driver database and package manager
 * and wires the list. A row tap casts the hosting context to SlideMenuActivity and hands it an
 * Intent for the chosen screen, so this view must be created with a SlideMenuActivity as its
 * context.
 */
package ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.ui.PVOCustomerListActivity;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.QPDDriver;

import java.util.ArrayList;
import java.util.List;

public class SlideMenu extends LinearLayout {
    /**
     * Kept for the database lookup, the package lookup and the cast to SlideMenuActivity when a
     * row is tapped.
     */
    private Context ctx;

    public SlideMenu(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
        ctx = context;
        init(attrs, context);
    }

    public SlideMenu(Context context) 
    {
    	super(context);
        ctx = context;
        init(null, context);
    }
    
    @Override
    protected void onFinishInflate() 
    {
    	super.onFinishInflate();
    	
    	setDrawingCacheEnabled(true);
    	setAlwaysDrawnWithCacheEnabled(true);

        // A layout editor preview has no driver database or host activity, so the header and list
        // are left unfilled there.
        if (isInEditMode()) 
        {
            return;
        }
       
        QPDDriver qpdDriver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(ctx));
        
        TextView driverName = findViewById(R.id.SlideMenuDriverNameTextView);
        TextView driverNum = findViewById(R.id.SlideMenuDriverNumTextView);
        
        driverName.setText(qpdDriver.getName());
        driverNum.setText(qpdDriver.getDriverId());

        TextView version = findViewById(R.id.SlideMenuVersionTextView);
        // Only the package name of this component is used, to look up the installed package's
        // versionName.
        ComponentName comp = new ComponentName(ctx, getClass());
        
        String ver = "";        
		try {
			ver = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0).versionName;
			version.setText(ver);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			version.setText("Could not retrieve version number.");
		}
		
		final ListView lvMenu = findViewById(R.id.SlideMenuListView);
		lvMenu.setAdapter(this.getAdapter());
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The tapped option comes from the adapter, so the switch follows the order set in
				// getAdapter rather than the raw position.
				SlideMenuOption smo = (SlideMenuOption) lvMenu.getAdapter().getItem(position);
				
				switch(smo)
				{
				case Offered:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamOfferedActivity.class));
					break;
				case Accepted:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamAcceptedActivity.class));
					break;
				case InProgress:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamInProgressActivity.class));
					break;
				case Completed:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamCompletedActivity.class));
					break;
				case Inbox:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamInboxActivity.class));
					break;
				case Directory:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, GoRoamAgentDirectoryActivity.class));
					break;
				case MobileMover:
					((SlideMenuActivity)ctx).showSlideMenu(new Intent(ctx, PVOCustomerListActivity.class));
					break;
				}
			}
		});
    }
    
    private void init(AttributeSet attrs, Context context) 
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.slide_menu, this);
        // Called directly so the child views just inflated above are looked up and filled at
        // construction time.
        onFinishInflate();
    }
    
    /**
     * List order sets the row order.
     */
    private SlideMenuAdapter getAdapter()
    {
    	List<SlideMenuOption> options = new ArrayList<SlideMenuOption>();
    	options.add(SlideMenuOption.Offered);
    	options.add(SlideMenuOption.Accepted);
    	options.add(SlideMenuOption.InProgress);
    	options.add(SlideMenuOption.Completed);
    	options.add(SlideMenuOption.Inbox);
    	options.add(SlideMenuOption.Directory);
    	options.add(SlideMenuOption.MobileMover);
        
        // The layout id here goes only to ArrayAdapter's constructor; SlideMenuAdapter.getView
        // inflates its own row layout.
        return new SlideMenuAdapter(ctx, R.layout.trip_schedule_item, options);
    }
}
