package com.syrario.igcmobilemover.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.PVOActionSelectActivity;

/**
 * Nav Button is a special implementation of the Button, which adds the PVONavItems model to the button.
 * This allows {@link PVONavItemsUtil} easy access for determining graphics and button information.
 */
public class NavButton extends AppCompatButton implements View.OnClickListener {
    public static final int NAV_BUTTON_INCOMPLETE = 0;
    public static final int NAV_BUTTON_UPLOAD = 1;
    public static final int NAV_BUTTON_COMPLETE = 2;

    private PVONavItemsUtil mUtil;
    private PVONavItems mItem;
    private Context mContext;
    private Drawable leftGraphic;

    /**
     * Simple implementation of the default button overwritten to provide NavButton information. <br/>
     * Also attaches the PVONavItemsUtil available to the PVOActionSelectActivity
     */
    public NavButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The util is read once, when the button is inflated. Clicks go through whatever util the
        // activity held at that time.
        mUtil = PVOActionSelectActivity.getUtil();

        this.setCompoundDrawablesWithIntrinsicBounds(null, null, PVONavItemsUtil.getDirectionRight(), null);
    }

    @Override
    public void onClick(View v) {
        final NavButton b = (NavButton) v;
        // With the "forcedisc?" beta password and a report type above 0, the user picks offline or
        // online. With "forcedisc", clicks always go offline. Otherwise they go online.
        if ((AppFunctionality.hasBetaPassword("forcedisc?") != null) && (b.getNavItem().getReportTypeId() > 0)) {
            new AlertDialog.Builder(getContext()).setTitle("Use Disconnected Reports?").setMessage("Choose online or offline reporting.")
                    .setPositiveButton("Offline", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // true selects the offline path and false the online path, matching
                            // the button labels.
                            mUtil.handleNavButtonClicks((NavButton) v, true);
                        }
                    }).setNegativeButton("Online", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mUtil.handleNavButtonClicks((NavButton) v, false);
                        }
                    }).show();
        } else if (AppFunctionality.hasBetaPassword("forcedisc") != null) {
            mUtil.handleNavButtonClicks(b, true);
        } else {
            mUtil.handleNavButtonClicks(b, false);
        }
    }

    /**
     * See {@link NavButton}
     */
    public PVONavItems getNavItem() {
        return mItem;
    }

    /**
     * See {@link NavButton}
     */
    public void setNavItem(PVONavItems mItem) {
        this.mItem = mItem;
    }

    public void setLeftGraphic(Drawable leftGraphic) {
        this.leftGraphic = leftGraphic;
    }

    /**
     * If complete, set to complete icon, otherwise set to incomplete
     */
    public void setComplete(boolean complete) {
        setComplete(complete ? NAV_BUTTON_COMPLETE : NAV_BUTTON_INCOMPLETE);
    }

    /**
     * Used to set the complete status of the nav button <br/>
     * <br/>
     * complete = NAV_BUTTON_COMPLETE <br/>
     * need upload = NAV_BUTTON_UPLOAD <br/>
     * incomplete = NAV_BUTTON_INCOMPLETE <br/>
     *
     * @param completeStatus status of the nav button if complete, needs upload, or incomplete
     */
    public void setComplete(int completeStatus) {
        // The tag is true only for complete. A pending upload counts as not complete.
        setTag(Boolean.valueOf(completeStatus == NAV_BUTTON_COMPLETE));

        // Right-side icon: a check for complete, an upload icon for a pending upload, and an arrow
        // otherwise.
        setCompoundDrawablesWithIntrinsicBounds(leftGraphic, null, completeStatus == NAV_BUTTON_COMPLETE ? PVONavItemsUtil.getCheck() : completeStatus == NAV_BUTTON_UPLOAD ? PVONavItemsUtil.getUpload() : PVONavItemsUtil.getDirectionRight(),
                null);
    }

    public static int checkCompleteness(NavButton b, PVOInventoryData data, long inventoryID) {
        int result = NAV_BUTTON_INCOMPLETE;

        PVONavItems naviItem = b.getNavItem();
        // Items 4 and 25 take their state from the inventory data flags. All other items are
        // judged by signatures and uploads.
        switch (naviItem.getNavItemID()) {
            case 4: // inventory
                result = !data.getInventoryCompleted() ? NAV_BUTTON_INCOMPLETE : NAV_BUTTON_COMPLETE;
                break;
            case 25: // delivery
                result = !data.getDeliveryCompleted() ? NAV_BUTTON_INCOMPLETE : NAV_BUTTON_COMPLETE;
                break;
            default:
                result = determineCompleteness(naviItem, inventoryID);
        }
        return result;
    }

    private static int determineCompleteness(PVONavItems item, long inventoryID) {
        // Missing signatures win over a pending upload. A report type of -1 never shows the upload
        // state.
        if (!item.hasRequiredSignatures(inventoryID)) {
            return NAV_BUTTON_INCOMPLETE;
        } else if (item.requiresUpload(inventoryID) && item.getReportTypeId() != -1) {
            return NAV_BUTTON_UPLOAD;
        } else {
            return NAV_BUTTON_COMPLETE;
        }
    }
}
