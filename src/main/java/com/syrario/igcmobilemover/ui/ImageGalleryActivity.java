/*
 * Shows and manages the photos attached to one customer record. The intent extras CustomerId,
 * ImageType and id decide which images BusinessRules.getImages returns and which BusinessRules
 * save method stores a new one. Each onResume rebuilds the caption, reloads the list and rebinds
 * the view, which is either a thumbnail grid backed by ImageGalleryAdapter or a plain empty-state
 * message. The options menu starts the camera or the media picker, and onActivityResult saves the
 * returned file, appends it to the images list and refreshes the adapter. The adapter gets the
 * same list object, so deletes it makes are seen here by the empty-state observer.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import location_service.QPDBackgroundService;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class ImageGalleryActivity extends MMSimpleActivity
{
	private static final int MENU_DELETE_IMAGE = 0;
	private static final int MENU_VIEW_IMAGE = 1;
	private static final int MENU_EMAIL_IMAGE = 2;
	/**
	 * Empty-state text shown by getEmptyTextView and by the delete-all handler, which builds its
	 * own TextView with the same text and style.
	 */
	private static final String NO_IMAGES =
			"You don't have any images.\n\nTo take a picture or add an existing image, touch the appropriate option above.";
	/**
	 * Read from the launching intent in onCreate and again from saved state; with imageType and id
	 * it picks the query in getData and the save call in onActivityResult.
	 */
	private long customerId;
	private short imageType;
	/**
	 * Record id of the image owner; for ImageType.LOCATION it is cast to short, so only its low 16
	 * bits reach that save call.
	 */
	private long id;
	private GridView gridView;
	/**
	 * The same list object is later given to ImageGalleryAdapter, which removes rows from it on
	 * single deletes while this activity appends to it after a capture, so both work on one state.
	 */
	private List<ImageDetails> images;
	private ImageGalleryAdapter adapter;
	/**
	 * Path returned by AndroidUtils.takePhoto while a capture is pending; it is kept in saved
	 * state so it survives re-creation of the activity, used when the result arrives, then set
	 * back to null.
	 */
	private String picture;

	/**
	 * Caption passed to the save methods: the order number for interstate customers, followed by
	 * the GPS suffix from getData, or null when neither applies.
	 */
	private String imageText;
	/**
	 * Set only for ITEM images whose inventory item has a positive high-value cost, and passed
	 * only to saveItemImage.
	 */
	private String highText;
	/**
	 * Captured in onPrepareOptionsMenu so that bindView and the delete-all dialog can toggle the
	 * delete-all item; null until the menu is first prepared.
	 */
	private Menu menuOption;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		customerId = bundle.getLong("CustomerId");
		imageType = bundle.getShort("ImageType");
		id = bundle.getLong("id");

		imageText = null;
		highText = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared on every resume so the GPS suffix that getData appends starts from a fresh
		// caption instead of piling up across resumes.
		this.imageText = null;
		Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		if (customer != null)
		{
			if ((customer.getPricingMode() == PricingMode.INTERSTATE))
			{
				this.imageText = customer.getOrderNumber();
			}
		}

		if (this.imageType == ImageType.ITEM)
		{

			PVOInventoryItem temp = BusinessRulesPVO.getPVOInventoryItem(id);
			if(temp != null)
			{
				if (temp.getHighValueCost() > 0)
				{
					this.highText = AppFunctionality.getHighValueDescription() + " Item";
				}
			}
		}

		// getData must run first, because bindView chooses between the grid and the empty text
		// from the freshly loaded list.
		getData();
		bindView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.manage_photos_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.ManagePhotosDeleteAllImages)
		{
			final ImageGalleryActivity parent = this;
			new AlertDialog.Builder(this).setTitle("Delete All Images").setMessage(
					"Are you sure you would like to delete all images?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Each stored image is deleted by path; a null or empty list only shows a
					// toast, but in both cases the screen switches to the empty-state text and
					// delete-all is disabled.
					if (images != null && images.size() > 0)
					{
						for (ImageDetails i : images)
						{
							BusinessRules.deleteImage(MMDatabaseHelper.getSurveyDb(), i.getPath());
						}
					} else
					{
						Toast.makeText(parent, "Nothing to delete", Toast.LENGTH_SHORT).show();
					}

					TextView emptyTextView = new TextView(parent);
					emptyTextView.setText(NO_IMAGES);
					emptyTextView.setTextAppearance(parent, android.R.style.TextAppearance_Large);

					parent.setContentView(emptyTextView);

					if (menuOption != null)
					{
						menuOption.findItem(R.id.ManagePhotosDeleteAllImages).setEnabled(false);
					}
				}
			}).setNegativeButton("No", null).show();
			return true;
		}
		if (item.getItemId() == R.id.ManagePhotosAddExistingPicture)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 8 is the one onActivityResult treats as a picked existing image.
			startActivityForResult(intent, 8);
			return true;
		}

		if (item.getItemId() == R.id.ManagePhotosTakeNewPicture)
		{
			picture = null;
			// The returned path is what onActivityResult saves when the camera result reports
			// success.
			picture = AndroidUtils.takePhoto(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menuOption = menu;
		// Delete-all is enabled only while at least one image is loaded.
		menuOption.findItem(R.id.ManagePhotosDeleteAllImages).setEnabled((images != null && images.size() > 0));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so these saved values replace the ones read from the intent,
		// and picture brings back a capture path that was still pending when the activity was
		// destroyed.
		picture = savedInstanceState.getString("picture");
		customerId = savedInstanceState.getLong("CustomerId");
		imageType = savedInstanceState.getShort("ImageType");
		id = savedInstanceState.getLong("id");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Copies the original intent extras so that onRestoreInstanceState finds CustomerId,
		// ImageType and id under the same keys.
		outState.putAll(getIntent().getExtras());
		outState.putString("picture", picture);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The new entry is stamped with the time the result arrived, which the adapter shows as
		// its date label.
		ImageDetails i = new ImageDetails();
		i.setImageCapturedDate(new Date());
		switch (requestCode)
		{
			case 0: // Take picture
			{
				// Saves only when the camera reported success and a target path exists; each save
				// method returns the stored path, which replaces picture and becomes the new
				// entry's path.
				if (resultCode == RESULT_OK && !AndroidUtils.isStringNullOrEmpty(picture))
				{
					switch (imageType)
					{
						case ImageType.ITEM:
						{
							picture = BusinessRules.saveItemImage(MMDatabaseHelper.getSurveyDb(), id, imageText, picture, false, highText);
							break;
						}
						case ImageType.DESTINATION_ITEM:
						{
							picture = BusinessRules.saveItemDestinationImage(MMDatabaseHelper.getSurveyDb(), customerId, id,
									imageText, picture, false);
							break;
						}
						case ImageType.ROOM:
						{
							picture = BusinessRules.saveRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, id, imageText, picture,
									false);
							break;
						}
						case ImageType.DESTINATION_ROOM:
						{
							picture = BusinessRules.saveDestinationRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, id,
									imageText, picture, false);
							break;
						}
						case ImageType.WEIGHT_TICKET:
						{
							picture = BusinessRules.saveWeightTicketImage(MMDatabaseHelper.getSurveyDb(), customerId, id, picture,
									false);
							break;
						}
						case ImageType.LOCATION:
						{
							picture = BusinessRules.saveLocationImage(MMDatabaseHelper.getSurveyDb(), customerId, (short) id,
									imageText, picture, false);
							break;
						}
					}

					i.setPath(picture);
					if (images == null)
					{
						images = new ArrayList<ImageDetails>();
					}
					images.add(i);
					// While the empty-state text is showing there is no adapter yet; bindView now
					// sees a non-empty list and builds the grid and adapter before the notify.
					if (adapter == null)
					{
						bindView();
					}
					adapter.notifyDataSetChanged();
					picture = null;
				} else
				{
					// On cancel or failure nothing is added, and bindView leaves adapter null when
					// the list is empty, hence the second check.
					if (adapter == null)
					{
						bindView();
					}
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 8: // Choose picture
			{
				// A pick counts only if its Uri resolves to a file path; that path is passed to
				// the save method with the flag true, while camera captures pass false.
				if (data != null && !AndroidUtils.isStringNullOrEmpty(AndroidUtils.getPath(this, data.getData())))
				{

					String s = AndroidUtils.getPath(this, data.getData());

					switch (imageType)
					{
						case ImageType.ITEM:
						{
							picture = BusinessRules.saveItemImage(MMDatabaseHelper.getSurveyDb(), id, imageText, s, true, highText);
							break;
						}
						case ImageType.DESTINATION_ITEM:
						{
							picture = BusinessRules.saveItemDestinationImage(MMDatabaseHelper.getSurveyDb(), customerId, id,
									imageText, s, true);
							break;
						}
						case ImageType.ROOM:
						{
							picture = BusinessRules.saveRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, id, imageText, s, true);
							break;
						}
						case ImageType.DESTINATION_ROOM:
						{
							picture = BusinessRules.saveDestinationRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, id,
									imageText, s, true);
							break;
						}
						case ImageType.WEIGHT_TICKET:
						{
							picture = BusinessRules.saveWeightTicketImage(MMDatabaseHelper.getSurveyDb(), customerId, id, s, true);
							break;
						}
						case ImageType.LOCATION:
						{
							picture = BusinessRules
									.saveLocationImage(MMDatabaseHelper.getSurveyDb(), customerId, (short) id, imageText, s, true);
							break;
						}
					}

					i.setPath(picture);
					if (images == null)
					{
						images = new ArrayList<ImageDetails>();
					}
					images.add(i);
					if (adapter == null)
					{
						bindView();
					}
					adapter.notifyDataSetChanged();
					picture = null;
				} else
				{
					if (adapter == null)
					{
						bindView();
					}
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Rebuilds the whole content view: the empty text for a null or empty list, otherwise a new
	 * GridView and a new adapter over the current list.
	 */
	private void bindView()
	{
		if (menuOption != null)
		{
			menuOption.findItem(R.id.ManagePhotosDeleteAllImages).setEnabled(images.size() != 0);
		}

		if (images == null || images.size() == 0)
		{
			setContentView(getEmptyTextView());
		} else
		{
			gridView = new GridView(this);
			setContentView(gridView);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Columns are about 90 dp wide, matching the thumbnail target in the loader; for
			// example 1080 px at density 3.0 gives 1080 / 270 = 4 columns.
			gridView.setNumColumns((int) (metrics.widthPixels / (90 * metrics.density)));

			if (images == null)
			{
				images = new ArrayList<ImageDetails>();
			}

			adapter = new ImageGalleryAdapter(this, images);
			// When a single-image delete in the adapter empties the shared list, this observer
			// replaces the grid with the empty-state text.
			adapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					super.onChanged();
					if (images == null || images.size() == 0)
					{
						setContentView(getEmptyTextView());
					}
				}
			});
			gridView.invalidateViews();
			gridView.setAdapter(adapter);
		}
	}

	private TextView getEmptyTextView()
	{
		TextView emptyTextView = new TextView(this);
		emptyTextView.setText(NO_IMAGES);
		emptyTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		return emptyTextView;
	}

	private void getData()
	{
		// Replaces the list with a fresh query result, so the adapter that bindView builds next
		// reflects what is stored.
		images = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), customerId, imageType, id);
		// Append the current GPS position to the image text
		Location loc = QPDBackgroundService.getCurrentLocation();
		// The coordinates are appended directly to any existing caption; with order number A1 and
		// a fix at 40.1, -75.2 the caption becomes A1GPS: 40.1, -75.2, and without an order number
		// it becomes GPS: 40.1, -75.2.
		if(loc!= null)
		{
			if (imageText == null)
			{
				imageText = "";
			}
			imageText += "GPS: ";
			imageText += String.valueOf(loc.getLatitude());
			imageText += ", ";
			imageText += String.valueOf(loc.getLongitude());
		}
	}
}
