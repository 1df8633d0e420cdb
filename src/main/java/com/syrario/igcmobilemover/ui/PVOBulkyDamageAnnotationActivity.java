/*
 * Shows a bulky item's image, either a stored photo or a wireframe drawable chosen by type and
 * angle, and lets the user place damage points on it or open existing ones. getData copies the
 * launch settings into fields, and bindView uses them to load the image once the damage control
 * has been measured. The image is scaled to fit the control, and the saved damages are converted
 * from image coordinates to view coordinates. A touch on an empty spot converts the touch back to
 * image coordinates, saves a new damage and opens the details screen for it. A touch on an
 * existing point opens the details screen for that point. scaledImage is the state shared by the
 * loading and touch paths, and its size is the view-side size in every coordinate conversion.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.WireframeTypes;

public class PVOBulkyDamageAnnotationActivity extends MMBaseActivity {

	private boolean isOrigin;
	private long customerID;
	private long wireframeItemID;
	private int wireframeTypeID;
	private int wireframeImageID;
	private int inventoryTypeID;
	private PVONavItems navItem;
	/**
	 * Wireframe angle. It picks the drawable name for single-image types, and it is the location
	 * type used to load damages and stamped on new ones.
	 */
	private int picAngle;

	/**
	 * The image as drawn in the damage control, scaled to fit inside it. It stays null when no
	 * image could be decoded, and then no points are loaded.
	 */
	private Bitmap scaledImage;
	private PVOVehicleDamageControl damageControl;
	private boolean isAutoInventory;

	/**
	 * Writes nothing, because new damages are already saved by the touch listener at the moment
	 * they are placed.
	 */
	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An empty Bundle is handed to the base class when there is no saved state, so it never
		// receives null.
		super.onCreate(savedInstanceState != null ? savedInstanceState : new Bundle());
		this.setContentView(R.layout.pvo_vehicle_damage_annotation_layout);
	}

	@Override
	protected void bindView() {
		this.damageControl = this.findViewById(R.id.damageControl);
		this.damageControl.setIsAllView(false);

		// Reads wireframeTypeID and picAngle, so getData must have filled them before bindView
		// runs.
		this.initializeImageView(this.wireframeTypeID, this.picAngle);

		this.damageControl.setOnTouchListener(this.getNewDamageControlListener());
	}

	@Override
	protected void getData() {
		final Intent intent = this.getIntent();
		final PVOBundleSettings settings = new PVOBundleSettings(intent);
		this.isAutoInventory = settings.getIsAutoInventory();
		this.isOrigin = settings.getIsOrigin();
		this.customerID = settings.getCustomerID();
		this.wireframeItemID = settings.getPVOBulkyItemID();
		this.wireframeTypeID = settings.getWireframeTypeID();
		this.wireframeImageID = settings.getWireframeImageID();
		this.inventoryTypeID = settings.getInventoryTypeId();
		this.navItem = settings.getPVONavItem();
		this.picAngle = settings.getWireframeAngle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pvo_vehicle_damage_annotation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Done, which returns to the bulky inventory list, is hidden for auto inventory.
		if (this.isAutoInventory) {
			menu.findItem(R.id.DoneButton).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.AddDamageImages:
				// The gallery gets the same item, type and side as this screen, and is told it was
				// opened from damage annotations.
				final Intent imageGalleryIntent = new Intent(this, PVOVehicleDamageImageGallery.class);
				final PVOBundleSettings imageGallerySettings = new PVOBundleSettings(imageGalleryIntent);
				imageGallerySettings
						.setCustomerID(this.customerID)
						.setPVOBulkyItemID(this.wireframeItemID)
						.setWireframeTypeID(this.wireframeTypeID)
						.setIsAutoInventory(this.isAutoInventory)
						.setIsOrigin(this.isOrigin)
						.setIsFromDamageAnnotations(true)
						.setPVONavItem(this.navItem);
				this.startActivity(imageGallerySettings.getIntent());
				break;
			case R.id.DoneButton:
				// FLAG_ACTIVITY_CLEAR_TOP returns to a bulky inventory screen already in the task
				// and closes every activity above it, this one included.
				final Intent bulkyItemListIntent = new Intent(this, PVOBulkyInventoryActivity.class), setFlags = new PVOBundleSettings(
						bulkyItemListIntent).setCustomerID(this.customerID).setIsOrigin(this.isOrigin).setPVONavItem(this.navItem)
						.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(setFlags);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Initializes the image view and then draws the icons for the damage points of the selected image.
	 * 
	 * @param wireframeTypeID
	 *            - The type of wireframe selected.
	 * @param wireframeAngle
	 *            - The angle of the wireframe.
	 */
	private void initializeImageView(final int wireframeTypeID, final int wireframeAngle) {
		// The work waits for the first pre-draw because the control's measured size is zero until
		// layout has run. The listener removes itself first, so the image and points are loaded
		// only once.
		this.damageControl.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				PVOBulkyDamageAnnotationActivity.this.damageControl.getViewTreeObserver().removeOnPreDrawListener(this);
				final int imageViewHeight = PVOBulkyDamageAnnotationActivity.this.damageControl.getMeasuredHeight(), imageViewWidth =
						PVOBulkyDamageAnnotationActivity.this.damageControl.getMeasuredWidth();
				int imageHeight, imageWidth;
				final Matrix newMatrix = new Matrix();
				// Type 4 is a photo of the bulky item rather than a wireframe drawable.
				if (wireframeTypeID == WireframeTypes.WIREFRAME_PHOTO) {
					Bitmap bulkyImageBitmap =
							BitmapFactory.decodeFile(ImageDao.getImage(MMDatabaseHelper.getSurveyDb(),
									PVOBulkyDamageAnnotationActivity.this.wireframeImageID).getPath());
					if (bulkyImageBitmap != null) {
						// A portrait photo, for example 3000x4000, is turned 270 degrees into
						// 4000x3000 before it is scaled.
						bulkyImageBitmap = PVOBulkyDamageAnnotationActivity.this.rotateBitmapIfPortrait(bulkyImageBitmap, newMatrix);
						final RectF srcRect = new RectF(0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight()), dstRect =
								new RectF(0, 0, imageViewWidth, imageViewHeight);
						// setRectToRect replaces any rotation left in newMatrix with a pure scale,
						// which suits the already rotated bitmap. CENTER keeps the aspect ratio: a
						// 4000x3000 photo in a 1000x900 control scales by min(0.25, 0.3) = 0.25 to
						// 1000x750.
						newMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
						// createBitmap drops the centering offset and keeps only the scaled
						// bounds, so scaledImage is exactly the fitted size, 1000x750 in the
						// example.
						PVOBulkyDamageAnnotationActivity.this.scaledImage =
								Bitmap.createBitmap(bulkyImageBitmap, 0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight(), newMatrix,
										true);
						PVOBulkyDamageAnnotationActivity.this.damageControl.setImageInitialBitmap(PVOBulkyDamageAnnotationActivity.this.scaledImage);
						// The unscaled size of the rotated photo is the image-side size for
						// converting damage points.
						imageHeight = bulkyImageBitmap.getHeight();
						imageWidth = bulkyImageBitmap.getWidth();
						bulkyImageBitmap.recycle();
					} else {
						/*
						 * Check for null because if someone takes a bulky item picture but doesn't save it and adds a damage
						 * associated with it we were running into issues then.
						 */
						imageHeight = imageWidth = 0;
					}
				} else {
					// Single-image types ask for the name for the current angle. Other types pass
					// angle -1 with the flag true, so the angle plays no part in the choice.
					String imageNameToUse = "";
					if (PVOWireframeDamage.wireframeTypeSupportsSingleImage(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID)) {
						imageNameToUse = PVOWireframeDamage.getWireframeName(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID,
								PVOBulkyDamageAnnotationActivity.this.picAngle, false);
					} else {
						imageNameToUse = PVOWireframeDamage.getWireframeName(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID, -1, true);
					}

					final Resources res = PVOBulkyDamageAnnotationActivity.this.getResources();
					// The drawable is looked up by name at runtime, and getIdentifier gives 0 when
					// no drawable has that name.
					final int imageResourceID =
							res.getIdentifier(imageNameToUse, "drawable", PVOBulkyDamageAnnotationActivity.this.getPackageName());
					Bitmap bulkyImageBitmap = BitmapFactory.decodeResource(res, imageResourceID);
					if (bulkyImageBitmap != null) {
						final RectF srcRect = new RectF(0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight()), dstRect =
								new RectF(0, 0, imageViewWidth, imageViewHeight);
						newMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
						PVOBulkyDamageAnnotationActivity.this.scaledImage =
								Bitmap.createBitmap(bulkyImageBitmap, 0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight(), newMatrix,
										true);
						PVOBulkyDamageAnnotationActivity.this.damageControl.setImageInitialBitmap(PVOBulkyDamageAnnotationActivity.this.scaledImage);
						// inJustDecodeBounds fills outWidth and outHeight without decoding pixels,
						// and these become the image-side size.
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(PVOBulkyDamageAnnotationActivity.this.getResources(), imageResourceID, options);
						imageHeight = options.outHeight;
						imageWidth = options.outWidth;
						bulkyImageBitmap.recycle();
					} else {
						/*
						 * Check for null because if someone takes a bulky item picture but doesn't save it and adds a damage
						 * associated with it we were running into issues then.
						 */
						imageHeight = imageWidth = 0;
					}
				}
				// Without an image there is nothing to place the damage points on.
				if (PVOBulkyDamageAnnotationActivity.this.scaledImage != null) {
					// The fitted size and the unscaled size together let each stored point, kept
					// in image pixels, be moved into view pixels.
					final List<PVOWireframeDamage> pointDamages = PVOBulkyDamageAnnotationActivity.this.getScaledLocationDamages(wireframeTypeID, wireframeAngle, PVOBulkyDamageAnnotationActivity.this.scaledImage.getHeight(), PVOBulkyDamageAnnotationActivity.this.scaledImage.getWidth(), imageHeight, imageWidth);
					PVOBulkyDamageAnnotationActivity.this.damageControl.setPointsList(pointDamages);
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	/**
	 * Scales the points on the wireframe image and gets the new points to be placed on the wireframe image.
	 * 
	 * @param wireframeTypeID
	 *            The type of the wireframe shown.
	 * @param picAngle
	 *            The location type of the wireframe shown.
	 * @param damageControlHeight
	 *            Height of the image view.
	 * @param damageControlWidth
	 *            Width of the image view.
	 * @param imageHeight
	 *            The height of the actual image displayed in the image view.
	 * @param imageWidth
	 *            The width of the actual image displayed in the image view.
	 */
	private List<PVOWireframeDamage> getScaledLocationDamages(final int wireframeTypeID, final int picAngle,
			final int damageControlHeight, final int damageControlWidth, final int imageHeight,
			final int imageWidth) {
		final List<PVOWireframeDamage> scaledLocationDamages = new ArrayList<PVOWireframeDamage>();

		// Photos look damages up by item and image ID. Wireframes look them up by item and angle.
		final List<PVOWireframeDamage> locationDamages =
				(wireframeTypeID == WireframeTypes.WIREFRAME_PHOTO ? PVOWireframeDamagesDao.getWireframeDamagesForAutoByImageID(MMDatabaseHelper.getSurveyDb(),
						this.wireframeItemID,
						this.isAutoInventory, this.wireframeImageID) : PVOWireframeDamagesDao.getWireframeDamagesForLocationType(
						MMDatabaseHelper.getSurveyDb(), this.wireframeItemID, picAngle, this.isAutoInventory));
		for (final PVOWireframeDamage locationDamage : locationDamages) {
			final PointF point =
					new PointF(locationDamage.getDamageLocation().x, locationDamage.getDamageLocation().y);
			// Translate the location to hit in the image view...
			final PointF scaledPoint =
					PVOWireframeDamage.translateLocationInImageToLocationInView(point, damageControlHeight, damageControlWidth,
							imageHeight, imageWidth
							);
			// Keep the damage with its location scaled to the view.
			if (scaledPoint != null) {
				// The loaded object is changed in place, so from here on it carries view
				// coordinates. A damage whose conversion returned null is left out of the list.
				locationDamage.setDamageLocation(scaledPoint);
				scaledLocationDamages.add(locationDamage);
			}
		}
		return scaledLocationDamages;

	}

	/**
	 * Get the new damage control listener so the user can add a damage point to the wireframe damages.
	 * 
	 * @return - An on touch listener that will add a damage point everywhere the user touches the image.
	 */
	private View.OnTouchListener getNewDamageControlListener() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				// pointExists gives -1 when the touch is not on a placed point. Any other value is
				// passed on below as the damage ID.
				final int index = PVOBulkyDamageAnnotationActivity.this.damageControl.pointExists(event);
				// Only ACTION_DOWN is handled. Other actions return false, so this listener does
				// not consume them.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int damageID = index;
					if (index == -1) {
						final PVOWireframeDamage damage = new PVOWireframeDamage();
						// Change the location to be relative to the image view.
						damage.setDamageLocation(new PointF(event.getX(), event.getY()));
						damage.setLocationType(PVOBulkyDamageAnnotationActivity.this.picAngle);
						damage.setWireframeItemID(PVOBulkyDamageAnnotationActivity.this.wireframeItemID);
						damage.setIsOriginDamage(PVOBulkyDamageAnnotationActivity.this.isOrigin);
						damage.setIsAutoInventory(PVOBulkyDamageAnnotationActivity.this.isAutoInventory);
						damage.setImageID(PVOBulkyDamageAnnotationActivity.this.wireframeImageID);
						int imageHeight, imageWidth, startWidth, startHeight;
						// The photo is decoded and rotated again so the image-side size matches
						// the one used when the points were loaded.
						if (PVOBulkyDamageAnnotationActivity.this.wireframeTypeID == WireframeTypes.WIREFRAME_PHOTO) {
							startWidth = PVOBulkyDamageAnnotationActivity.this.damageControl.getWidth();
							startHeight = PVOBulkyDamageAnnotationActivity.this.damageControl.getHeight();
							final Matrix newImageMatrix = new Matrix();
							Bitmap bulkyImageBitmap =
									BitmapFactory.decodeFile(ImageDao.getImage(MMDatabaseHelper.getSurveyDb(),
											PVOBulkyDamageAnnotationActivity.this.wireframeImageID).getPath());
							// Don't do anything if the bitmap is null.
							// This happens if you take a bulky item picture from the inventory screen and
							// but don't save the image and then attempt to add a damage.
							if (bulkyImageBitmap == null) {
								// Returning here means no damage is saved and no details screen
								// opens.
								return false;
							}
							bulkyImageBitmap = PVOBulkyDamageAnnotationActivity.this.rotateBitmapIfPortrait(bulkyImageBitmap, newImageMatrix);
							final RectF srcRect = new RectF(0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight()), dstRect =
									new RectF(0, 0, startWidth, startHeight);
							newImageMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
							imageHeight = bulkyImageBitmap.getHeight();
							imageWidth = bulkyImageBitmap.getWidth();
							// The view-side size is replaced by the fitted image size, the same
							// pair used when loading, so a touch maps back to the pixel it was
							// drawn over.
							startHeight = PVOBulkyDamageAnnotationActivity.this.scaledImage.getHeight();
							startWidth = PVOBulkyDamageAnnotationActivity.this.scaledImage.getWidth();

						} else {
							String imageNameToUse = "";
							if (PVOWireframeDamage.wireframeTypeSupportsSingleImage(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID)) {
								imageNameToUse = PVOWireframeDamage.getWireframeName(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID,
										PVOBulkyDamageAnnotationActivity.this.picAngle, false);
							} else {
								imageNameToUse = PVOWireframeDamage.getWireframeName(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID, -1, true);
							}
							final Resources res = PVOBulkyDamageAnnotationActivity.this.getResources();
							final int imageResourceID =
									res.getIdentifier(imageNameToUse, "drawable", PVOBulkyDamageAnnotationActivity.this.getPackageName());
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeResource(PVOBulkyDamageAnnotationActivity.this.getResources(), imageResourceID, options);
							imageHeight = options.outHeight;
							imageWidth = options.outWidth;
							// Without a fitted image there is no size to convert against, so the
							// touch is dropped before anything is saved.
							if (PVOBulkyDamageAnnotationActivity.this.scaledImage == null) {
								return false;
							}
							startHeight = PVOBulkyDamageAnnotationActivity.this.scaledImage.getHeight();
							startWidth = PVOBulkyDamageAnnotationActivity.this.scaledImage.getWidth();
						}
						// Ignore touches to the right of or below the image.
						if (PVOBulkyDamageAnnotationActivity.this.scaledImage != null
								&& (event.getX() > startWidth || event.getY() > startHeight
										)) {
							// Example: with a 1000x750 fitted image, a touch at (500, 800) returns
							// here and nothing is saved.
							return false;
						}
						// The same four sizes as the load path convert the touch back to image
						// pixels, so the saved point does not depend on the control's size.
						final PointF scaledLocation =
								PVOWireframeDamage.translateLocationInViewToLocationInImage(new PointF(event.getX(), event.getY()),
										startHeight, startWidth, imageHeight, imageWidth
										);
						damage.setDamageLocation(scaledLocation);

						// The value returned by the save is cast to int and becomes the new
						// damage's ID for the details screen.
						damageID =
								(int) PVOWireframeDamagesDao.savePVOWireframeDamage(MMDatabaseHelper.getSurveyDb(), damage);
					}
					// inventoryTypeID goes along because the details screen builds its list of
					// damage types from it.
					final Intent detailsIntent = new Intent(PVOBulkyDamageAnnotationActivity.this, PVOBulkyDamageAnnotationDetails.class);
					final PVOBundleSettings detailsSettings = new PVOBundleSettings(detailsIntent);
					detailsSettings
							.setCustomerID(PVOBulkyDamageAnnotationActivity.this.customerID)
							.setPVOBulkyItemID(PVOBulkyDamageAnnotationActivity.this.wireframeItemID)
							.setWireframeTypeID(PVOBulkyDamageAnnotationActivity.this.wireframeTypeID)
							.setWireframeDamageID(damageID)
							.setIsOrigin(PVOBulkyDamageAnnotationActivity.this.isOrigin)
							.setInventoryTypeId(PVOBulkyDamageAnnotationActivity.this.inventoryTypeID)
							.setPVONavItem(PVOBulkyDamageAnnotationActivity.this.navItem);
					PVOBulkyDamageAnnotationActivity.this.startActivity(detailsSettings.getIntent());
					// Returning true consumes the down event once the details screen has been
					// started.
					return true;
				} else {
					return false;
				}
			}
		};
	}

	/**
	 * Turns a bitmap that is taller than wide by 270 degrees and returns the rotated copy. Square
	 * or landscape bitmaps come back unchanged. The rotation is added to the caller's matrix, so
	 * the caller sees that matrix changed.
	 */
	private Bitmap rotateBitmapIfPortrait(Bitmap bulkyImageBitmap, final Matrix newImageMatrix) {

		if (bulkyImageBitmap.getHeight() > bulkyImageBitmap.getWidth()) {
			newImageMatrix.postRotate(270);
			bulkyImageBitmap =
					Bitmap.createBitmap(bulkyImageBitmap, 0, 0, bulkyImageBitmap.getWidth(), bulkyImageBitmap.getHeight(), newImageMatrix, true);
		}
		return bulkyImageBitmap;
	}
}
