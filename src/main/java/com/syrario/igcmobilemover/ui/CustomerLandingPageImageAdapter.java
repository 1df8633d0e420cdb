/*
 * Supplies the tiles of the customer landing page's gallery, each a TextView with an icon above
 * its label. A tile's drawable id serves as both its item and its item id.
 * CustomerLandingPageActivity tests that id against the images drawable before passing other taps
 * on.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;

/**
 * The tiles of the customer's landing page. Each tile's item id is its drawable id, which
 * SurveyLauncherActivity.onItemClick routes to the tile's screen.
 */
public class CustomerLandingPageImageAdapter extends BaseAdapter
{
	/**
	 * TILES and LABELS are parallel: entry i of each belongs to the same tile. getCount uses
	 * TILES.length, so both arrays must keep the same length and order.
	 */
	private static final int[] TILES = { R.drawable.fb_basic_info, R.drawable.fb_shipper_info, R.drawable.fb_dates,
			R.drawable.fb_room_summary, R.drawable.fb_origin, R.drawable.fb_destination, R.drawable.fb_agents,
			R.drawable.fb_notes, R.drawable.customer_landing_images };
	private static final int[] LABELS = { R.string.landingTileBasicInfo, R.string.landingTileShipperInfo, R.string.landingTileDates,
			R.string.landingTileRoomSummary, R.string.landingTileOrigin, R.string.landingTileDestination, R.string.landingTileAgents,
			R.string.landingTileNotes, R.string.landingTileImages };

	private final Context context;

	public CustomerLandingPageImageAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return TILES.length;
	}

	@Override
	public Object getItem(int position)
	{
		return TILES[position];
	}

	@Override
	public long getItemId(int position)
	{
		return TILES[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Converts 8 dp to pixels; at a density of 2.0 the padding is 16 px on each side.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		// Layout, padding and drawable are set again on reuse, so a recycled tile shows no trace
		// of the one it was before.
		tile.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tile.setGravity(Gravity.CENTER_HORIZONTAL);
		tile.setPadding(padding, padding, padding, padding);
		tile.setCompoundDrawablesWithIntrinsicBounds(0, TILES[position], 0, 0);
		tile.setText(LABELS[position]);
		return tile;
	}
}
