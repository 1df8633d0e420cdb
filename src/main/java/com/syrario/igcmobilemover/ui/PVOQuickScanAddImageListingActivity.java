/*
 * Lists the items of a quick-scan session, loaded by the id array the previous screen put in the
 * intent, so the user can open the image gallery for each one. Tapping a row sets the item's tag
 * and shows a check mark. saveData copies those tags by position into the "ImageSelectedItems"
 * extra, which onCreate reads back to restore the marks. The footer button opens the exceptions
 * listing and clears that extra; back does nothing.
 */
package com.syrario.igcmobilemover.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class PVOQuickScanAddImageListingActivity extends MMBaseListActivity implements View.OnClickListener {

    private List<PVOInventoryItem> items;

    private QuickScanAdapter adapter;

    private int damagePref;

    private TextView header;
    private Button footerButton;
    private ListView listView;

    // /////////////////////
    // android life cycle //
    // /////////////////////

    private boolean buttonClick = false;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pvo_quick_scan_layout);
        this.listView = this.getListView();
        this.header = this.findViewById(R.id.pvoQuickScanTextViewHeader);
        this.footerButton = this.findViewById(R.id.pvoQuickScanButtonFooter);
        this.footerButton.setText("Continue");
        this.header.setText("Add Images");

        this.footerButton.setOnClickListener(this);

        this.items = new ArrayList<PVOInventoryItem>();
        this.adapter = new QuickScanAdapter(this, this.items);

        this.setListAdapter(this.adapter);

        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        this.damagePref = settings.getDamagePreference();
        long[] pvoIDItems = settings.getPVOItemIdArray();

        int index = 0;
        // Selection flags match the id array by index. A missing or shorter array leaves the
        // remaining items untagged.
        boolean[] checkedId = this.getIntent().getBooleanArrayExtra("ImageSelectedItems");

        for (long pvoItemId : pvoIDItems) {
            // One database lookup per id, in array order, so rows keep the order of the id array.
            PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItem(pvoItemId);
            if (checkedId != null) {
                if ((checkedId.length > index) && (checkedId[index])) {
                    item.setTag(true);
                }
            }
            this.items.add(item);
            ++index;
        }
    }

    @Override
    protected void bindView() {
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The check mark is set directly on the row view. saveData reads the item tag, not this
        // view.
        ImageView check = v.findViewById(R.id.pvoExceptionsListingListItemCheckMark);
        check.setVisibility(ImageView.VISIBLE);
        PVOInventoryItem pvoItem = (PVOInventoryItem) this.adapter.getItem(position);
        pvoItem.setTag(true);

        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        this.startActivity(new Intent(this, ImageGalleryActivity.class).putExtra("CustomerId", settings.getCustomerID()).putExtra("id", pvoItem.getPVOItemID())
                .putExtra("ImageType", ImageType.ITEM));

    }

    private void launchExceptions(boolean isWheel) {
        Intent intent = this.getIntent();
        PVOBundleSettings settings = new PVOBundleSettings(intent);
        // Opens the wheel or the button exceptions screen with a copy of the extras. Quick scan
        // mode is turned on, rider and destination damage are turned off, and the next-item
        // control is hidden.
        this.startActivity(new PVOBundleSettings(new Intent(this, isWheel ? PVOExceptionsWheelActivity.class : PVOExceptionsButtonActivity.class).putExtras(this
                .getIntent().getExtras())).setCustomerID(settings.getCustomerID()).setQuickScanMode(true).setIsRiderDamage(false).setIsDestinationDamage(false)
                .setHideNextItem(true).getIntent());
    }

    @Override
    public void onBackPressed() {
        // going back to the previous page is disabled here
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pvoQuickScanButtonFooter) {
            this.startActivity(new Intent(this, PVOExceptionsListingActivity.class).putExtras(this.getIntent().getExtras()));
            // putExtras has already copied the extras into the new intent, so the exceptions
            // listing still gets the selection. Only this intent loses it.
            this.getIntent().removeExtra("ImageSelectedItems");
            // Makes saveData skip storing the selection once the user leaves through the footer.
            this.buttonClick = true;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.buttonClick = false;
    }

    @Override
    protected boolean saveData() {
        boolean[] state = null;
        // Each flag is true only when the item's tag is a Boolean true. For example, tags true,
        // null and true give {true, false, true}; an empty list stores nothing.
        if (this.buttonClick == false) {// not leaving through the footer button
            if ((this.items != null) && (this.items.size() > 0)) {
                state = new boolean[this.items.size()];
                int index = 0;
                for (PVOInventoryItem item : this.items) {
                    state[index++] = ((item.getTag() != null) && Boolean.class.isInstance(item.getTag()) && ((Boolean) item.getTag()) == true);
                }
                this.getIntent().putExtra("ImageSelectedItems", state);
            }

        }
        return false;
    }
}
