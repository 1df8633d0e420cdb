package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

/**
 * The customer's hub: a gallery of tiles for the customer's screens (routed by
 * SurveyLauncherActivity.onItemClick, images by this class) and the way into the PVO actions.
 * Started with plain CustomerId and CustomerName and the bundle's CubeSheetId.
 */
public class CustomerLandingPageActivity extends SurveyLauncherActivity implements View.OnClickListener
{
	private TextView customerNameText;
	private String customerName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customerName = getIntent().getStringExtra("CustomerName");
		setContentView(R.layout.customer_landing_page_layout);
	}

	@Override
	protected void getControls()
	{
		customerNameText = findViewById(R.id.customerLandingName);
		findViewById(R.id.customerLandingActionsButton).setOnClickListener(this);

		// The gallery carries GALLERY_ID, the id SurveyLauncherActivity finds it by.
		Gallery gallery = new Gallery(this);
		gallery.setId(GALLERY_ID);
		gallery.setAdapter(new CustomerLandingPageImageAdapter(this));
		gallery.setOnItemClickListener(this);
		((LinearLayout) findViewById(R.id.customerLandingTiles)).addView(gallery,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void getData()
	{
		// The name is read again on each resume, so an edit in the customer editor shows here.
		Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		if (customer != null)
			customerName = customer.getFullName();
	}

	@Override
	protected void bindView()
	{
		setTitle(customerName);
		customerNameText.setText(customerName);
	}

	@Override
	protected void saveData()
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if (id == R.drawable.customer_landing_images)
			startActivity(new PVOBundleSettings(new Intent(this, CustomerLandingImageGalleryActivity.class))
					.setCustomerID(customerId).getIntent());
		else
			super.onItemClick(parent, v, position, id);
	}

	@Override
	public void onClick(View v)
	{
		startActivity(new PVOBundleSettings(new Intent(this, PVOActionSelectActivity.class))
				.setCustomerID(customerId)
				.setCustomerName(customerName)
				.setCubeSheetId(new PVOBundleSettings(getIntent()).getCubeSheetId())
				.getIntent());
	}
}
