package com.syrario.igcmobilemover.businesslogic;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syrario.igcmobilemover.AndroidUtils;

/**
 * Checks whether the device and the app settings allow a feature, and shows the unsupported
 * message for some features.
 */
public class SupportedDevices {

	
	//all functionality that your device needs to support Required
	//add enum Values and switch branching for new functionality
	public enum Functionality {
		NONE,
		BLUETOOTH_SCANNER, 
		CAMERA_BARCODE_SCAN, 
		HTML_REPORTS,
		NATIVE_ANDROID_PRINT,
		MEETS_SIRVA_API_REQUIREMENTS,
		DEVICE_LOCK_ENABLED
	}

	/**
	 * NONE and any value without a case return false.
	 */
	public static boolean deviceSupportsFunctionality( Functionality func, Context context) {
		switch( func ) {
		case BLUETOOTH_SCANNER:
			// A beta password "disable" whose value is "bluetooth" (any case) turns the feature
			// off even on hardware that has it.
			AppFunctionality.BetaPassword disableBTPassword = AppFunctionality.hasBetaPassword(context, "disable");

			if(disableBTPassword != null && !AndroidUtils.isStringNullOrEmpty(disableBTPassword.value())) {
				if(disableBTPassword.value().equalsIgnoreCase("bluetooth")){
					return false;
				}
			}
			return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH );
		case CAMERA_BARCODE_SCAN:
			// Works like the Bluetooth check, with the value "camera".
			AppFunctionality.BetaPassword disableCameraPassword = AppFunctionality.hasBetaPassword(context, "disable");
			if(disableCameraPassword != null && !AndroidUtils.isStringNullOrEmpty(disableCameraPassword.value())) {
				if(disableCameraPassword.value().equalsIgnoreCase("camera")){
					return false;
				}
			}
			PackageManager manager = context.getPackageManager();
			// Both a camera and autofocus are required.
			return manager.hasSystemFeature( PackageManager.FEATURE_CAMERA ) 
						&& manager.hasSystemFeature( PackageManager.FEATURE_CAMERA_AUTOFOCUS );
		case HTML_REPORTS:
			//we need at least API level 19 to generate and view HTML reports
			return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		case NATIVE_ANDROID_PRINT:
			//we need at least API level 19 to print using native android framework
			return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		case MEETS_SIRVA_API_REQUIREMENTS:
			// requires at least API level 16
			return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		case DEVICE_LOCK_ENABLED:	
			// A missing KeyguardManager counts as no device lock.
			KeyguardManager keyguardMan = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			
			//we call isKeyguardSecure to identify whether the PIN/M.Pass/Password is enabled.
			//isKeyguardSecure is the method that checks if an device lock feature is enabled
			if(keyguardMan != null && keyguardMan.isKeyguardSecure()){
				return true;
			}
			
			return false;
		case NONE:
		default:
			return false;
		}
	}

	/**
	 * Only the Bluetooth and camera features show a message; every other value shows nothing.
	 */
	public static void displayFunctionalityNotSupported( Functionality func, Context context ) {
		switch( func ) {
		case BLUETOOTH_SCANNER:
			new AlertDialog.Builder( context )
				.setTitle( "Unsupported" )
				.setMessage( "Bluetooth functionality not supported on this device." )
				.setPositiveButton( "Ok", null )
				.show();
			break;
		case CAMERA_BARCODE_SCAN:
			new AlertDialog.Builder( context )
				.setTitle( "Unsupported" )
				.setMessage( "Barcode Scanning with Camera not supported on this device." )
				.setPositiveButton( "Ok", null )
				.show();
			break;
		default:
			break;
		}
	}
}
