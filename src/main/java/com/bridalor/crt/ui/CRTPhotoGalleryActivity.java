package com.bridalor.crt.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTPhotoGalleryAdapter;
import com.bridalor.crt.utils.CRTUtils;

import java.util.List;

/**
 * Shows the photos of the report passed as ReportID, and lets the user take a new one or add an
 * existing image. Each resume reloads the photos from the database.
 */
public class CRTPhotoGalleryActivity extends CRTUIActivity
{
	private static final int MENU_TAKE_PICTURE = 0;
	private static final int MENU_ADD_EXISTING_PICTURE = 1;
	private static final String NO_IMAGES =
			"You don't have any images.\n\nTo take a picture or add an existing image, touch the appropriate option above.";

	private List<CRTPhoto> images;
	private String picture;

	@Override
	public void initializeUiAndControls()
	{
		setTitle("Photos");

		images = CRTPhotoDAO.getAllPhotosByReportID(this, report.getId());
		bindView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_TAKE_PICTURE, 0, "Take New Picture");
		menu.add(0, MENU_ADD_EXISTING_PICTURE, 1, "Add Existing Picture");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_TAKE_PICTURE)
		{
			// Kept so onActivityResult can store the file the camera writes into.
			picture = CRTUtils.takePhoto(this);
			return true;
		}
		if (item.getItemId() == MENU_ADD_EXISTING_PICTURE)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		picture = savedInstanceState.getString("picture");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("picture", picture);
	}

	/**
	 * Camera shots are saved in place; picked images are copied into the images folder. The
	 * following onResume shows the new photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAPTURE_IMAGE)
		{
			if (resultCode == RESULT_OK && !CRTUtils.isStringNullOrEmpty(picture))
			{
				CRTUtils.savePhoto(this, report.getId(), getCaption(), picture, false);
			}
			picture = null;
		}
		else if (requestCode == REQUEST_CODE_SELECT_PICTURE)
		{
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
			{
				String path = CRTUtils.getPath(this, data.getData());
				if (!CRTUtils.isStringNullOrEmpty(path))
				{
					CRTUtils.savePhoto(this, report.getId(), getCaption(), path, true);
				}
			}
		}
	}

	private String getCaption()
	{
		return CRTUtils.isStringNullOrEmpty(report.getTrailerNum()) ? null : "Trailer #" + report.getTrailerNum();
	}

	private void bindView()
	{
		if (images == null || images.size() == 0)
		{
			setContentView(getEmptyTextView());
		}
		else
		{
			GridView gridView = new GridView(this);
			setContentView(gridView);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// One column per 90dp, the thumbnail size of the adapter's loader.
			gridView.setNumColumns((int) (metrics.widthPixels / (90 * metrics.density)));

			CRTPhotoGalleryAdapter adapter = new CRTPhotoGalleryAdapter(this, images);
			adapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					super.onChanged();
					// The adapter removes deleted photos from this same list.
					if (images.size() == 0)
					{
						setContentView(getEmptyTextView());
					}
				}
			});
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
}
