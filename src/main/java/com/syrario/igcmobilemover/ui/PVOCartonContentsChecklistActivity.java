/*
 * Lets the user pick carton contents from a checklist and return the picked IDs to the calling
 * screen. Two tabs switch dataSelection between the customer's full contents list and the
 * favorites list, as do the All/Fav toggle buttons when they exist. Each switch rebuilds the rows
 * through getItemsList and rebuildItemsListAndAdapter. The selection lives in checkedItemsList, a
 * list of content IDs that pre-checks rows on every reload and is saved across recreation. The
 * floating button opens the favorites setup screen or a dialog that creates a new content and adds
 * it to the selection at once; Continue returns RESULT_OK with the IDs.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.ui.models.ChecklistAdapter;
import com.syrario.igcmobilemover.ui.models.ChecklistItem;
import com.syrario.igcmobilemover.ui.utils.MaintainAlertDialogHelper;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

public class PVOCartonContentsChecklistActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ToggleButton allButton;
	private ToggleButton favButton;	
	private ChecklistAdapter adapter;
	private ArrayList<ChecklistItem> itemsList;
	private Button addSelectedItems;
	private Button cancel;
	/**
	 * Chooses the source getItemsList reads, DATA_ALL or DATA_FAV; it starts at 0, so the first
	 * load shows the full list, matching the first tab.
	 */
	private int dataSelection;
	/**
	 * The only lasting record of the selection: rows are rebuilt from it each time because
	 * ChecklistItem objects are recreated on every rebuild. onItemClick adds or removes IDs here
	 * and the new-content dialog appends the created ID.
	 */
	private List<Long> checkedItemsList;
	ListView lvAllItems;
	ListView lvFavoriteItems;
	private long customerID;

	/**
	 * Description of a placeholder row; onItemClick refuses to check any row whose description
	 * equals this text.
	 */
	public static final String NoItemsFound = "No items found in category.";
	public static final int CARTON_CONTENTS_CHECKLIST_CALLED_FOR_RESULT_CODE = 201;
	public static final int SELECT_FAVORITE_FOR_RESULT = 202;

	public static final int DATA_ALL = 0;
	public static final int DATA_FAV = 1;
	
	private TextView cartonContentsSearchBox;
	/**
	 * Re-filters the current adapter as the search text changes; rebuildItemsListAndAdapter
	 * re-applies the same text so a rebuilt list keeps honoring what was typed.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The adapter is null until the first rebuild in initializeTabControls.
			if (adapter != null) {
				adapter.getFilter().filter(s);
			}
		}

	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setTitle("Select Content");
		this.setContentView(R.layout.pvo_carton_contents_tab_layout);
		this.cartonContentsSearchBox = this.findViewById(R.id.cartonContentsSearchBox);
		this.cartonContentsSearchBox.addTextChangedListener(filterTextWatcher);
		this.cartonContentsSearchBox.setVisibility(View.VISIBLE);

		
		// Must exist before the first rebuild and before onItemClick, which adds to it without a
		// null check.
		checkedItemsList = new ArrayList<Long>();
		
		PVOBundleSettings data = new PVOBundleSettings(this.getIntent());		
		customerID = data.getCustomerID();

		FloatingActionButton fab = findViewById(R.id.fabBtn); 
		// Only made visible when the intent does not set the carton-content hiding flag; otherwise
		// it keeps the visibility given by the layout.
		if (!data.getCartonContentForHiding()) {
			fab.setVisibility(View.VISIBLE);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the favorites view the button opens the favorites setup screen, and onResume
				// reloads the list on return; otherwise it opens the new-content dialog with an
				// empty field.
				if (dataSelection == DATA_FAV) {
					startActivity(new Intent(PVOCartonContentsChecklistActivity.this, PVOSetupFavoriteCartonContentsActivity.class));
				} else {
					launchAddCartonContent(null);
				}
			}
		});

		lvAllItems = this.findViewById(R.id.AllItemsListView);
		lvFavoriteItems = this.findViewById(R.id.FavoriteItemsListView);
		// Both lists share one click handler and, after each rebuild, one adapter, so onItemClick
		// reads the row from that adapter whichever tab is showing.
		lvAllItems.setOnItemClickListener(this);;
		lvFavoriteItems.setOnItemClickListener(this);;
		// Must run after the list views and search box are looked up: its final rebuild sets
		// adapters on them and reads the search text.
		initializeTabControls();
	}

	/**
	 * The favorites may have been edited on the screen that the FAB opened, so the list is
	 * reloaded whenever this screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.rebuildItemsListAndAdapter(this.checkedItemsList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Bundles hold long[] only, so the boxed IDs are copied to a Long[] and then converted to
		// primitives.
		Long[] checkedItemIds = new Long[this.checkedItemsList.size()];
		
		checkedItemIds = this.checkedItemsList.toArray(checkedItemIds);
		outState.putLongArray("CheckedItems", AndroidUtils.convertObjectArrayToPrimitiveArray(checkedItemIds));
		
		// The dialog is saved as a flag plus its typed text; the dialog itself is dismissed and
		// dropped, and onRestoreInstanceState opens a fresh one prefilled with that text.
		outState.putBoolean("ShowNewCartonContentDialog", (this.newCartonContentDialog != null && this.newCartonContentDialog.isShowing()));
		if (this.newCartonContentDialog != null) {
			outState.putString("newCartonContent", this.newCartonContentDialog.getMaintainData());
			this.newCartonContentDialog.dismiss();
		}
		this.newCartonContentDialog = null;
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the selection with the saved IDs and rebuilds, so the rows come back checked
		// before the dialog is reopened.
		this.checkedItemsList = AndroidUtils.convertPrimitiveArrayToObjectList(savedInstanceState.getLongArray("CheckedItems"));
		this.rebuildItemsListAndAdapter(this.checkedItemsList);
		
		boolean showDialog = savedInstanceState.getBoolean("ShowNewCartonContentDialog", false);
		if(showDialog){
			String contDesc = savedInstanceState.getString("newCartonContent");
			this.launchAddCartonContent(contDesc);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Reloads rows for the current dataSelection, checking those whose IDs are in
	 * preSelectedCartonContentIDs, and puts one new adapter on both list views. The cast relies on
	 * getItemsList returning an ArrayList; an override returning another List type would throw
	 * ClassCastException. The search text is re-applied, so after typing "box" and switching to
	 * Favorites only matching rows still show.
	 */
	protected void rebuildItemsListAndAdapter(List<Long> preSelectedCartonContentIDs ) {
		this.itemsList = (ArrayList<ChecklistItem>) getItemsList(preSelectedCartonContentIDs);
		this.adapter = this.createCheckListAdapter(this.itemsList);

		lvFavoriteItems.setAdapter(this.adapter);
		lvAllItems.setAdapter(this.adapter);

		if (this.adapter == null) {
			this.adapter = new ChecklistAdapter(this, this.itemsList);
		} else {
			this.adapter.changeItemsList(this.itemsList);
		}
		this.adapter.getFilter().filter(this.cartonContentsSearchBox.getText().toString());

		lvAllItems.setEmptyView(this.findViewById(R.id.AllItemsEmpty));
		lvFavoriteItems.setEmptyView(this.findViewById(R.id.FavoriteItemsEmpty));

	}

	/**
	 * Copies the selection into a long[] in the order the IDs were checked; returns null, not an
	 * empty array, when nothing is checked, and handleContinueClick puts that null into the
	 * result.
	 */
	private long[] getCheckedItemIds() {
		List<Long> itemArray = this.getCheckedItemIdsArrayList();

		if (itemArray != null && itemArray.size() > 0) {
			long[] returnList = new long[itemArray.size()];

			for (int itemCount = 0; itemCount < itemArray.size(); itemCount++) {
				returnList[itemCount] = itemArray.get(itemCount);
			}

			return returnList;
		}

		return null;
	}

	private List<Long> getCheckedItemIdsArrayList() {
		return this.checkedItemsList;
	}

	/**
	 * Builds fresh rows from the source chosen by dataSelection; any other value leaves the source
	 * null and yields an empty list. For example, with checkedItemIDs [7] and contents with IDs 5
	 * and 7, only the row for 7 starts checked.
	 */
	protected List<ChecklistItem> getItemsList(List<Long> checkedItemIDs) {
		List<PVOCartonContents> pvoCartonContentsList = null;
		if ((this.dataSelection == DATA_ALL)) {
			pvoCartonContentsList = BusinessRulesPVO.getCartonContentsItemsList(false, this.customerID);
		} else if (this.dataSelection == DATA_FAV) {
			pvoCartonContentsList = BusinessRulesPVO.getPVOFavoriteCartonContentsList();
		}
		ArrayList<ChecklistItem> returnList = new ArrayList<ChecklistItem>();
		
		if (pvoCartonContentsList != null && pvoCartonContentsList.size() > 0) {
			for (int itemCount = 0; itemCount < pvoCartonContentsList.size(); itemCount++) {
				PVOCartonContents cartonContentItem = pvoCartonContentsList.get(itemCount);
				
				ChecklistItem item = new ChecklistItem();
				
				item.setId(cartonContentItem.getCartonContentID());
				item.setDescription(cartonContentItem.getCartonContentDescription());
				
				// Pre-select the items whose IDs were passed in.
				if(checkedItemIDs != null && checkedItemIDs.contains(item.getId())){
					item.setIsChecked(true);
				}else{
					item.setIsChecked(false);
				}
				
				returnList.add(item);

			}
		}

		return returnList;
		
	}

	/**
	 * Builds the footer in pvoLinearLayoutFooter, clearing whatever the layout held first; the
	 * toggle buttons start with All checked, matching the default dataSelection.
	 */
	private void setupFooter() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		p.weight = (float) 0.5;

		this.addSelectedItems = new Button(this);
		this.addSelectedItems.setText("Continue");
		this.addSelectedItems.setLayoutParams(p);
		this.addSelectedItems.setTag("add");
		this.addSelectedItems.setOnClickListener(this);

		this.cancel = new Button(this);
		this.cancel.setText("Cancel");
		this.cancel.setLayoutParams(p);
		this.cancel.setTag("cancel");
		this.cancel.setOnClickListener(this);

		LinearLayout.LayoutParams tbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		tbParams.weight = (float) 0.5;
		tbParams.bottomMargin = 3;
		tbParams.leftMargin = 2;
		tbParams.rightMargin = 2;

		this.allButton = new ToggleButton(this);
		this.allButton.setText("ToggleButton");
		this.allButton.setTextOn("All");
		this.allButton.setTextOff("All");
		this.allButton.setLayoutParams(tbParams);
		this.allButton.setTag("all");
		this.allButton.setChecked(true);
		this.allButton.setOnClickListener(this);

		this.favButton = new ToggleButton(this);
		this.favButton.setText("ToggleButton");
		this.favButton.setTextOn("Fav");
		this.favButton.setTextOff("Fav");
		this.favButton.setLayoutParams(tbParams);
		this.favButton.setTag("fav");
		this.favButton.setChecked(false);
		this.favButton.setOnClickListener(this);

		LinearLayout ll = this.findViewById(R.id.pvoLinearLayoutFooter);
		ll.removeAllViews();
		ll.setOrientation(LinearLayout.HORIZONTAL);

		ll.addView(this.addSelectedItems);
		ll.addView(this.allButton);
		ll.addView(this.favButton);

		// When called for setting up favorites, hide the All/Fav toggle buttons.
		Intent theIntent = getIntent();
		if (theIntent.getBooleanExtra("SetupFavorites", false) == true) {
			this.allButton.setVisibility(View.GONE);
			this.favButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Subclasses can override this to supply a different adapter, which is then used for both
	 * tabs.
	 */
	protected ChecklistAdapter createCheckListAdapter(ArrayList<ChecklistItem> itemsList) {
		return new PVOItemCheckListAdapter(this, itemsList);
	}

	/**
	 * Dispatches on the String tag set on each footer button; views without a String tag are
	 * ignored.
	 */
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag.getClass().equals(String.class)) {
			
			String strTag = (String) tag;
			
			if (strTag.equalsIgnoreCase("add")) {
				this.handleContinueClick();
			} else if (strTag.equalsIgnoreCase("cancel")) {
				// Cancelling returns the incoming extras unchanged, without any carton content
				// IDs.
				PVOBundleSettings data = new PVOBundleSettings(new Intent());
				data.getIntent().putExtras(this.getIntent().getExtras());

				this.setResult(RESULT_CANCELED, data.getIntent());
				finish();
			} else if (strTag.equalsIgnoreCase("new")) {
				this.launchAddCartonContent(null);
			} else if (strTag.equalsIgnoreCase("fav") || strTag.equalsIgnoreCase("all")) {
				this.toggleButtonCLick(v);
			}
		}
	}

	/**
	 * Returns RESULT_OK with the incoming extras plus the checked IDs, which are null when nothing
	 * is checked; the footer's Continue button and the menu's complete item both end here.
	 */
	public void handleContinueClick() {
		PVOBundleSettings data = new PVOBundleSettings(new Intent());
		data.getIntent().putExtras(this.getIntent().getExtras());

		data.setCartonContentIds(getCheckedItemIds());

		setResult(RESULT_OK, data.getIntent());
		finish();
	}
	
	/**
	 * Toggles the tapped row and mirrors the change into checkedItemsList, so the choice survives
	 * later rebuilds and tab switches.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ChecklistItem item = adapter.getItem(position);
		// The placeholder row can never be checked; its checkbox is forced back off.
		if (item != null && item.getDescription().toString().equals(NoItemsFound)) {
			((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(false); 
		}
		else if (item != null) {
			item.setIsChecked(!item.getIsChecked());
			((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(item.getIsChecked());
			if (item.getIsChecked() == true) {
				this.checkedItemsList.add(item.getId());
			} else {
				// Unchecking drops the ID, so Continue no longer returns it.
				this.checkedItemsList.remove(item.getId());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PVOBundleSettings data = new PVOBundleSettings(this.getIntent());
		
		// The menu, and with it the complete item, appears only when the carton-content hiding
		// flag is off, the same condition that shows the floating button.
		if (!data.getCartonContentForHiding()) {
			this.getMenuInflater().inflate(R.menu.pvo_carton_contents_summary_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemID = item.getItemId();
		
		if (menuItemID == R.id.pvo_carton_contents_complete) {
			this.handleContinueClick();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Makes the All/Fav pair act as a radio group: both are cleared, the tapped one is checked,
	 * and the list reloads from the chosen source with the current selection.
	 */
	public void toggleButtonCLick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag.getClass().equals(String.class)) {
			String strTag = (String) tag;
			this.setAllButtonsUnchecked();
			((ToggleButton) v).setChecked(true);
			if (strTag.equalsIgnoreCase("fav")) {
				this.dataSelection = DATA_FAV;
			} else if (strTag.equalsIgnoreCase("all")) {
				this.dataSelection = DATA_ALL;
			}
			this.rebuildItemsListAndAdapter(this.checkedItemsList);
		}
	}

	// Create new Carton Content
	private MaintainAlertDialogHelper<String> newCartonContentDialog;

	/**
	 * Opens the new-content dialog, prefilled with newCartonContentIn when that is not empty,
	 * which is how a dialog open at recreation gets its text back. Returns at once if a dialog is
	 * already showing, so repeated taps don't stack dialogs.
	 */
	private void launchAddCartonContent(final String newCartonContentIn) {
		if (this.newCartonContentDialog != null && this.newCartonContentDialog.isShowing()) {
			return;
		}

		// Same list object as checkedItemsList, so adding the new ID here updates the activity's
		// selection.
		final List<Long> checkedItems = this.getCheckedItemIdsArrayList();

		this.newCartonContentDialog = new MaintainAlertDialogHelper<String>(this, "Carton Content Description") {

			private EditText newCartonContent;

			@Override
			protected void bindAlertDialogBuilder(AlertDialog.Builder alertDialogBuilder) {
				return;
			}

			@Override
			protected void bindAlertDialog(AlertDialog alertDialog) {
				this.newCartonContent = new EditText(PVOCartonContentsChecklistActivity.this);
				this.newCartonContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				
				if(!AndroidUtils.isStringNullOrEmpty(newCartonContentIn)){
					this.newCartonContent.setText(newCartonContentIn);
				}
				
				// setup edit text field for add new carton contents.
				alertDialog.setView(this.newCartonContent);
			}

			@Override
			protected View.OnClickListener getOnSaveClickListener() {
				return new View.OnClickListener() {

					public void onClick(View v) {
						if (newCartonContent == null) {
							return;
						}

						String newDescription = newCartonContent.getText().toString();

						// An empty field shows a toast and leaves the dialog open for another try.
						if (AndroidUtils.isStringNullOrEmpty(newDescription)) {
							Toast.makeText(PVOCartonContentsChecklistActivity.this, "Description cannot be empty.", Toast.LENGTH_SHORT).show();
						} else {
							// Stores the trimmed description for this customer and gets back its
							// new ID, which is checked before the rebuild so the new row appears
							// already selected if the current source lists it.
							long cartonContentID = BusinessRulesPVO.addCartonContent(newDescription.trim(), customerID);
							checkedItems.add(cartonContentID);
							rebuildItemsListAndAdapter(checkedItems);

							Toast.makeText(PVOCartonContentsChecklistActivity.this, "Carton Content Successfully Created.", Toast.LENGTH_SHORT).show();
							dismiss();
						}

					}

				};

			}

			@Override
			protected View.OnClickListener getOnCancelClickListener() {
				return null;
			}

			@Override
			protected View.OnClickListener getOnNeutralClickListener() {
				return null;
			}

			@Override
			public String getMaintainData() {
				if (this.newCartonContent != null) {
					return this.newCartonContent.getText().toString();
				} else
					return null;
			}

		};
		this.newCartonContentDialog.show();
	}

	@Override
	protected void onDestroy() {
		if (this.cartonContentsSearchBox != null) {
			this.cartonContentsSearchBox.removeTextChangedListener(filterTextWatcher);
		}
		super.onDestroy();
	}

	private void setAllButtonsUnchecked() {
		this.favButton.setChecked(false);
		this.allButton.setChecked(false);
	}
	
    /**
     * Sets up the All and Favorites tabs over the two list views. Any tab id other than "All"
     * selects favorites, and each change reloads the rows with the selection kept. The final
     * rebuild does the first load, with dataSelection still DATA_ALL.
     */
    private void initializeTabControls() {
    	final TabHost tabHost = this.findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("All");
        spec.setContent(R.id.tab1);
        spec.setIndicator("All");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Favorites");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Favorites");
        tabHost.addTab(spec);

   		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {		    
   			public void onTabChanged(String tabId) {
   				if (tabId.equals("All")) {
   					dataSelection = DATA_ALL;
   				} else {
   					dataSelection = DATA_FAV;
   				}
   				rebuildItemsListAndAdapter(checkedItemsList);
   			}
   		});
	   	rebuildItemsListAndAdapter(this.checkedItemsList);
    }

}
