package com.bridalor.crt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTUtils;

/**
 * Shows one photo, found by the file path passed as ImagePath, and edits its comments.
 */
public class CRTPhotoCommentsActivity extends CRTUIActivity implements View.OnClickListener
{
	public static final String IMAGEPATH = "ImagePath";

	private CRTPhoto photo;
	private EditText comments;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crtphoto_comments);
	}

	@Override
	public void initializeUiAndControls()
	{
		setTitle("Photo Comments");

		photo = CRTPhotoDAO.getPhoto(this, getIntent().getStringExtra(IMAGEPATH));

		ImageView image = findViewById(R.id.pc_photo_image);
		image.setImageBitmap(CRTUtils.getImageFromFile(photo.getFilePath(), 1));

		comments = findViewById(R.id.pc_comments_et);
		comments.setText(photo.getComments());

		FloatingActionButton save = findViewById(R.id.pc_save_button);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.pc_save_button)
		{
			CRTPhotoDAO.updatePhotoComments(this, photo, getStringFromField(comments));
			finish();
		}
	}
}
