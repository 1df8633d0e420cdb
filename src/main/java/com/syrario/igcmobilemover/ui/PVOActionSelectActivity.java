package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.adapters.NavRecyclerAdapter;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;

/**
 * The customer's PVO actions: one NavButton per nav item of BusinessRulesPVO.getNavItems. The
 * buttons route their clicks through the PVONavItemsUtil this screen builds, and results of the
 * screens the util starts for a result come back to the util.
 */
public class PVOActionSelectActivity extends MMBaseActivity
{
	private static PVONavItemsUtil util;
	private PVONavItemsUtil navItemsUtil;
	private RecyclerView recyclerView;
	private long customerId;
	private List<PVONavItems> navItems;
	private PVOInventoryData inventoryData;

	/**
	 * The util of the PVO action screen shown last. NavButtons read it when they are inflated.
	 */
	public static PVONavItemsUtil getUtil()
	{
		return util;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_action_select_layout);

		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		customerId = settings.getCustomerID();
		long cubeSheetId = settings.getCubeSheetId();
		// The screens that return here with CLEAR_TOP pass no cube sheet.
		if (cubeSheetId <= 0)
			cubeSheetId = BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customerId).getCubeSheetId();
		if (settings.getCustomerName() != null)
			setTitle(settings.getCustomerName());

		navItemsUtil = new PVONavItemsUtil();
		navItemsUtil.init(this, customerId, cubeSheetId, settings.getCustomerName());

		recyclerView = findViewById(R.id.pvoActionSelectRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void onResume()
	{
		// Set before the buttons are inflated again in bindView.
		util = navItemsUtil;
		super.onResume();
	}

	@Override
	protected void getData()
	{
		navItems = BusinessRulesPVO.getNavItems(customerId, PVONavItems.ALL);
		inventoryData = BusinessRulesPVO.getPVOInventoryData(customerId);
		// A customer whose inventory has not begun has no record yet: nothing is complete.
		if (inventoryData == null)
			inventoryData = BusinessRulesPVO.createTemplatePVOInventoryData(customerId);
	}

	@Override
	protected void bindView()
	{
		// A new adapter on every resume rebinds the buttons, so their completeness is current.
		recyclerView.setAdapter(new NavRecyclerAdapter(navItems, inventoryData, customerId));
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		navItemsUtil.onActivityResult(requestCode, resultCode, data);
	}
}
