/*
 * Checks the form when Save is pressed, builds an Item from the fields, stores it through
 * BusinessRules and hands its new id and trimmed name back to the caller. The name is checked
 * first, then the cube. A failed check shows a dialog and leaves the screen open with nothing
 * saved.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

/**
 * Creates a new item for the item list: name, cube, carton and crate flags, favourite. The item
 * joins the typical items of the room (RoomId) and is returned (ItemID, ItemName) with RESULT_OK.
 */
public class AddItemActivity extends MMBaseActivity implements View.OnClickListener
{
	private EditText nameEdit;
	private EditText cubeEdit;
	private CheckBox cpCheck;
	private CheckBox pboCheck;
	private CheckBox crateCheck;
	private CheckBox favoriteCheck;
	private long roomId;
	private long customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_item_layout);
		setTitle("Add Item");

		// -1 stands for "no room"; onClick turns any id of 0 or less into -1 before saving.
		roomId = getIntent().getLongExtra("RoomId", -1);
		customerId = getIntent().getLongExtra("CustomerID", new PVOBundleSettings(getIntent()).getCustomerID());

		nameEdit = findViewById(R.id.addItemName);
		cubeEdit = findViewById(R.id.addItemCube);
		cpCheck = findViewById(R.id.addItemCP);
		pboCheck = findViewById(R.id.addItemPBO);
		crateCheck = findViewById(R.id.addItemCrate);
		favoriteCheck = findViewById(R.id.addItemFavorite);
		findViewById(R.id.addItemSaveButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String name = nameEdit.getText().toString().trim();
		if (name.length() == 0)
		{
			new AlertDialog.Builder(this).setTitle("Add Item").setMessage("Please enter the item name.")
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}

		double cube;
		try
		{
			// An empty field means a cube of 0. Text that parseDouble refuses, such as "abc",
			// falls to the catch below.
			cube = cubeEdit.length() == 0 ? 0 : Double.parseDouble(cubeEdit.getText().toString());
		}
		catch (NumberFormatException e)
		{
			new AlertDialog.Builder(this).setTitle("Add Item").setMessage("Please enter a valid cube.")
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}

		Item item = new Item(name, false);
		item.setCube(cube);
		item.setCartonCP(cpCheck.isChecked());
		item.setCartonPBO(pboCheck.isChecked());
		item.setCrate(crateCheck.isChecked());
		// The room id is the master list the item joins; without a room it joins none.
		long itemId = BusinessRules.addItem(roomId > 0 ? roomId : -1, item, true, customerId);
		// The favourite flag needs the id that addItem returned, so it can only be set after the
		// item is stored.
		if (favoriteCheck.isChecked())
			BusinessRules.setItemAsFavorite(true, itemId);

		setResult(RESULT_OK, new PVOBundleSettings(new Intent()).setItemId(itemId).setItemName(name).getIntent());
		finish();
	}

	/**
	 * The form is read only in onClick, so the load, bind and save hooks have nothing to do.
	 */
	@Override
	protected void bindView()
	{
	}

	@Override
	protected void getData()
	{
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}
}
