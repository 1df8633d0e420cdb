/*
 * Shows the common notes stored for one note type, lets the user add or delete them, and returns a
 * tapped note to the caller. The type comes from the "NoteType" intent extra, defaulting to -1,
 * and is used both to load notes and to save new ones. One inflated edit view serves the add
 * dialog. Its text and whether the dialog is open are saved and restored with the instance state,
 * so a rotation keeps a half-typed note. Adds and deletes write to the survey database and update
 * the adapter directly instead of reloading.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.exceptions.CommonNoteExistsException;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CommonNote;

import java.util.List;

public class CommonNoteActivity extends MMBaseActivity implements AdapterView.OnItemClickListener {
	private static final int MENU_ADD = 0;
	private static final int MENU_DELETE = 1;
	/**
	 * Note type from the intent, used for both loading and saving.
	 */
	private int noteType;
	/**
	 * Text of the add dialog, kept for instance state; reset to empty whenever the dialog closes.
	 */
	private String note;
	/**
	 * Inflated once in onCreate and shared by the add dialog, so state handling can read and set
	 * its text directly.
	 */
	private View view;
	private AlertDialog alert;
	private List<CommonNote> commonNotes;
	private ListView listView;
	private MMArrayAdapter<CommonNote> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_notes);

		noteType = getIntent().getIntExtra("NoteType", -1);
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_dialog, null);
		
		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
		registerForContextMenu(listView);
		
		// The dialog has to exist before onSaveInstanceState and onRestoreInstanceState run, since
		// they call isShowing and show on it.
		createAlert();
		getData();
		bindView();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(adapter.getItem(info.position).getNote());
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("alertShown", alert.isShowing());
		note = ((EditText) view.findViewById(R.id.DialogEditText)).getText().toString();
		outState.putString("commonNote", note);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The text is put back and the dialog reshown only if it was open when the state was
		// saved.
		boolean showAlert = savedInstanceState.getBoolean("alertShown");
		if (showAlert) {
			note = savedInstanceState.getString("commonNote");
			((EditText) view.findViewById(R.id.DialogEditText)).setText(note);
			alert.show();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Dismissing an open dialog here keeps its window from leaking when the activity is
		// destroyed.
		if (alert != null && alert.isShowing())
			alert.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Deletes by id from the database and removes the same object from the adapter, so the
			// list updates without a re-read.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			CommonNote cn = adapter.getItem(info.position);
			BusinessRules.deleteCommonNote(MMDatabaseHelper.getSurveyDb(), cn.getCommonNoteId());
			adapter.remove(cn);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notes, menu);	
		// The shared notes menu's Save Note item is hidden; only adding applies on this screen.
		menu.findItem(R.id.NotesSaveNote).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.NotesAddCommonNote)
			alert.show();
			
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the add dialog once. OK saves the text for the current type and adds a new entry
	 * carrying the returned id. A CommonNoteExistsException instead shows an "already exists"
	 * message, and nothing is added.
	 */
	private void createAlert() {
		if (note != null && note.length() > 0)
			((EditText) view.findViewById(R.id.DialogEditText)).setText(note);
		alert = new AlertDialog.Builder(this).setTitle("Add Common Note").setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						note = ((EditText) view.findViewById(R.id.DialogEditText)).getText().toString();
						try {
							CommonNote cn = BusinessRules.getNewCommonNote();
							cn.setCommonNoteId(BusinessRules.saveCommonNote(MMDatabaseHelper.getSurveyDb(), note, noteType));
							cn.setCommonNoteTypeId(noteType);
							cn.setNote(note);
							adapter.add(cn);
						} catch (CommonNoteExistsException e) {
							new AlertDialog.Builder(CommonNoteActivity.this).setMessage("Note " + note + " already exists.").setPositiveButton(android.R.string.ok, null).show();
						}
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any close, by OK or otherwise, clears the text so the next opening
						// starts blank.
						note = "";
						((EditText) view.findViewById(R.id.DialogEditText)).setText("");
					}
				}).create();
	}	
	
	@Override
	protected void bindView() {
		adapter = new MMArrayAdapter<>(this, android.R.layout.simple_list_item_1, commonNotes, CommonNote.class, new String[] { "getNote" }, new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected void getData() {
		commonNotes = BusinessRules.getCommonNotes(MMDatabaseHelper.getSurveyDb(), noteType);
	}

	/**
	 * Returns the tapped note's text under the "note" extra with RESULT_OK and closes.
	 */
	public void onItemClick(AdapterView<?> parent,View view,int position,long id){
		Intent intent = new Intent();
		intent.putExtra("note", adapter.getItem(position).getNote());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
