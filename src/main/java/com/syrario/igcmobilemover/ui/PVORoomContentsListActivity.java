/*
 * Lists a room's inventory items in one of two modes, chosen by the IsPVOPackersInvSummary flag
 * read in onCreate. The editable mode fetches the load's items for the room and wires up the add
 * button and the long-press menu. The summary mode filters receivable items by room and only shows
 * a summary dialog on tap. getData fills the items list and bindView wraps that same list in the
 * adapter, so list positions index items directly; after a delete or a void both run again to keep
 * the two in step.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * The items of one room of one load. Add leads to the item list (PVOItemsListForResultActivity),
 * a tap to the item's details; a long press offers photos, exceptions and delete or void. The
 * packers summary (IsPVOPackersInvSummary) lists the room's packer inventory items read-only.
 */
public class PVORoomContentsListActivity extends MMBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Item ids of the long-press menu entries; onContextItemSelected switches on them, so each
	 * must stay distinct.
	 */
	private static final int MENU_PHOTOS = 0, MENU_EXCEPTIONS = 1, MENU_DELETE = 2, MENU_VOID = 3;
	private ListView listView;
	private List<PVOInventoryItem> items;
	private long customerId;
	private long loadId;
	private long roomId;
	/**
	 * Set once in onCreate; it decides the data source, whether the context menu and add button
	 * exist, and what a tap does.
	 */
	private boolean isPackersInvSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_simple_list_layout);

		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		customerId = settings.getCustomerID();
		loadId = settings.getPVOLoadId();
		roomId = settings.getRoomId();
		isPackersInvSummary = settings.getIsPVOPackersInvSummary();
		setTitle(settings.getRoomName());

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		TextView empty = findViewById(android.R.id.empty);
		empty.setText("There are no items in this room.");
		listView.setEmptyView(empty);

		// Summary mode registers no context menu and never makes the add button visible, so the
		// list stays read-only there.
		if (!isPackersInvSummary)
		{
			registerForContextMenu(listView);
			FloatingActionButton fab = findViewById(R.id.fabBtn);
			fab.setVisibility(View.VISIBLE);
			fab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Forwards all of this screen's extras unchanged, so the item list receives
					// the same load, room and customer ids.
					startActivity(new Intent(PVORoomContentsListActivity.this, PVOItemsListForResultActivity.class)
							.putExtras(getIntent().getExtras()));
				}
			});
		}
	}

	@Override
	protected void getData()
	{
		if (!isPackersInvSummary)
		{
			items = BusinessRulesPVO.getInventoryItemsByRoom(loadId, roomId, customerId);
			return;
		}
		// Packer inventory items (location 7) of this room.
		items = new ArrayList<PVOInventoryItem>();
		// The lookup is given the customer rather than the room, so the room filter happens here:
		// items with another room id are skipped, and if none match the list stays empty and the
		// empty view shows.
		for (PVOInventoryItem item : BusinessRulesPVO.getInventoryReceivableItemsByRoom(customerId, 7L))
			if (item.getRoomID() == roomId)
				items.add(item);
	}

	@Override
	protected void bindView()
	{
		// The adapter gets the same list object that onItemClick and onContextItemSelected index
		// by position.
		listView.setAdapter(new QuickScanAdapter(this, items));
		AppFunctionality.setTitleForDriverOrPacker(this, getTitle());
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is the row index in the adapter built from items.
		PVOInventoryItem item = items.get(position);
		if (isPackersInvSummary)
		{
			new AlertDialog.Builder(this).setTitle(item.getItemDescription()).setMessage(item.getQuickSummaryText(7L))
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}
		// Starts from all incoming extras, then adds the tapped item's ids, name and crate and
		// carton flags, with tag voiding set off for a plain open.
		startActivity(new PVOBundleSettings(new Intent(this, PVOItemDetailsActivity.class).putExtras(getIntent().getExtras()))
				.setPVOItemId(item.getPVOItemID())
				.setItemId(item.getItemID())
				.setItemName(item.getItemDescription())
				.setIsCrate(item.getIsCrate())
				.setHasCartonContents(item.getCartonContents())
				.setIsVoidingTag(false)
				.getIntent());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_PHOTOS, 0, "Photos");
		menu.add(0, MENU_EXCEPTIONS, 1, "Exceptions");
		// Delete appears only when the app allows deleting inventory items; Photos, Exceptions and
		// Void Tag are always offered.
		if (AppFunctionality.canDeleteInventoryItems())
			menu.add(0, MENU_DELETE, 2, "Delete");
		menu.add(0, MENU_VOID, 3, "Void Tag");
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// The menu info's position is the long-pressed row, which indexes items because bindView
		// built the adapter from that list.
		final PVOInventoryItem item = items.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
		switch (menuItem.getItemId())
		{
			case MENU_PHOTOS:
				startActivity(new Intent(this, ImageGalleryActivity.class).putExtra("CustomerId", customerId)
						.putExtra("id", item.getPVOItemID()).putExtra("ImageType", ImageType.ITEM));
				break;
			case MENU_EXCEPTIONS:
				PVOItemDetailsActivity.launchExceptions(this, item.getPVOItemID());
				break;
			case MENU_DELETE:
				new AlertDialog.Builder(this).setTitle("Delete Item?").setMessage("Are you sure you would like to delete item " + item.getItemNumber() + "?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The list is re-read and rebound only when delete reports
								// success; otherwise the row stays.
								if (item.delete())
								{
									getData();
									bindView();
								}
							}
						}).setNegativeButton("No", null).show();
				break;
			case MENU_VOID:
				final EditText reason = new EditText(this);
				new AlertDialog.Builder(this).setTitle("Void Tag " + item.getItemNumber()).setMessage("Reason:").setView(reason)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The typed reason is passed as entered, even when blank, and the
								// list is refreshed without checking any outcome of the void.
								item.voidItem(reason.getText().toString());
								getData();
								bindView();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				break;
		}
		return true;
	}
}
