/*
 * Edits one room's condition record for a PVO survey: floor type, a damage flag with free-text
 * details, and a photo thumbnail on the photos button. The generic base class supplies the record
 * through getData and bindView and stores it through saveData. Each of those methods rebuilds
 * PVOBundleSettings from the launch intent. Its isDelivery flag picks the origin path (load id,
 * ROOM images) or the destination path (unload id, DESTINATION_ROOM images). A chosen floor lives
 * only in the floor button's tag until saveData reads it, and the thumbnail is refreshed on every
 * resume so it follows changes made in the gallery.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOFloorType;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class PVORoomConditionsActivity extends MMBaseGenericsActivity<PVORoomCondition> implements View.OnClickListener {
	private CompoundButton hasDamage;
	private EditText damageDetails;
	private Button selectFloorType, managePhotos;
	/**
	 * Set to true just before finish() when the complete menu item is chosen, separating that exit
	 * from leaving by back navigation.
	 */
	boolean save = false;
	/**
	 * Used for every thumbnail load in populateManagePhotosImages; it is created in onCreate, so
	 * it exists before the first onResume calls that method.
	 */
	private ImageGalleryAdapter.AsyncImageLoader asyncImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_room_conditions);
		
		asyncImageLoader = new ImageGalleryAdapter.AsyncImageLoader(getResources().getDisplayMetrics());
		
		PVOBundleSettings
			pvoBundle = new PVOBundleSettings(getIntent());	
    	
    	long locationId = pvoBundle.getPVOLocationID();
    	// The title depends on the location id carried in the intent: only the id 10 gets the
    	// location wording, and every other id gets the room wording.
    	if (locationId == 10) {
    		this.setTitle("Location Conditions");
    	} else {
    		this.setTitle("Room Conditions");
    	}
		
		selectFloorType = findViewById(R.id.pvoRoomConditionsButtonSelectFloor);
		managePhotos  = (Button)findViewById(R.id.pvoRoomConditionsManageRoomPhoto);
		hasDamage = findViewById(R.id.pvoRoomConditionsToggleButtonHasDamage);
		damageDetails = findViewById(R.id.pvoRoomConditionsEditTextDamageDetails);

		selectFloorType.setOnClickListener(this);
		managePhotos.setOnClickListener(this);
		
		// The details field is visible only while the damage toggle is on. Because the listener is
		// attached here, the later setChecked in bindView also fires it whenever the loaded value
		// changes the toggle state.
		hasDamage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					damageDetails.setVisibility(View.VISIBLE);
				}
				else{
					damageDetails.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		populateManagePhotosImages();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pvo_room_conditions_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.pvo_room_contents_complete) {		
			save=true;
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.pvoRoomConditionsButtonSelectFloor){
			// The cursor's column 0 is the floor id and column 1 its text, and the dialog lists
			// the Description column.
			final Cursor floors = BusinessRulesPVO.getPVOFloorTypesCursor();
			AlertDialog.Builder alert = new AlertDialog.Builder(PVORoomConditionsActivity.this);
			alert.setTitle("Select Floor Type");
			alert.setCursor(floors , new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row, so moving the cursor there reads that row. The id
					// goes into the button tag as a Long, which is the type saveData casts it back
					// to.
					if(floors.moveToPosition(which)){
						selectFloorType.setTag(floors.getLong(0));
						selectFloorType.setText("Floor: " +floors.getString(1));
					}
				}
			} , "Description");	
			AlertDialog floorDialog = alert.create();
			// The cursor stays open while the dialog is showing and is closed on dismiss, which
			// runs after a pick as well as after a cancel.
			floorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					floors.close();
				}
			});
			floorDialog.show();
		} else if(v.getId() == R.id.pvoRoomConditionsManageRoomPhoto){  	
			PVOBundleSettings
				pvoBundle = new PVOBundleSettings(getIntent());	
			// Must match the type in populateManagePhotosImages, or the gallery and the button
			// thumbnail show different photo sets.
			short imageType;
			if(pvoBundle.isDelivery())
				imageType = ImageType.DESTINATION_ROOM;
			else
				imageType = ImageType.ROOM;
			
			// The gallery gets customer, room id and image type, the same three values
			// populateManagePhotosImages queries with.
			Intent galleryIntent = new Intent(this, ImageGalleryActivity.class)
				.putExtra("CustomerId", pvoBundle.getCustomerID())
				.putExtra("id", pvoBundle.getRoomId())
				.putExtra("ImageType", imageType);
			
			this.startActivity(galleryIntent);
		}
	}

	@Override
	protected void bindView(PVORoomCondition object) {
		if(object != null){
			if(object.getPVOFloorType() != null && object.getPVOFloorType().getFloorId() > 0){
				selectFloorType.setTag(object.getPVOFloorType().getFloorId());
				selectFloorType.setText("Floor:" +object.getPVOFloorType().getFloorDescription());
			}
			else{
				selectFloorType.setText("Select Floor Type - ");
			}
			
			hasDamage.setChecked(object.isHasDamage());
			damageDetails.setText(object.getDamageDetail());
			populateManagePhotosImages();
		}
		else{
			selectFloorType.setText("Select Floor Type - ");
		}
	}

	@Override
	protected PVORoomCondition getData() {
		
		PVOBundleSettings
			pvoBundle = new PVOBundleSettings(getIntent());	
		
		if(!pvoBundle.isDelivery()) {
			return BusinessRulesPVO.getRoomCondition(pvoBundle.getRoomId(), pvoBundle.getPVOLoadId());
		} else {
			return BusinessRulesPVO.getDestinationRoomCondition(pvoBundle.getRoomId(), pvoBundle.getPVOUnLoadId());
		}
	}

	@Override
	protected boolean saveData() {
		PVOBundleSettings
			pvoBundle = new PVOBundleSettings(getIntent());	
    	    	
		PVORoomCondition obj = getLastModel();
		if(obj == null){
			obj = new PVORoomCondition();
			obj.setPVOLoadID(pvoBundle.getPVOLoadId());
			obj.setRoomID(pvoBundle.getRoomId());
		}
		// The floor type is replaced only when the tag holds a picked or loaded floor; otherwise
		// the record keeps the floor type it already had.
		if(selectFloorType.getTag() != null){
			obj.setPVOFloorType(new PVOFloorType());
			obj.getPVOFloorType().setFloorId((Long)selectFloorType.getTag());
		}
		
		obj.setHasDamage(hasDamage.isChecked());
		// Details are stored only while damage is checked. Unchecking stores an empty string even
		// if text is still in the hidden field.
		obj.setDamageDetail(hasDamage.isChecked() ? damageDetails.getText().toString() : "");
		obj.setRoomID(pvoBundle.getRoomId());
		
		// Room id and the load or unload id are set on every save, so the record is stored against
		// the ids in the current intent.
		if(!pvoBundle.isDelivery()) {
			obj.setPVOLoadID(pvoBundle.getPVOLoadId());
		} else {
			obj.setPVOUnloadID(pvoBundle.getPVOUnLoadId());
		}
		
		return obj.save();
	}
	
	
	/**
	 * Shows the first image of this room as the left drawable of the photos button, or removes the
	 * drawable when the room has no images.
	 */
	private void populateManagePhotosImages() {
		PVOBundleSettings
			pvoBundle = new PVOBundleSettings(getIntent());	
    	    	
		List<ImageDetails> iamges;
		if(!pvoBundle.isDelivery()) {
			iamges = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), pvoBundle.getCustomerID(), ImageType.ROOM, pvoBundle.getRoomId());
		} else {
			iamges = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), pvoBundle.getCustomerID(), ImageType.DESTINATION_ROOM, pvoBundle.getRoomId());
		}
		
		if (iamges != null && iamges.size() > 0) {
			// The callback sets the bitmap when the loader delivers it. A non-null direct return
			// is applied immediately below.
			Bitmap bm = asyncImageLoader.loadBitmap(iamges.get(0).getPath(), new ImageGalleryAdapter.AsyncImageLoader.OnImageLoaded() {
				@Override
				public void imageLoaded(String imageUrl, Bitmap bitmap) {
					
					// Add a compound drawable (i.e. button up scaled width)
					managePhotos.setCompoundDrawablesWithIntrinsicBounds(
												      new BitmapDrawable(bitmap),  // left
												      null, 	// top
												      null,  // right
												      null); // bottom
				}
			}, 32);
			
			if (bm != null) {
				managePhotos.setCompoundDrawablesWithIntrinsicBounds(
					      new BitmapDrawable(bm),
					      null, 
					      null, 
					      null);
			}
		} else {
			// This runs on every resume, so clearing here removes the old thumbnail after the last
			// photo is deleted in the gallery.
			managePhotos.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
