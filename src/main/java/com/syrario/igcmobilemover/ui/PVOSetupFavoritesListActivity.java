/*
 * Keeps the customer's list of favourite items. The customer id from the intent is used both to
 * load the favourites and to pass to the selection screen. A long press clears one item's
 * favourite flag and rebuilds the list, so rows and favorites stay aligned by position.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite items. Add opens PVOFavoriteItemSelectionActivity, where a tap makes an item a
 * favourite; a long press here removes one.
 */
public class PVOSetupFavoritesListActivity extends MMBaseActivity
{
	private ListView listView;
	private List<Item> favorites;
	/**
	 * Set once in onCreate and reused by getData and the add button.
	 */
	private long customerID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		setTitle("Favorite Items");
		customerID = new PVOBundleSettings(getIntent()).getCustomerID();

		listView = findViewById(android.R.id.list);
		TextView empty = findViewById(android.R.id.empty);
		empty.setText("There are no favorite items.\n\nTo add one, tap Add.");
		listView.setEmptyView(empty);
		registerForContextMenu(listView);

		FloatingActionButton fab = findViewById(R.id.fabBtn);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list is read again on resume, so the new favourite shows on return.
				startActivityForResult(new PVOBundleSettings(new Intent(PVOSetupFavoritesListActivity.this, PVOFavoriteItemSelectionActivity.class))
						.setCustomerID(customerID).getIntent(), PVOFavoriteItemSelectionActivity.SELECT_FAVORITE_FOR_RESULT);
			}
		});
	}

	@Override
	protected void getData()
	{
		// Favourites are fetched for one customer, using the id read in onCreate.
		favorites = BusinessRulesPVO.getFavoriteItems(customerID);
	}

	@Override
	protected void bindView()
	{
		List<String> names = new ArrayList<String>();
		for (Item item : favorites)
			names.add(item.getItemName());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// This is the single entry, so onContextItemSelected acts without checking which entry was
		// chosen.
		menu.add("Remove Favorite");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Item favorite = favorites.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// The call takes only the item id, not the customer id; the list is then re-read and
		// rebound.
		BusinessRules.setItemAsFavorite(false, favorite.getItemId());
		getData();
		bindView();
		return true;
	}
}
