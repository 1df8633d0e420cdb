/*
 * Shows a room's surveyed items in a searchable list, lets the user change counts by swiping,
 * switches which item set is shown with toggle buttons, and opens an item for editing from a
 * long-press menu. getData loads surveyedItems from BusinessRules according to dataSelection,
 * bindView checks the matching toggle and wraps the array in a new SurveyAdapter, and saveData
 * writes the same array back. The adapter holds the same SurveyedItem objects as the array, so
 * swipe edits made through the adapter are what saveData stores. Switching item sets finishes this
 * activity and starts a fresh one with the new selection instead of reloading in place.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.utils.SurveyActivityBundleSettings;
import com.syrario.igcmobilemover.ui.widget.SwipeView;

import java.util.Date;

public class SurveyActivity extends MMBaseListActivity implements SwipeView.OnSwipeListener{
	/**
	 * Item-set selectors; getData and bindView switch on these values, and toggleButtonClick maps
	 * button ids to them.
	 */
	public static final int 	DATA_ROOM 			= 0;
	public static final int 	DATA_ALL			= 1;
	public static final int 	DATA_CP 			= 2;
	public static final int 	DATA_PBO 			= 3;
	public static final int 	DATA_DONE 			= 4;
	public static final int 	FAV_BUTT 			= 5;
	public static final int 	MENU_ADD_ITEM		= 0;

	private TextView 			emptyTextView;
	private long 				cubeSheetId;
	private long 				roomId;
	private long 				customerId;
	private String 				roomName;
	private SurveyedItem[] 		surveyedItems;
	private int 				dataSelection;
	private boolean 			isPackingSummary;
	private ListView 			listView;
	private LinearLayout 		buttonRow;
	private ToggleButton 		roomButton;
	private ToggleButton 		allButton;
	private ToggleButton 		cpButton;
	private ToggleButton 		pboButton;
	private ToggleButton 		doneButton;
	private ToggleButton 		favButton;
	private Button 				helpButton;
	private Date 				effectiveDate;
	private TextView 			surveySearchBox;
	private SurveyAdapter 		adapter;
	/**
	 * First visible row recorded when an item is opened for editing; bindView scrolls back to it
	 * unless it is -1.
	 */
	private int 				position;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.survey );

		// Wraps the launch intent; it supplies the data selection below and is handed on to
		// setupView.
		SurveyActivityBundleSettings settings = new SurveyActivityBundleSettings( getIntent() );

		Bundle extras = getIntent().getExtras();
		customerId = extras.getLong( "CustomerId" );
		cubeSheetId = extras.getLong( "CubeSheetId" );
		roomId = extras.getLong( "RoomId" );
		roomName = extras.getString( "RoomName" );
		isPackingSummary = extras.getBoolean( "IsPackingSummary" );
		// Selects which set of items is displayed.
		dataSelection = settings.getRoomDataSelection();

		setTitle( roomName );

		// The list's parent must be a SwipeView, since it is cast to one to register this activity
		// for swipe callbacks.
		listView 			= getListView();
		( (SwipeView) listView.getParent() ).addOnSwipeListener( this );
		emptyTextView 		= findViewById( android.R.id.empty );
		roomButton 			= findViewById( R.id.SurveyRoomButton );
		allButton 			= findViewById( R.id.SurveyAllButton );
		cpButton 			= findViewById( R.id.SurveyCPButton );
		pboButton 			= findViewById( R.id.SurveyPBOButton );
		doneButton 			= findViewById( R.id.SurveyDoneButton );
		favButton 			= findViewById( R.id.SurveyFavoriteButton );
		buttonRow 			= findViewById( R.id.buttonRow );
		helpButton 			= findViewById( R.id.SurveyHelpButton );

		surveySearchBox = findViewById( R.id.surveySearchBox );
		// Each change to the search text re-filters the adapter's rows by item name.
		surveySearchBox.addTextChangedListener( filterTextWatcher );

		listView.setFastScrollEnabled( true );
		setupView( settings );

	}

	/**
	 * Hides the button row and the done, help and favorites buttons, registers the list for
	 * long-press menus, and sets dataSelection to DATA_DONE, replacing the value read from the
	 * settings in onCreate; subclasses may override this and reach the views through the protected
	 * getters below.
	 */
	protected void setupView( SurveyActivityBundleSettings aSettings ) {
		buttonRow.setVisibility( View.GONE );
		doneButton.setVisibility( View.GONE );
		helpButton.setVisibility( View.GONE );
		favButton.setVisibility( View.GONE );
		registerForContextMenu( listView );
		dataSelection = DATA_DONE;
	}
	protected ToggleButton getDoneButton(){ return doneButton; }
	protected Button getHelpButton(){ return helpButton; }
	protected LinearLayout getButtonRow(){ return buttonRow; }
	protected ToggleButton getFavButton(){ return favButton; }


    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
    	super.onListItemClick( l, v, position, id );
    }

	@Override
    protected void bindView() {
    	// Clears every toggle first so only the one matching dataSelection ends checked; only
    	// DATA_ROOM sets an empty-list message.
    	setAllButtonsUnchecked();

    	switch( dataSelection ) {
	    	case DATA_ROOM: {
	    		roomButton.setChecked( true );
	    		emptyTextView.setText( "No items are assigned to this room.\n\nTo add an item press the Menu button and select Add Item." );
	    		} break;
	    	case DATA_ALL: {
	    		allButton.setChecked( true );
	    		} break;
	    	case DATA_CP: {
	    		cpButton.setChecked( true );
	    		} break;
	    	case DATA_PBO: {
	    		pboButton.setChecked( true );
	    		} break;
	    	case DATA_DONE: {
	    		doneButton.setChecked( true );
	    		} break;
	    	case FAV_BUTT: {
	    		favButton.setChecked( true );
	    		}
    	}

    	// A new adapter is built on every bind, so it starts unfiltered whatever search filter the
    	// previous adapter had.
    	adapter = createSurveyAdapter( surveyedItems );

		setListAdapter( adapter );

    	// Restores the scroll spot saved by editSurveyItem; position starts at 0, so before any
    	// edit the first row is selected.
    	if ( position != -1 ) {
    		listView.setSelection( position );
    	}

    }

    /**
     * Factory hook so subclasses can supply a different adapter for the same items.
     */
    protected SurveyAdapter createSurveyAdapter( SurveyedItem[] items ) {
    	return new SurveyAdapter( this, items );
    }

    @Override
    protected void getData() {
    	// Each branch replaces surveyedItems with a fresh array; DATA_DONE loads the packing
    	// summary for the whole cube sheet when the IsPackingSummary extra was true, otherwise
    	// only this room's surveyed items.
    	switch( dataSelection ) {
	    	case DATA_ROOM: {
	    		surveyedItems = BusinessRules.getSurveyedItemsTypicalForRoom(
	    				MMDatabaseHelper.getSurveyDb(), roomId, customerId );
	    		} break;
	    	case DATA_ALL: {
	    		surveyedItems = BusinessRules.getSurveyedItemsAndAllUnsurveyedItems(
	    				MMDatabaseHelper.getSurveyDb(), null, customerId );
	    		} break;
	    	case DATA_CP: {
	    		surveyedItems = BusinessRules.getSurveyedItemsAndUnsurveyedCPItems(
	    				MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, customerId );
	    		} break;
	    	case DATA_PBO: {
	    		surveyedItems = BusinessRules.getSurveyedItemsAndUnsurveyedPBOItems(
	    				MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, customerId );
	    		} break;
	    	case DATA_DONE: {
	    		if ( isPackingSummary == true ) {
					surveyedItems = BusinessRules.getSurveyedPackingSummary(
							MMDatabaseHelper.getSurveyDb(), cubeSheetId );
	    		} else {
		    		surveyedItems = BusinessRules.getSurveyedItems(
		    				MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, null, customerId );
	    		}
	    		} break;
	    	case FAV_BUTT: {
	    		surveyedItems = BusinessRulesPVO.getFavoriteSurveyedItems( null, customerId );
		    	}
    	}
    }

    @Override
	protected boolean saveData() {
		// Writes the whole array back, including items changed by swipes and marked with setDirty.
		BusinessRules.saveSurveyedItems( MMDatabaseHelper.getSurveyDb(),
			surveyedItems, customerId, cubeSheetId, roomId, true );
		return true;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu aMenu ) {
    	// Subclasses add their own items in handleCreateOptionsMenu before the base class builds
    	// the rest.
    	handleCreateOptionsMenu( aMenu );
    	return super.onCreateOptionsMenu(aMenu);
    }

	protected void handleCreateOptionsMenu( Menu aMenu ) {
    }

    @Override
    public void onCreateContextMenu( ContextMenu aMenu, View aView,
    		ContextMenu.ContextMenuInfo aMenuInfo ) {
    	handleCreateContextMenu( aMenu, aView, aMenuInfo );
    	super.onCreateContextMenu( aMenu, aView, aMenuInfo );

    }

    protected void handleCreateContextMenu( ContextMenu aMenu, View aView,
    		ContextMenu.ContextMenuInfo aMenuInfo ) {
		getMenuInflater().inflate( R.menu.survey_item_context, aMenu );
		// The cast holds because the menu is registered on the ListView in setupView;
		// info.position indexes the adapter's current rows, so after a search it points into the
		// filtered list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo )aMenuInfo;
		SurveyedItem surveyedItem = adapter.getItem( info.position );
		aMenu.setHeaderTitle( surveyedItem.getItemName() );
    }

    @Override
    public boolean onContextItemSelected( MenuItem aMenuItem ) {
    	// Only the edit item is handled here; every selection still reaches the base class.
    	if ( aMenuItem.getItemId() == R.id.EditSurveyItemMenuItem ) {
    		android.widget.AdapterView.AdapterContextMenuInfo menuInfo =
    			(android.widget.AdapterView.AdapterContextMenuInfo)aMenuItem.getMenuInfo();
    		SurveyedItem surveyedItem = adapter.getItem( menuInfo.position );
    		editSurveyItem( surveyedItem, listView.getFirstVisiblePosition() );
    	}

    	return super.onContextItemSelected( aMenuItem );
    }

	@Override
	public void onSwipeLeft( int position ) {
		if( position == -1 ) return;

		// Swiping left decreases the shipping count of the item
		SurveyedItem item = adapter.getItem( position );

		// Shipping never drops below zero: 3 becomes 2, 0 stays 0. For CP cartons and crates,
		// packing follows shipping, and for mattresses among them unpacking does too.
		item.setShipping( Math.max( item.getShipping() - 1, 0 ) );
		if( item.isCartonCP() == true || item.isCrate() == true ) {
			item.setPacking( item.getShipping() );
			if( item.isMattress() == true ) {
				item.setUnpacking( item.getShipping() );
			}
		}
		// Marks the item so saving writes it, then redraws the rows to show the new count.
		item.setDirty( true );
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onSwipeRight( int position ) {
		if( position == -1 ) return;

		// Swiping right increases the not-shipping count of the item
		SurveyedItem item = adapter.getItem( position );

		// Not-shipping has no upper bound; each swipe adds one, so 2 becomes 3.
		item.setNotShipping( item.getNotShipping() + 1 );
		item.setDirty( true );
		adapter.notifyDataSetChanged();
	}

	public void toggleButtonClick( View aView ) {
		setAllButtonsUnchecked();
		// Assumes the clicked view is one of the toggle buttons.
		ToggleButton toggleButton = (ToggleButton)aView;
		toggleButton.setChecked( true );

		if ( toggleButton.getId() == R.id.SurveyAllButton ) {
			dataSelection = DATA_ALL;
		} else if ( toggleButton.getId() == R.id.SurveyCPButton ) {
			dataSelection = DATA_CP;
		} else if (  toggleButton.getId() == R.id.SurveyDoneButton  ) {
			dataSelection = DATA_DONE;
		} else if ( toggleButton.getId() == R.id.SurveyPBOButton ) {
			dataSelection = DATA_PBO;
		} else if ( toggleButton.getId() == R.id.SurveyRoomButton ) {
			dataSelection = DATA_ROOM;
		}

		// Finishes this screen and starts a new one with the same ids and the new selection, with
		// the transition animation turned off, so the list reloads through onCreate.
		finish();
		startActivity(
			new SurveyActivityBundleSettings( new Intent( this, SurveyActivity.class ) )
				.setCubeSheetId( cubeSheetId )
				.setRoomID( roomId )
				.setRoomName( roomName )
				.setCustomerId( customerId )
				.setRoomDataSelection( dataSelection )
				.getIntent().setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION )
		);
	}


	public void helpButtonClick( View aView ) {
    	startActivity( new Intent( this, SurveyHelpTabActivity.class ) );
	}

    private void editSurveyItem(SurveyedItem aSurveyedItem, int aPosition) {
    	// Records the first visible row for bindView, and stores the item in the survey database
    	// before the editor opens it by SurveyedItemId, so pending swipe changes are saved first.
    	position = aPosition;
    	BusinessRules.saveSurveyedItem( MMDatabaseHelper.getSurveyDb(), aSurveyedItem, customerId, cubeSheetId, roomId, true );
		startActivity( new Intent( this, EditSurveyItemActivity.class )
				.putExtra( "SurveyedItemId", aSurveyedItem.getSurveyedItemId() )
				.putExtra( "CubeSheetId", cubeSheetId ).putExtra( "RoomId", roomId )
				.putExtra( "ItemId", aSurveyedItem.getItemId() )
				.putExtra( "RoomName", roomName ).putExtra( "ItemName", aSurveyedItem.getItemName() )
				.putExtra( "CustomerId", customerId )
				.setAction( Intent.ACTION_INSERT_OR_EDIT )
		);
	}

	private void setAllButtonsUnchecked() {
		roomButton.setChecked( false );
		allButton.setChecked( false );
		cpButton.setChecked( false );
		pboButton.setChecked( false );
		doneButton.setChecked( false );
		favButton.setChecked( false );
	}

	/**
	 * adapter is null until bindView runs, so typing before then is ignored; Filter.filter runs
	 * asynchronously and the adapter republishes its rows when it finishes.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			if ( adapter != null ) {
				adapter.getFilter().filter( s );
			}
		}
		@Override
		public void afterTextChanged( Editable s ) {
		}
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		}
	};

}
