/*
 * Maintains the packer initials kept in the survey database: shows them in a list, adds new ones
 * through a dialog and deletes them from a long-press context menu. getData reloads the initials
 * and builds a new adapter, and bindView attaches it, so saving and deleting both call getData and
 * then bindView. New initials are trimmed and upper-cased before the duplicate check and the save.
 * The add dialog's open state and typed text survive a state save and restore through two bundle
 * keys.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOPackerInitialsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.MaintainAlertDialogHelper;

import java.util.List;

public class PVOPackerInitialsActivity extends MMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button add, continueButton;
	/**
	 * Bundle key for whether the add dialog was showing when state was saved; PACKER_INITIALS_DATA
	 * holds its typed text.
	 */
	private final String SHOW_PACKER_INITIALS_DIALOG = "ShowNewPackersInitialsDialog";
	private final String PACKER_INITIALS_DATA = "PackersInitialsData";
	private ListView listView;
	private ArrayAdapter arrayAdapter;
	private List<String> packerInitials;
	private TextView emptyText;
	private MaintainAlertDialogHelper<String> newPIAlertDialogHelper;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);

		listView = findViewById(android.R.id.list);
		emptyText = findViewById(android.R.id.empty);
		emptyText.setText("No initials entered.");
		listView.setEmptyView(emptyText);

		// Long-pressing a row opens the context menu built by handleCreateContextMenu.
		registerForContextMenu(listView);

		FloatingActionButton fab = this.findViewById(R.id.fabBtn);
		if (fab != null) {
			fab.setVisibility(View.VISIBLE);

			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchAddDialog(null);
				}
			});
		}
	}

	@Override
	protected void bindView() {
		// Needs getData to have run first, because arrayAdapter is created there.
		listView.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.pvoCartonContentsFooterButtonAdd) {
			launchAddDialog(null);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Records whether the add dialog is up and what it holds, then dismisses it and drops the
		// reference, so a restore can rebuild it from the bundle.
		outState.putBoolean(SHOW_PACKER_INITIALS_DIALOG,
				newPIAlertDialogHelper != null
						&& newPIAlertDialogHelper.isShowing());
		if (newPIAlertDialogHelper != null) {
			outState.putString(PACKER_INITIALS_DATA,
					newPIAlertDialogHelper.getMaintainData());
			newPIAlertDialogHelper.dismiss();
		}
		newPIAlertDialogHelper = null;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Reopens the add dialog prefilled with the saved text only when it was showing at save
		// time.
		if (savedInstanceState.getBoolean(SHOW_PACKER_INITIALS_DIALOG, false)) {
			launchAddDialog(savedInstanceState.getString(PACKER_INITIALS_DATA));
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void launchAddDialog(final String packerInitialsIn) {
		// No second dialog is created while one is already showing.
		if (newPIAlertDialogHelper == null
				|| !newPIAlertDialogHelper.isShowing()) {
			newPIAlertDialogHelper = new MaintainAlertDialogHelper<String>(
					this, "Packer Initials") {

				private EditText packerInitials;

				@Override
				protected void bindAlertDialogBuilder(
						final AlertDialog.Builder alertDialogBuilder) {
					// nothing to do
				}

				@Override
				protected void bindAlertDialog(final AlertDialog alertDialog) {
					packerInitials = new EditText(
							PVOPackerInitialsActivity.this);
					packerInitials.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					packerInitials.setHint("Packer Initials");
					// The field is prefilled only with non-empty text, for example after a
					// restore; the add buttons pass null, which leaves it empty.
					if (!AndroidUtils.isStringNullOrEmpty(packerInitialsIn)) {
						packerInitials.setText(packerInitialsIn);
					}
					alertDialog.setView(packerInitials);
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
				protected View.OnClickListener getOnSaveClickListener() {
					return new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							// Returns without action if the click comes before bindAlertDialog has
							// created the field.
							if (packerInitials == null) {
								return;
							}
							String packerInitialString = packerInitials
									.getText().toString();
							if (AndroidUtils
									.isStringNullOrEmpty(packerInitialString)) {
								Toast.makeText(
										PVOPackerInitialsActivity.this,
										"The value entered cannot be empty. Please enter a value to save.",
										Toast.LENGTH_SHORT).show();
							} else {
								// The check and the save both use the trimmed, upper-cased value,
								// so " ab " and "AB" count as the same initials.
								if (PVOPackerInitialsDao
										.packerInitialsExist(
												MMDatabaseHelper.getSurveyDb(),
												packerInitialString.trim()
														.toUpperCase())) {
									Toast.makeText(
											PVOPackerInitialsActivity.this,
											"Packer Initials already present.  Please enter a different value.",
											Toast.LENGTH_SHORT).show();
								} else {
									PVOPackerInitialsDao
											.savePackersInitials(
													MMDatabaseHelper
															.getSurveyDb(),
													packerInitialString.trim()
															.toUpperCase());
									// Reloads and rebinds the list before the dialog is closed.
									getData();
									bindView();
									dismiss();
								}
							}
						}

					};
				}

				@Override
				public String getMaintainData() {
					return packerInitials != null ? packerInitials.getText()
							.toString() : null;
				}

			};
			newPIAlertDialogHelper.show();
		}

	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected void getData() {
		packerInitials = PVOPackerInitialsDao
				.getAllPackersInitials(MMDatabaseHelper.getSurveyDb());
		// A new adapter is built on each load; it reuses a recycled row view when one is given and
		// stores each row's string as its tag.
		arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.pvo_simple_list_item, packerInitials) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.pvo_simple_list_item, null);
				}
				String data = getItem(position);
				v.setTag(data);
				((TextView) v.findViewById(R.id.textView1)).setText(data);
				return v;

			}
		};
	}

	// Context Menu

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		handleCreateContextMenu(menu, v, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	protected void handleCreateContextMenu(final ContextMenu menu,
			final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Delete is the only entry, and onContextItemSelected matches it by its title.
		menu.add("Delete");
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		if (item.getTitle().equals("Delete")) {
			AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The long-pressed row's position indexes packerInitials, the list the adapter was
			// built from; the entry is deleted by its text and the list is reloaded.
			String now = packerInitials.get(i.position);
			PVOPackerInitialsDao.deletePackersInitials(
					MMDatabaseHelper.getSurveyDb(), now);
			getData();
			bindView();
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int item,
			long rowId) {
	}

}
