package com.bridalor.crt.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTSignatureCaptureControl;
import com.bridalor.crt.utils.CRTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the signature of the report passed as ReportID. Saving writes it as a PNG, which keeps
 * the transparent background, to the signatures folder and records the path on the report.
 */
public class CRTCaptureSignatureActivity extends CRTUIActivity
{
	private static final int CLEAR_ID = 0;
	private static final int SAVE_ID = 1;

	private CRTSignatureCaptureControl sigCapture;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crtcapture_signature);
		sigCapture = findViewById(R.id.cs_signature_control);
		sigCapture.requestFocus();
	}

	@Override
	public void initializeUiAndControls()
	{
		setTitle("Sign Here");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, CLEAR_ID, 0, "Clear");
		menu.add(0, SAVE_ID, 1, "Save");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case CLEAR_ID:
				sigCapture.clear();
				return true;
			case SAVE_ID:
				if (!isSigned())
				{
					Toast.makeText(this, "A signature is required to complete this report.", Toast.LENGTH_SHORT).show();
				}
				else if (saveSignature())
				{
					finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back with a signature saves it; back without one leaves the report as it was.
	 */
	@Override
	public void onBackPressed()
	{
		if (!isSigned() || saveSignature())
		{
			super.onBackPressed();
		}
	}

	private boolean isSigned()
	{
		return sigCapture.hasSignature() && sigCapture.hasTouchEventOccurred();
	}

	private boolean saveSignature()
	{
		File folder = new File(CRTUtils.getCRTSignaturesLocation(this));
		if (!folder.exists())
		{
			//noinspection ResultOfMethodCallIgnored
			folder.mkdirs();
		}
		// One file per report, so signing again replaces the earlier signature.
		File file = new File(folder, report.getId() + ".png");
		Bitmap image = sigCapture.getImage();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			Toast.makeText(this, "The signature could not be saved.", Toast.LENGTH_SHORT).show();
			return false;
		}

		report.setSignaturePath(file.getAbsolutePath());
		CRTReportDAO.updateReport(this, report);
		return true;
	}
}
