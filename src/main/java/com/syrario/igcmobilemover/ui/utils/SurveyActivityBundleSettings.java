package com.syrario.igcmobilemover.ui.utils;

import android.content.Intent;

/**
 * Typed accessors that read and write extras on the intent given to the constructor. Setters
 * return this so calls can be chained.
 */
public class SurveyActivityBundleSettings extends BaseActivitySettings {
	/**
	 * A unique tag to allow associating log messages with a template.
	 */
	public static final String Tag = "SurveyActivityBundleSettings";
	/**
	 * Bundle key name for these settings.
	 */
	private static final String BUNDLE_KEY = "SurveyActivityBudleSettings";
	/**
	 * The key that allows access to the single list value within the intent's
	 * extra data
	 */
	private static final String LIST_TYPE_KEY = "LIST_TYPE_KEY";
	
	private static final String ROOM_NAME_KEY = "RoomName";
	private static final String ROOM_ID_KEY = "RoomId";
	private static final String CUSTOMER_ID_KEY = "CustomerId";
	private static final String DATA_SELECTION_KEY = "DataSelection";
	/*
	 * Used to pass cube sheet id.
	 */
	private static final String CUBE_SHEET_ID_KEY = "CubeSheetId";
	/**
	 * A survey Activity mode used to allow the activity to be reused for
	 * multiple screens.
	 */
	public static final int SURVEY_MODE_SURVEY = 0;
	public static final int SURVEY_MODE_LIST_FOR_RESULT = 1;
	public static final int SURVEY_MODE_PVO = 2;
	/**
	 * Here we take a reference to the shared intent that holds the settings.
	 * 
	 * @param intent An intent that is filled with Extras
	 */
	public SurveyActivityBundleSettings(Intent intent) {
		super(intent);
	}
	/**
	 * Used to tell activities to show only the listed items and nothing else in
	 * the action bar.
	 * 
	 * @param value Do we show only the listed items?
	 * @return this reference to the parent object
	 */
	public SurveyActivityBundleSettings setAsSingleList(boolean value) {
		Intent intent = getIntent();
		
		// Only this flag goes through generateBundleKey. The other keys are stored under their
		// plain names.
		String key = generateBundleKey(LIST_TYPE_KEY);
		
		intent.putExtra(key, value);
		return this;
	}
	/**
	 * Gets the value that tells activities whether to show only the listed
	 * items with no other actions available
	 * 
	 * @return Do we show only the listed items and nothing else in the action
	 *         bar.
	 */
	public boolean isSingleList() {
		boolean value = false;
		
		Intent intent = getIntent();
		
		String key = generateBundleKey(LIST_TYPE_KEY);
		
		// A missing extra reads as false.
		value = intent.getBooleanExtra(key, false);
		
		return value;
	}
	
	public SurveyActivityBundleSettings setCubeSheetId(long cSheetId) {
		Intent intent = getIntent();
		
		String key = CUBE_SHEET_ID_KEY;
		
		intent.putExtra(key, cSheetId);
		return this;
	}
	
	public long getCubeSheetId() {
		long value = 0;
		
		Intent intent = getIntent();
		
		String key = CUBE_SHEET_ID_KEY;
		
		// A missing id reads as 0, so 0 cannot be told apart from an id that was never set. The
		// same holds for room and customer ids.
		value = intent.getLongExtra(key, 0);
		
		return value;
	}
	
	public SurveyActivityBundleSettings setRoomID(long roomId) {
		Intent intent = getIntent();
		
		String key = ROOM_ID_KEY;
		
		intent.putExtra(key, roomId);
		return this;
	}
	
	public long getRoomId() {
		long value = 0;
		
		Intent intent = getIntent();
		
		String key = ROOM_ID_KEY;
		
		value = intent.getLongExtra(key, 0);
		
		return value;
	}
	
	public SurveyActivityBundleSettings setRoomName(String value) {
		Intent intent = getIntent();
		
		String key = ROOM_NAME_KEY;
		
		intent.putExtra(key, value);
		return this;
	}
	
	public String getRoomName() {
		String value = null;
		
		Intent intent = getIntent();
		
		String key = ROOM_NAME_KEY;
		
		// This returns null when no room name was set.
		value = intent.getStringExtra(key);
		
		return value;
	}
	
	public SurveyActivityBundleSettings setCustomerId(long value) {
		Intent intent = getIntent();
		
		String key = CUSTOMER_ID_KEY;
		
		intent.putExtra(key, value);
		return this;
	}
	
	public long getCustomerId() {
		long value = 0;
		
		Intent intent = getIntent();
		
		String key = CUSTOMER_ID_KEY;
		
		value = intent.getLongExtra(key, 0);
		
		return value;
	}
	
	public int getRoomDataSelection() {
		int value = 0;
		
		Intent intent = getIntent();
		
		String key = DATA_SELECTION_KEY;
		
		// A missing selection reads as 0.
		value = intent.getIntExtra(key, 0);
		
		return value;
	}
	
	public SurveyActivityBundleSettings setRoomDataSelection(int value) {
		Intent intent = getIntent();
		
		String key = DATA_SELECTION_KEY;
		
		intent.putExtra(key, value);
		return this;
	}
	
	/**
	 * Overrides the method in the base class to generate the identifier for a
	 * specific bundle
	 * 
	 * @return the string representation of the name of the bundle
	 */
	@Override
	public String getSettingsName() {
		// The settings name is the Tag constant.
		return Tag;
	}
}
