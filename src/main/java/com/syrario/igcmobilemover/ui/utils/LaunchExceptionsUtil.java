package com.syrario.igcmobilemover.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * Util class for the PVO exceptions button. Checks the saved damage preference, and if set, calls the onLaunchExceptionsResult
 * with the option specified.
 */
public class LaunchExceptionsUtil {
    public static final int LAUNCH_WHEEL_EXCEPTIONS = 0;
    public static final int LAUNCH_BUTTON_EXCEPTIONS = 1;
    public static final int CANCELED = -1;

    private OnLaunchExceptionsResult _result;
    private Context _context;
    private PVOBundleSettings _settings;

    /**
     * Constructor
     * @param settings used to get the damage preference
     * @param context context in which to launch the damage exceptions
     * @param result callback for the damage launch exceptions option selected.
     */
    public LaunchExceptionsUtil(PVOBundleSettings settings, Context context, OnLaunchExceptionsResult result) {
        // A null result is allowed; every callback below is then skipped.
        if (settings == null || context == null)
            throw new NullPointerException();

        _settings = settings;
        _context = context;
        _result = result;
    }

    /**
     * See {@link LaunchExceptionsUtil} for more documentation
     */
    public void show() {
        // The stored preference uses the same values as the constants: 0 is wheel and 1 is button.
        // Any other value asks every time.
        if (_settings.getDamagePreference() == LAUNCH_WHEEL_EXCEPTIONS) {
            if (_result != null)
                _result.launchExceptions(LAUNCH_WHEEL_EXCEPTIONS);
        } else if (_settings.getDamagePreference() == LAUNCH_BUTTON_EXCEPTIONS) {
            if (_result != null)
                _result.launchExceptions(LAUNCH_BUTTON_EXCEPTIONS);
        } else {
            // The order of these items drives the switch below: 0 Button, 1 Wheel, then 2 and 3
            // are the same choices but saved.
            new AlertDialog.Builder(_context).setTitle("Please Select the view type for the damage controller").setItems(new String[]{"Button", "Wheel", "Button, Don't Ask Again", "Wheel, Don't Ask Again"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Falls back to button if an unexpected index arrives.
                    int item = LAUNCH_BUTTON_EXCEPTIONS;
                    switch (which) {
                        case 0:
                            item = LAUNCH_BUTTON_EXCEPTIONS;
                            break;
                        case 1:
                            item = LAUNCH_WHEEL_EXCEPTIONS;
                            break;
                        case 2:
                            // The choice is saved both persistently and into these settings, so a
                            // later show() on the same settings skips the dialog.
                            BusinessRulesPVO.saveDamagePreference(1);
                            _settings.setDamagePreference(1);
                            item = LAUNCH_BUTTON_EXCEPTIONS;
                            break;
                        case 3:
                            BusinessRulesPVO.saveDamagePreference(0);
                            _settings.setDamagePreference(0);
                            item = LAUNCH_WHEEL_EXCEPTIONS;
                            break;
                    }

                    if (_result != null)
                        _result.launchExceptions(item);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing without a choice reports CANCELED, so callers must also handle
                    // -1.
                    if (_result != null)
                        _result.launchExceptions(CANCELED);
                }
            }).show();
        }
    }

    public static abstract class OnLaunchExceptionsResult {
        /*
         * Called when the option is selected, or canceled, which can be determined by checking against the constants resides
         * within the launchExceptionsUtil.
         */
        public abstract void launchExceptions(int result);
    }
}
