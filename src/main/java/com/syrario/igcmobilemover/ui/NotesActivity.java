package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CommonNoteType;

/**
 * Edits free text. NoteType NOTE_TYPE_CUSTOMER is the customer's note (CustomerId), loaded and
 * saved through BusinessRules on every pause. NoteType 2 edits the Notes it is given, up to
 * MaxLength characters (none when not positive), and hands the text back under "Notes" with
 * RESULT_OK when the screen is left. Common notes (CommonNoteActivity, result "note") are
 * appended to the text.
 */
public class NotesActivity extends MMBaseActivity
{
	private static final int COMMON_NOTE = 1;
	private EditText notesEditText;
	private int noteType;
	private CustomerNote customerNote;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_layout);
		notesEditText = findViewById(R.id.notesEditText);

		Intent intent = getIntent();
		noteType = intent.getIntExtra("NoteType", CommonNoteType.NOTE_TYPE_CUSTOMER);
		if (intent.getStringExtra("Title") != null)
			setTitle(intent.getStringExtra("Title"));
		int maxLength = intent.getIntExtra("MaxLength", -1);
		if (maxLength > 0)
			notesEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

		String notes = intent.getStringExtra("Notes");
		long customerId = intent.getLongExtra("CustomerId", -1);
		if (noteType == CommonNoteType.NOTE_TYPE_CUSTOMER && customerId > 0)
		{
			customerNote = BusinessRules.getCustomerNotes(MMDatabaseHelper.getSurveyDb(), customerId);
			if (notes == null)
				notes = customerNote.getNote();
		}
		// A recreated screen keeps the text the EditText restores itself.
		if (savedInstanceState == null)
			notesEditText.setText(notes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.notes, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.NotesSaveNote)
		{
			onBackPressed();
			return true;
		}
		else if (item.getItemId() == R.id.NotesAddCommonNote)
		{
			startActivityForResult(new Intent(this, CommonNoteActivity.class).putExtra("NoteType", noteType), COMMON_NOTE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COMMON_NOTE && resultCode == RESULT_OK && data != null)
		{
			String text = notesEditText.getText().toString();
			notesEditText.setText(text.length() == 0 ? data.getStringExtra("note") : text + "\n" + data.getStringExtra("note"));
			notesEditText.setSelection(notesEditText.getText().length());
		}
	}

	@Override
	public void onBackPressed()
	{
		// Report fields get their text back whichever way the screen is left.
		if (noteType == 2)
			setResult(RESULT_OK, new Intent().putExtra("Notes", notesEditText.getText().toString()));
		super.onBackPressed();
	}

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
		if (customerNote == null)
			return false;
		customerNote.setNote(notesEditText.getText().toString());
		BusinessRules.saveCustomerNote(MMDatabaseHelper.getSurveyDb(), customerNote);
		return true;
	}
}
