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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the bulky item wireframe damages in their relative locations. Touching the wireframe navigates to the damage annotation activity to
 * mark, review or edit damages.
 */
public class PVOBulkyDamagesActivity extends MMBaseActivity {

   private PVOVehicleDamageControl damageAllView;
   private int wireframeTypeID;
   private long customerID;
   private long wireframeItemID;
   private boolean isOrigin;
   private PVONavItems navItem;
   private boolean isAutoInventory;
   private int inventoryTypeID;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The superclass always receives a bundle, and it is empty on a first launch.
      super.onCreate((savedInstanceState == null) ? new Bundle() : savedInstanceState);
      setContentView(R.layout.pvo_vehicles_damages_layout);

      this.damageAllView = findViewById(R.id.damageControlAll);

      PVOBundleSettings bundle = new PVOBundleSettings(getIntent());
      this.customerID = bundle.getCustomerID();
      this.wireframeItemID = bundle.getPVOBulkyItemID();
      this.wireframeTypeID = bundle.getWireframeTypeID();
      this.isOrigin = bundle.getIsOrigin();
      this.isAutoInventory = bundle.getIsAutoInventory();
      this.navItem = bundle.getPVONavItem();
      this.inventoryTypeID = bundle.getInventoryTypeId();

   }

   @Override
   protected void getData() {

   }

   @Override
   protected void bindView() {
      // The view has no measured size yet at this point, so placing the damages waits for the
      // pre-draw callback.
      initializeCurrentView(this.wireframeTypeID);
   }

   @Override
   protected boolean saveData() {
      return false;
   }

   /**
    * Initializes all the information for the given wireframe; bulky vs. vehicle
    * 
    * @param wireframeTypeID - type id for the currently displayed wireframe
    */
   private void initializeCurrentView(int wireframeTypeID) {
      final String wireframeNameFinal = PVOWireframeDamage.getWireframeName(wireframeTypeID, -1, true);
      this.damageAllView.setOnTouchListener(getNewDamageControlListener(this.damageAllView));
      this.damageAllView.setIsAllView(true);
      this.damageAllView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

         /**
          * We will use onPreDraw as a way of capturing the view dimensions. We will use those dimensions to place our damage icons in the correct
          * location.
          */
         @Override
         public boolean onPreDraw() {
            // Removed on the first call so the wireframe is decoded and scaled once rather than
            // before every frame. This is the first point where the measured size is known.
            damageAllView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Capture the damage control's dimensions
            int height = damageAllView.getMeasuredHeight();
            int width = damageAllView.getMeasuredWidth();
            // Translate the damage points of each damage in relation to the device.
            List<PVOWireframeDamage> allViewPoints = getScaledLocationDamages(wireframeTypeID, height, width);
            // Refresh the points list
            damageAllView.setPointsList(allViewPoints);
            // Create a matrix for the manipulation
            Matrix matrix = new Matrix();

            // When the name matches no drawable this gives 0, decoding yields no bitmap, and the
            // null check below leaves the view without a background.
            int wireframeResourceID = getResources().getIdentifier(wireframeNameFinal, "drawable", getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), wireframeResourceID);
            // Check if the image decoding worked
            if (bitmap != null) {
               // Get the dimensions of the bitmap
               float initialX = bitmap.getWidth();
               float initialY = bitmap.getHeight();
               // Resize the bit map
               matrix.setRectToRect(new RectF(0, 0, initialX, initialY), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
               // Create the bitmap
               Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
               damageAllView.setImageInitialBitmap(result);
            }
            // Returning true lets the current frame draw with the new points and bitmap.
            return true;
         }
      });
   }

   /**
    * Determines where in the dimensions of the given view the location of a damage will appear. This is so a location of a damage can be recreated no
    * matter what dimensions the device has.
    */
   private List<PVOWireframeDamage> getScaledLocationDamages(int wireframeTypeID, int height, int width) {
      // This object will contain the damages with their locations translated into view coordinates
      ArrayList<PVOWireframeDamage> allViewPoints = new ArrayList<>();
      // Application resources
      Resources res = getResources();
      // Find the damages for the current wireframe item
      List<PVOWireframeDamage> wireframeList = PVOWireframeDamagesDao.getWireframeDamages(MMDatabaseHelper.getSurveyDb(), this.wireframeItemID);

      // Iterate-Translate
      for (PVOWireframeDamage item : wireframeList) {
         // The image looked up here can differ from the one drawn in the view, since that one is
         // named with the extra -1 argument.
         String viewDamagesWireframeName = PVOWireframeDamage.getWireframeName(wireframeTypeID, true);
         int imageID = res.getIdentifier(viewDamagesWireframeName, "drawable", getPackageName());
         // Get an image for dimensions
         BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
         // Reads only the image size without allocating pixels. Stored damage points and touches
         // are mapped through this same image size, so both use one coordinate space.
         bitmapOptions.inJustDecodeBounds = true;
         BitmapFactory.decodeResource(getResources(), imageID, bitmapOptions);
         int imageWidth = bitmapOptions.outWidth;
         int imageHeight = bitmapOptions.outHeight;
         // Load the damage location in all view
         PointF locationDamageInAllView = item.getLocationOfDamageInAllView();
         // Transform the wireframe coordinates to device coordinates
         PointF translatedLocation = PVOWireframeDamage.translateLocationInImageToLocationInView(new PointF(locationDamageInAllView.x,
                  locationDamageInAllView.y), height, width, imageHeight, imageWidth);
         // Check if it is a valid location
         if (translatedLocation != null) {
            // If we can translate it, then it is a valid location
            item.setDamageLocation(translatedLocation);
            allViewPoints.add(item);
         }
      }
      // Return the damages whose locations could be translated
      return allViewPoints;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // We will populate the menu with the custom done button
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.pvo_vehicle_damage_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Establish what to do after the user selects an option
      switch (item.getItemId()) {
         case R.id.DoneButton:
            // Navigate back to the inventory
            Intent doneInventoryIntent = new PVOBundleSettings(new Intent(this, PVOBulkyInventoryActivity.class)).setCustomerID(this.customerID)
                     .setIsOrigin(this.isOrigin).setPVONavItem(this.navItem).getIntent();
            // Clear the activities above the inventory from the stack
            doneInventoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(doneInventoryIntent);
            break;
         case android.R.id.home:
            // When pressing the app icon it will behave like a back button
            onBackPressed();
            break;
         default:
            // Items this screen does not handle are passed to the base class.
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   /**
    * Returns the listener in charge of redirecting to the annotation activity for the single wireframe view.
    */
   private View.OnTouchListener getNewDamageControlListener(final PVOVehicleDamageControl damageControl) {
      return new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Only the initial press opens the annotation screen, so a single gesture starts one
            // activity.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // Capture the dimensions of the image that we currently are using
               String viewDamagesWireframeName = PVOWireframeDamage.getWireframeName(PVOBulkyDamagesActivity.this.wireframeTypeID, true);
               int imageID = getResources().getIdentifier(viewDamagesWireframeName, "drawable", getPackageName());
               // Get an image for dimensions
               BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
               bitmapOptions.inJustDecodeBounds = true;
               BitmapFactory.decodeResource(getResources(), imageID, bitmapOptions);
               int imageWidth = bitmapOptions.outWidth;
               int imageHeight = bitmapOptions.outHeight;
               // Translate the touched coordinates to a location on the wireframe
               PointF clicked = PVOWireframeDamage.translateLocationInViewToLocationInImage(new PointF(event.getX(), event.getY()),
                        damageControl.getHeight(), damageControl.getWidth(), imageHeight, imageWidth);
               // Select what angle corresponds to the image
               int wireframeAngle = getWireframeAngleFromAllViewTouch(clicked);
               // Create an intent settings
               Intent zoomInIntent = new PVOBundleSettings(new Intent(PVOBulkyDamagesActivity.this, PVOBulkyDamageAnnotationActivity.class))
                        .setIsAutoInventory(isAutoInventory).setCustomerID(customerID).setPVOBulkyItemID(wireframeItemID)
                        .setWireframeTypeID(wireframeTypeID).setWireframeAngle(wireframeAngle).setIsOrigin(isOrigin).setPVONavItem(navItem)
                        .setInventoryTypeId(inventoryTypeID).getIntent();
               // Fire the new intent
               startActivity(zoomInIntent);
            }
            // Returning false lets the view's own touch handling still run, and the listener gets
            // no further events from this gesture.
            return false;
         }
      };
   }

   /**
    * Returns the wireframe angle associated with a given touch location for this damage control.
    */
   private final int getWireframeAngleFromAllViewTouch(PointF touch) {
      // Order matters: each test only checks lower bounds in wireframe image coordinates, so the
      // tighter region must come first. A touch at (400, 400) also meets the next test and returns
      // 4 only because it is checked here first. A touch at (250, 300) gives 1, (250, 100) gives
      // 2, (100, 400) gives 3, and (100, 100) or any negative coordinate gives 0.
      if (touch.x >= 325 && touch.y >= 375) {
         return 4;
      }
      else if (touch.x >= 210 && touch.y >= 185) {
         return 1;
      }
      else if (touch.x >= 210 && touch.y >= 0) {
         return 2;
      }
      else if (touch.x >= 0 && touch.y >= 375) {
         return 3;
      }
      return 0;
   }

}
