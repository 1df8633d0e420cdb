/*
 * Lists the weight tickets of the customer named in the activity intent, loaded by an
 * SQLiteCursorLoader over PVOWeightTickets. A view binder shows each row's first stored image and
 * a short date, while the description uses default binding. Tapping a row or the add item opens
 * the editor activity with the current extras plus a WeightTicketId. A long-press Delete removes
 * the ticket's images and row in one transaction. The list is reloaded on every resume and after
 * each delete.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.WeightTicketImageDao;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class PVOWeightTicketsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Database helper handed to the loader and closed in onDestroyView.
	 */
	private SurveyDatabaseHelper _db;
	private SimpleCursorAdapter _adapter;
	/**
	 * Read from the intent in onActivityCreated; used by both the query and the image lookups.
	 */
	private long customerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pvo_weight_tickets_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		registerForContextMenu(getListView());
		_db = new SurveyDatabaseHelper(getActivity());

		// The from/to arrays pair _id with the image view, so the binder below receives the ticket
		// id for the image column.
		_adapter = new SimpleCursorAdapter(
				getActivity(),
				R.layout.pvo_weight_tickets_list_item,
				null,
				new String[]{"_id", "Description", "TicketDate"},
				new int[]{R.id.image, R.id.description, R.id.ticket_date},
				0);

		final ImageGalleryAdapter.AsyncImageLoader loader = new ImageGalleryAdapter.AsyncImageLoader(getResources().getDisplayMetrics());
		customerId = new PVOBundleSettings(getActivity().getIntent()).getCustomerID();

		_adapter.setViewBinder((view, cursor, i) -> {
			// i is the cursor column index in the query's order: 0 is _id, 1 is TicketDate and 2
			// is Description. Column 2 returns false, so the adapter binds its text itself.
			switch (i) {
				case 0:
					List<ImageDetails> images = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(),
							customerId,
							ImageType.WEIGHT_TICKET,
							cursor.getLong(0));
					// The tag records which image path the row expects, so late callbacks can be
					// checked against it.
					view.setTag(images == null || images.size() == 0 ? null : images.get(0).getPath());
					// Clears the view when the ticket has no image.
					if (images == null || images.size() == 0) {
						((ImageView) view).setImageDrawable(null);
						return true;
					}

					Bitmap bitmap = loader.loadBitmap(images.get(0).getPath(), new ImageGalleryAdapter.AsyncImageLoader.OnImageLoaded() {
						@Override
						public void imageLoaded(String imagePath, Bitmap bitmap) {
							// A recycled row that now shows another ticket keeps its own image.
							if (!imagePath.equals(view.getTag())) return;
							BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
							ImageView imageView = (ImageView) view;
							imageView.setImageDrawable(drawable);
						}
					}, 32);

					// A non-null return is set at once; the callback also sets the image for the
					// matching path whenever it is invoked.
					if (bitmap != null)
						((ImageView) view).setImageDrawable(new BitmapDrawable(getResources(), bitmap));

					return true;

				case 1:
					// TicketDate is read as epoch millis and shown as, for example, 03/05/24.
					CharSequence dateString = DateFormat.format("MM/dd/yy", cursor.getLong(i));
					((TextView) view).setText(dateString);

					return true;
			}

			return false;
		});

		setListAdapter(_adapter);

		getLoaderManager().initLoader(0, null, this);
	}

	public void onResume() {
		super.onResume();
		// Restarting the loader on each resume picks up tickets added, edited or deleted in the
		// editor.
		getLoaderManager().restartLoader(0, null, this);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pvo_weight_tickets_activity, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			// An id of -1 makes the editor start a new ticket, since it loads only ids above zero.
			launchWeightTicketEditor(-1);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_db.close();
	}

	private void launchWeightTicketEditor(long id) {
		Intent intent = new Intent(getActivity(), PVOWeightTicketActivity.class);
		Bundle extras = getActivity().getIntent().getExtras();

		// Copying the current extras passes the customer and other settings on to the editor.
		if (extras != null) {
			intent.putExtras(extras);
		}

		intent = new PVOBundleSettings(intent.putExtra("WeightTicketId", id)).getIntent();

		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Aliasing WeightTicketID as _id gives the adapter the row id that onListItemClick later
		// receives.
		return new SQLiteCursorLoader(getActivity(),
				_db,
				"SELECT WeightTicketID as _id, " +
						"TicketDate, " +
						"Description" +
						" FROM PVOWeightTickets WHERE CustomerId = ?1",
				new String[]{Long.toString(customerId)});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		launchWeightTicketEditor(id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "Delete");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// The item is matched by its title, since the single Delete entry has id 0.
		if ("Delete".equalsIgnoreCase(title)) {
			try {
				MMDatabaseHelper.getSurveyDb().beginTransaction();
				AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int position = adapterContextMenuInfo.position;
				Cursor item1 = (Cursor) _adapter.getItem(position);
				// The cursor is already at the long-pressed row after getItem(position).
				long id = item1.getInt(0);
				List<ImageDetails> weightTicketImages = WeightTicketImageDao.getWeightTicketImages(MMDatabaseHelper.getSurveyDb(), customerId, id);
				if (weightTicketImages != null && weightTicketImages.size() > 0) {
					for (ImageDetails imageDetail : weightTicketImages) {
						BusinessRules.deleteImage(MMDatabaseHelper.getSurveyDb(), imageDetail.getPath());
					}
				}
				// If any step throws, setTransactionSuccessful is skipped, so endTransaction rolls
				// back the database changes made in this block.
				MMDatabaseHelper.getSurveyDb().delete("PVOWeightTickets", "WeightTicketID = ?", new String[]{String.valueOf(id)});
				MMDatabaseHelper.getSurveyDb().setTransactionSuccessful();
			} catch (Exception ex) {
				BusinessRules.showMessageBox(getActivity(), "Error", "An unknown error occurred while trying to delete the Weight Ticket.");
			} finally {
				MMDatabaseHelper.getSurveyDb().endTransaction();
			}
			// Reloads the list after each delete attempt, whether it succeeded or failed.
			getLoaderManager().restartLoader(0, null, this);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		_adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the cursor from the adapter when the loader resets.
		_adapter.swapCursor(null);
	}
}
