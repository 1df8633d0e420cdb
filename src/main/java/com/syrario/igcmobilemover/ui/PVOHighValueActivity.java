/*
 * Edits one inventory item's high-value cost and captures two initial signatures for it, one for
 * the packer and one for the customer. getData loads both initials records and the item by the
 * item id carried in the intent. bindView reads item, so getData must have run first. bindView
 * shows the cost with two decimals and loads any stored signature images. saveData writes each
 * newly drawn signature to a PNG file, records it in its initials record, and saves the cost. The
 * Clear button deletes both stored records and their image files.
 */
package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class PVOHighValueActivity extends MMBaseActivity implements OnClickListener{
	/**
	 * Request code for callers that start this screen for a result.
	 */
	public static final int HIGH_VALUE_FOR_RESULT =   100; 
	private SignatureCaptureControl packerSig;
	private SignatureCaptureControl shipperSig;
	private EditText highValue;
	private PVOHighValueInitials packersInit;
	private PVOHighValueInitials shipperInit;
	private Button clear;
	private LinearLayout pvoHighValueLinearLayoutValue;
	private LinearLayout packerContainer;
	private LinearLayout shipperContainer;
	private PVOInventoryItem item;

	@Override
	protected void bindView() {
		// Locale.US keeps "." as the decimal separator, so the text can be read back by
		// Float.parseFloat in saveData; 1234.5 shows as "1234.50".
		highValue.setText(String.format(Locale.US,"%.2f",item.getHighValueCost()));
		applyInitial();
		if (packersInit != null){
			// Only an existing record has an image file to load, and the image is sized by the
			// control's width.
			packerSig.setImageInitialBitmap(BusinessRulesPVO.getImageFromFile(packersInit.getFileName(),packerSig.getWidth()));
		}
		if (shipperInit != null){
			shipperSig.setImageInitialBitmap(BusinessRulesPVO.getImageFromFile(shipperInit.getFileName(),shipperSig.getWidth()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pvo_high_value_layout);
		this.setTitle(AppFunctionality.getHighValueDescription());
		this.highValue = findViewById(R.id.pvoHighValueEditTextHighValue);
		this.packerContainer = findViewById(R.id.pvoHighValueLinearLayoutLeftInit);
		this.shipperContainer = findViewById(R.id.pvoHighValueLinearLayoutRightInit);
		this.clear = findViewById(R.id.pvoHighValueButtonClear);
		this.clear.setOnClickListener(this);
		this.pvoHighValueLinearLayoutValue = findViewById(R.id.pvoHighValueLinearLayoutValue);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		this.packerSig =findViewById(R.id.pvoHighValuePacker);
		this.shipperSig = findViewById(R.id.pvoHighValueShipper);
	}

	@Override
	protected void getData() {
		// get the current bundle   
		PVOBundleSettings bundlePackage = new PVOBundleSettings(this.getIntent());
		//pack 100
		this.packersInit = BusinessRulesPVO.getPVOHighValueInitial(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_PACKER, bundlePackage.getPVOItemid());
		//ship 200
		this.shipperInit = BusinessRulesPVO.getPVOHighValueInitial(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_CUSTOMER, bundlePackage.getPVOItemid());
		// The cost field and dirty flag are kept on this item, and saveData writes them back to
		// it.
		this.item = BusinessRulesPVO.getPVOInventoryItem(bundlePackage.getPVOItemid());
	}

	@Override
	protected boolean saveData() {
		PVOBundleSettings bundlePackage = new PVOBundleSettings(this.getIntent());
		// Nothing is written for a control with no signature, so an untouched pad keeps any
		// earlier record and file.
		if (this.packerSig.hasSignature()){
			if (packersInit==null){
				this.packersInit = new PVOHighValueInitials();
				this.packersInit.setInitialDate(new Date());
				Calendar cal = Calendar.getInstance();
				cal.setTime(packersInit.getInitialDate());
				// New packer files are named signaturePath + "100_" + creation time in
				// milliseconds + ".png". The prefix and the timestamp keep one item's packer and
				// customer files apart.
				this.packersInit.setFileName(MMApplication.signaturePath+"100_"+this.packersInit.getInitialDate().getTime()+".png");
				this.packersInit.setInitialTypeID(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_PACKER);
				this.packersInit.setNewFlag(true);
				this.packersInit.setPVOItemID(bundlePackage.getPVOItemid());
			}else{
				// An existing record keeps its file name, so the old image is deleted first and
				// then rewritten under the same name below.
				BusinessRulesPVO.deleteImageFromFile(this.packersInit.getFileName());
			}
			// The initial date is refreshed on every save, including re-signs of an existing
			// record.
			this.packersInit.setInitialDate(new Date());
			this.packersInit.save();
			BusinessRulesPVO.saveSignatureBitmapToFile(this.packerSig.getImage(), this.packersInit.getFileName());
		}
		if (this.shipperSig.hasSignature()){
			if (this.shipperInit== null){
				this.shipperInit = new PVOHighValueInitials();
				this.shipperInit.setInitialDate(new Date());
				Calendar cal = Calendar.getInstance();
				cal.setTime(shipperInit.getInitialDate());
				// Same naming scheme as the packer, with the "200_" prefix for the customer
				// signature.
				this.shipperInit.setFileName(MMApplication.signaturePath+"200_"+this.shipperInit.getInitialDate().getTime()+".png");
				this.shipperInit.setInitialTypeID(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_CUSTOMER);
				this.shipperInit.setNewFlag(true);
				this.shipperInit.setPVOItemID(bundlePackage.getPVOItemid());
			}else{
				BusinessRulesPVO.deleteImageFromFile(this.shipperInit.getFileName());
			}
			this.shipperInit.setInitialDate(new Date());
			this.shipperInit.save();
			BusinessRulesPVO.saveSignatureBitmapToFile(this.shipperSig.getImage(), this.shipperInit.getFileName());
		}
		
		// The item is marked dirty on every save, whether or not anything changed.
		this.item.setDirtyFlag(true);
		
		// An empty field stores 0.0; other text goes through Float.parseFloat, which throws
		// NumberFormatException on text it cannot parse.
		if (this.highValue.getText()!= null && !this.highValue.getText().toString().isEmpty()){
			this.item.setHighValueCost(Float.parseFloat(this.highValue.getText().toString()));
		}else{
			this.item.setHighValueCost(0.0f);
		}
		this.item.save();
		// Always reports success once the item is saved.
		return true;
	}

	/**
	 * Makes both signature controls visible.
	 */
	private void applyInitial(){
		this.packerSig.setVisibility(View.VISIBLE);
		this.shipperSig.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View view) {
		// Clear removes both image files and both database records and nulls the fields, so the
		// next save creates fresh records. Both pads are cleared even when no record existed.
		if (view.getId()==R.id.pvoHighValueButtonClear){
			if (this.packersInit!=null){
				BusinessRulesPVO.deleteImageFromFile(this.packersInit.getFileName());
				this.packersInit.delete();
				this.packersInit=null;
			}
			this.packerSig.clear();
			if (this.shipperInit!= null){
				BusinessRulesPVO.deleteImageFromFile(this.shipperInit.getFileName());
				this.shipperInit.delete();
				this.shipperInit = null;
			}
			this.shipperSig.clear();
		}
	}

}
