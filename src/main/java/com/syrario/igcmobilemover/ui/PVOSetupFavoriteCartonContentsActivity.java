/*
 * Keeps the list of favourite carton contents. The add button opens the checklist in
 * favourite-setup mode, and each id it returns is marked favourite with one makeFavorite call per
 * id. A long press unmarks one entry, then getData and bindView rebuild the list so rows again
 * match favorites by position.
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
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite carton contents. Add opens PVOCartonContentsChecklistActivity in its
 * SetupFavorites mode; the contents ticked there become favourites. A long press removes one.
 */
public class PVOSetupFavoriteCartonContentsActivity extends MMBaseActivity
{
	private ListView listView;
	private List<PVOCartonContents> favorites;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		setTitle("Favorite Carton Contents");

		listView = findViewById(android.R.id.list);
		TextView empty = findViewById(android.R.id.empty);
		empty.setText("There are no favorite carton contents.\n\nTo add one, tap Add.");
		listView.setEmptyView(empty);
		registerForContextMenu(listView);

		FloatingActionButton fab = findViewById(R.id.fabBtn);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Contents are not hidden in the checklist, and the SetupFavorites extra is added
				// to the built intent after the bundle settings are applied.
				startActivityForResult(new PVOBundleSettings(new Intent(PVOSetupFavoriteCartonContentsActivity.this, PVOCartonContentsChecklistActivity.class))
						.setCartonContentForHiding(false).getIntent().putExtra("SetupFavorites", true),
						PVOCartonContentsChecklistActivity.SELECT_FAVORITE_FOR_RESULT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the checklist's own constant, so the launch and this check share one
		// value.
		if (requestCode == PVOCartonContentsChecklistActivity.SELECT_FAVORITE_FOR_RESULT && resultCode == RESULT_OK && data != null)
		{
			long[] ids = new PVOBundleSettings(data).getCartonContentIds();
			// A result without ids marks nothing.
			if (ids != null)
				for (long id : ids)
					PVOCartonContentsDao.makeFavorite(MMDatabaseHelper.getSurveyDb(), true, id);
		}
	}

	@Override
	protected void getData()
	{
		favorites = BusinessRulesPVO.getPVOFavoriteCartonContentsList();
	}

	@Override
	protected void bindView()
	{
		List<String> names = new ArrayList<String>();
		for (PVOCartonContents content : favorites)
			names.add(content.getCartonContentDescription());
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
		menu.add("Remove Favorite");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// This is the only context menu entry, so the chosen entry is not checked.
		PVOCartonContents favorite = favorites.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// Passing false clears the favourite flag for that content id.
		PVOCartonContentsDao.makeFavorite(MMDatabaseHelper.getSurveyDb(), false, favorite.getCartonContentID());
		getData();
		bindView();
		return true;
	}
}
