/*
 * Edits one weight ticket: a date and time, a gross weight, a description, a weight type and one
 * image. onActivityCreated either loads an existing ticket by the id from saved state or the
 * intent, or starts a new one, and fills the views. The shared _startTime is changed by the date
 * and time pickers and read back by getUpdatedValues. Saving validates the inputs, copies the
 * views into pvoWeightTicket, writes it through PVOWeightTicketDao and renames the image after the
 * saved id. Opening the gallery may store the ticket early, so discarding a new ticket deletes it.
 * For one van line id, an upload button sends a rescaled copy of the image.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.UploadDocumentAsyncTask;
import com.syrario.igcmobilemover.businesslogic.UploadFinishedListener;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWeightTicketDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWeightTicket;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

@SuppressWarnings("deprecation")
public class PVOWeightTicketFragment extends Fragment {
	/**
	 * Request code used to open the gallery and then to recognise its result in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;

	private PVOWeightTicket pvoWeightTicket;
	private EditText _description;
	private EditText _grossWeight;
	private Spinner _weightType;
	private Button _weightTicketImageButton;
	private Button _startDateButton;
	private Button _startTimeButton;
	private Time _startTime;
	/**
	 * Set when the editor began without a stored ticket; it survives recreation through the saved
	 * state.
	 */
	private boolean isNew = false;
	/**
	 * Path of the first stored image for this ticket, set by setImage; inputsValid treats null or
	 * empty as no image.
	 */
	private String pictureLocation;
	private PVOBundleSettings settings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pvoWeightTicket is created in onCreateView, so it is non-null here; a ticket not yet
		// saved writes its own id, which onActivityCreated treats as new unless it is above zero.
		outState.putLong("WeightTicketId", pvoWeightTicket.getWeightTicketID());
		outState.putBoolean("isNew", isNew);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pvoWeightTicket = new PVOWeightTicket();
		return inflater.inflate(R.layout.pvo_weight_ticket, container, false);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pvo_weight_tickets_fragment_menu, menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.weight_ticket_save) {
			saveWeightTicket();
			return true;
		} else if (id == R.id.weight_ticket_cancel) {
			discardWeightTicket();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = new PVOBundleSettings(getActivity().getIntent());
		_startDateButton = getActivity().findViewById(R.id.start_date);
		_startTimeButton = getActivity().findViewById(R.id.start_time);
		_weightTicketImageButton = getActivity().findViewById(R.id.weightTicketImageButton);
		_description = getActivity().findViewById(R.id.description);
		_grossWeight = getActivity().findViewById(R.id.gross_weight);
		_weightType = getActivity().findViewById(R.id.weight_type);
		Button btnUpload = getActivity().findViewById(R.id.upload_button);

		_startTime = new Time();
		_startTime.setToNow();

		_startDateButton.setOnClickListener(new DateClickListener(_startTime));
		_startTimeButton.setOnClickListener(new TimeClickListener(_startTime));
		// An id of -1 or less means a new ticket; a saved-state id overrides the intent's.
		long id = getActivity().getIntent().getLongExtra("WeightTicketId", -1);
		if (savedInstanceState != null)
			id = savedInstanceState.getLong("WeightTicketId", id);
		// Only positive ids are loaded; the stored date replaces the now-time in _startTime so the
		// pickers open on the ticket's date.
		if (id > 0) {
			pvoWeightTicket = PVOWeightTicketDao.getPVOWeightTicket(MMDatabaseHelper.getSurveyDb(), id);
			_startTime.set(pvoWeightTicket.getTicketDate().getTime());
			setDate(_startDateButton, _startTime.toMillis(true));
			setTime(_startTimeButton, _startTime.toMillis(true));
			_grossWeight.setText(String.valueOf(pvoWeightTicket.getGrossWeight()));
			_description.setText(pvoWeightTicket.getDescription());
			_weightType.setSelection(pvoWeightTicket.getWeightType());

			setImage();
		} else {
			// The buttons show the current time, which matches the setToNow value already in
			// _startTime.
			isNew = true;
			setDate(_startDateButton, System.currentTimeMillis());
			setTime(_startTimeButton, System.currentTimeMillis());
		}
		// The saved flag must be restored after the branch above: once the gallery has saved a new
		// ticket, it comes back with a positive id and the branch clears isNew, so discard would
		// otherwise keep it.
		if (savedInstanceState != null)
			isNew = savedInstanceState.getBoolean("isNew", isNew);
		// A ticket without an id is saved before the gallery opens so it has an id to file images under. A new
		// ticket is therefore stored even if the user later discards it, which is why discard
		// deletes new tickets.
		_weightTicketImageButton.setOnClickListener(view -> {
			getUpdatedValues();
			if (pvoWeightTicket.getWeightTicketID() <= 0)
				pvoWeightTicket.setWeightTicketID(PVOWeightTicketDao.savePVOWeightTicket(MMDatabaseHelper.getSurveyDb(), pvoWeightTicket));
			startActivityForResult(new Intent(getActivity(), ImageGalleryActivity.class)
					.putExtra("CustomerId", settings.getCustomerID())
					.putExtra("ImageType", ImageType.WEIGHT_TICKET)
					.putExtra("id", pvoWeightTicket.getWeightTicketID())
					.putExtra("MaxImages", 1), TAKE_PICTURE);
		});

		// The upload button is wired only for van line id 3 and is hidden in every other case.
		if (BusinessRules.getVanLineId(MMDatabaseHelper.getSurveyDb()) == 3)
			btnUpload.setOnClickListener(v -> {
				if (!inputsValid()) {
					showErrorMessage();
					return;
				}
				new AlertDialog.Builder(getActivity())
						.setMessage("Are you sure you would like to upload this document to Atlas?")
						.setTitle("Upload Document?")
						.setPositiveButton(android.R.string.yes, (dialog1, which) -> {
							// inputsValid has already required a non-empty pictureLocation. A
							// wider-than-tall image becomes 640x480, and any other becomes
							// 480x640; for example, 3000x2000 gives 640x480.
							Bitmap bitmap = BitmapFactory.decodeFile(pictureLocation);
							if (bitmap.getWidth() > bitmap.getHeight())
								bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
							else
								bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
							// The scaled JPEG, at quality 90, overwrites a single temp.jpeg in the
							// app's external files folder, and that path is passed to the upload
							// task as a file URI.
							String pathName = MMApplication.getAppContext().getExternalFilesDir(null).toString() + "/temp.jpeg";
							try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pathName), 8192)) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							} catch (IOException e) {
								// If the write fails, the dialog closes with no upload and no
								// message.
								return;
							}

							new UploadDocumentAsyncTask(getActivity(),
									new UploadFinishedListener() {
										@Override
										public void onUploadFinished(boolean success, String errorMessage, PVONavItems navItems, long docId) {
											// The result dialog shows the error text when one is
											// given and an empty tail otherwise.
											new AlertDialog.Builder(getActivity())
													.setTitle(success ? "Success" : "Error")
													.setMessage("Document upload " + (success ? "succeed" : "failed") + "\n\n" + (errorMessage == null ? "" : errorMessage))
													.setPositiveButton(android.R.string.ok, null)
													.show();
										}
									},
									settings.getCustomerID(),
									"file://" + pathName,
									39).execute();
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			});
		else
			btnUpload.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The image is reloaded after every gallery return, whatever the result code, because
		// images may have been added or removed.
		if (requestCode == TAKE_PICTURE) {
			setImage();
		}
	}

	/**
	 * Shows the first image stored for this ticket and records its path. If there are no images,
	 * pictureLocation is cleared.
	 */
	private void setImage() {
		// Images are looked up by customer, type and ticket id, so a ticket with id 0 or below
		// finds the images stored under that id.
		List<ImageDetails> images = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(),
				settings.getCustomerID(),
				ImageType.WEIGHT_TICKET,
				pvoWeightTicket.getWeightTicketID());
		if (images != null && images.size() > 0) {
			pictureLocation = images.get(0).getPath();
			// A non-null return is shown at once, and the callback sets the same button drawable
			// whenever it is invoked.
			Bitmap bitmap = new ImageGalleryAdapter.AsyncImageLoader(getResources().getDisplayMetrics()).loadBitmap(images.get(0).getPath(), new ImageGalleryAdapter.AsyncImageLoader.OnImageLoaded() {
				@Override
				public void imageLoaded(String imagePath, Bitmap bitmap) {
					_weightTicketImageButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmap), null, null, null);
				}
			}, 32);

			if (bitmap != null) {
				_weightTicketImageButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bitmap), null, null, null);
			}
		} else {
			pictureLocation = null;
		}
	}

	private void setDate(TextView view, long timestamp) {
		String dateString = DateUtils.formatDateTime(getActivity(), timestamp,
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);

		view.setText(dateString);
	}

	private void setTime(TextView view, long timestamp) {
		String timeString = DateUtils.formatDateTime(getActivity(), timestamp,
				DateUtils.FORMAT_SHOW_TIME);

		view.setText(timeString);
	}

	/**
	 * Writes the picked date into the shared _startTime, so the ticket date keeps the hour and
	 * minute chosen separately.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {
		public DateListener() {
		}

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int monthDay) {
			final Time time = _startTime;
			time.year = year;
			time.month = month;
			time.monthDay = monthDay;
			// normalize(true) recomputes the derived fields and returns the epoch millis used for
			// the label.
			long millis = time.normalize(true);

			setDate(_startDateButton, millis);
		}
	}

	/**
	 * Holds the same Time object as _startTime, so reopening the picker shows the last date
	 * chosen.
	 */
	private class DateClickListener implements View.OnClickListener {
		private Time mTime;

		public DateClickListener(Time time) {
			mTime = time;
		}

		@Override
		public void onClick(View arg0) {
			DatePickerDialog dp = new DatePickerDialog(getActivity(), new DateListener(), mTime.year, mTime.month, mTime.monthDay);
			dp.setCanceledOnTouchOutside(true);
			dp.show();
		}
	}

	/**
	 * Writes only hour and minute into _startTime, leaving the chosen date intact.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {
		public TimeListener() {
		}

		@Override
		public void onTimeSet(TimePicker arg0, int hour, int minute) {
			final Time time = _startTime;
			time.hour = hour;
			time.minute = minute;
			long millis = time.normalize(true);

			setTime(_startTimeButton, millis);
		}
	}

	private class TimeClickListener implements View.OnClickListener {
		private Time mTime;

		public TimeClickListener(Time time) {
			mTime = time;
		}

		@Override
		public void onClick(View arg0) {
			// The picker uses 12- or 24-hour mode to match the device setting.
			TimePickerDialog dp = new TimePickerDialog(getActivity(), new TimeListener(), mTime.hour, mTime.minute, DateFormat.is24HourFormat(getActivity()));
			dp.setCanceledOnTouchOutside(true);
			dp.show();
		}
	}

	/**
	 * Copies the views into pvoWeightTicket without validating them; the gallery button also calls
	 * it, so partly filled forms are stored as they are.
	 */
	private void getUpdatedValues() {
		try {
			// Any text that does not parse as an int, for example "" or "12.5", is stored as
			// weight 0.
			pvoWeightTicket.setGrossWeight(Integer.parseInt(_grossWeight.getText().toString()));
		} catch (Exception e) {
			pvoWeightTicket.setGrossWeight(0);
		}

		pvoWeightTicket.setTicketDate(new Date(_startTime.toMillis(true)));
		pvoWeightTicket.setDescription(_description.getText().toString());
		pvoWeightTicket.setWeightType(_weightType.getSelectedItemPosition());
		pvoWeightTicket.setCustomerID(settings.getCustomerID());
	}

	private void saveWeightTicket() {
		if (!inputsValid()) {
			showErrorMessage();
			return;
		}
		getUpdatedValues();
		// Checked before saving, because the save assigns the id; this local value hides the field
		// of the same name.
		boolean isNew = pvoWeightTicket.getWeightTicketID() <= 0;
		pvoWeightTicket.setWeightTicketID(PVOWeightTicketDao.savePVOWeightTicket(MMDatabaseHelper.getSurveyDb(), pvoWeightTicket));
		if (isNew) {
			// Rename the image after the id of the newly saved ticket
			File imageFile = new File(pictureLocation);
			String imagePath = imageFile.getAbsolutePath();
			int lastFolder = imagePath.lastIndexOf(File.separator);
			String newImagePath = imagePath.substring(0, lastFolder) + '/' + pvoWeightTicket.getWeightTicketID() + ".jpg";
			// On a failed rename the activity closes only after the user dismisses the error.
			if (!imageFile.renameTo(new File(newImagePath))) {
				new AlertDialog.Builder(getActivity())
						.setMessage("An error occurred saving your changes.  Please contact support.")
						.setTitle("Error Saving")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						})
						.show();
				return;
			}
		}
		getActivity().finish();
	}

	private void discardWeightTicket() {
		new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to discard your changes to this Weight Ticket?")
				.setTitle("Discard?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only tickets that started new are deleted; changes to an existing ticket
						// are dropped because nothing is written.
						if (isNew)
							PVOWeightTicketDao.deletePVOWeightTicket(MMDatabaseHelper.getSurveyDb(), pvoWeightTicket.getWeightTicketID());
						getActivity().finish();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * Returns true for every id, including ids that match neither action.
	 */
	private boolean onActionBarItemSelected(int id) {
		if (id == R.id.action_done) {
			saveWeightTicket();
		} else if (id == R.id.action_cancel) {
			discardWeightTicket();
		}
		return true;
	}

	/**
	 * Shown whenever inputsValid fails, from both save and upload.
	 */
	private void showErrorMessage() {
		new AlertDialog.Builder(getActivity())
				.setMessage("You must have an image, description, weight, and weight type entered to continue.")
				.setTitle("Data Required")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private boolean inputsValid() {
		Editable description = _description.getText(),
				grossWeight = _grossWeight.getText();

		// Spinner position 0 counts as no weight type chosen; whitespace-only text still passes
		// the length checks.
		return !(AndroidUtils.isStringNullOrEmpty(pictureLocation) ||
				description == null || description.length() == 0 ||
				grossWeight == null || grossWeight.length() == 0 ||
				_weightType.getSelectedItemPosition() == 0);
	}

	/**
	 * Back runs the same path as Done, so leaving goes through validation and save.
	 */
	protected void onBackPressed() {
		onActionBarItemSelected(R.id.action_done);
	}
}
