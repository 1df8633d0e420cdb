/*
 * Lists a customer's bulky inventory items and lets the user enter signatures for each one.
 * getData loads the items into bulkyInventoryItems, and bindView wraps that same list in an
 * adapter whose rows show the type description, the formatted details and a completion image.
 * Tapping a row stores the item and its ID in fields, then pickSignature offers the signature
 * types for it. IDs 251 and 252 go through a printed-name dialog first; any other ID opens
 * SignatureActivity directly with no printed name. Both paths use request code 300 with the tapped
 * item's ID as the signature reference, and the Done or home menu item finishes with RESULT_OK.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureNameDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureTypesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PVOBulkyInventorySignActivity extends MMBaseActivity {
    public static final int AUTO_HDC_INITIALS = 1;
    public static final int BULKY_SIGNATURE = 0;
    public static final int PVO_BULKY_SIGNATURE_ACTIVITY_FOR_RESULT = 2001;

    /**
     * Bound in bindView; the empty view shown when the list has no rows is attached to it there.
     */
    private ListView lv;

    /**
     * Filled by getData, so getData must run before bindView, which hands this exact list to the
     * adapter.
     */
    private List<PVOBulkyInventoryItem> bulkyInventoryItems;
    private PVONavItems pvoNavItem;
    private long customerID;
    private boolean isOrigin;
    /**
     * Set on each row tap and read later by the dialogs, so both always refer to the most recently
     * tapped row.
     */
    private PVOBulkyInventoryItem bulkyItem;
    private long pvoBulkyItemID;
    private ArrayAdapter<PVOBulkyInventoryItem> arrayAdapter;
    /**
     * Kept in the same order as the dialog entries, so the index the dialog reports maps straight
     * back to a signature ID.
     */
    private List<Integer> sigIDs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null state is swapped for an empty Bundle, so super.onCreate always receives a
        // non-null Bundle.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_inventory_vehicle_list);
        // Customer ID, nav item and origin flag come from the launching intent; every later lookup
        // in this screen uses them.
        PVOBundleSettings bundle = new PVOBundleSettings(this.getIntent());
        this.customerID = bundle.getCustomerID();
        this.pvoNavItem = bundle.getPVONavItem();
        this.isOrigin = bundle.getIsOrigin();
    }

    @Override
    protected boolean saveData() {
        return false;
    }

    @Override
    protected void getData() {
        bulkyInventoryItems = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(
                MMDatabaseHelper.getSurveyDb(), customerID);
    }

    @Override
    protected void bindView() {
        lv = findViewById(android.R.id.list);
        final TextView emptyView = findViewById(android.R.id.empty);
        emptyView
                .setText("To add a bulky item, tap the plus button at the top right of the screen.");
        lv.setEmptyView(emptyView);
        // The adapter holds the same list object as bulkyInventoryItems, so the tap handler can
        // index that list with the adapter position.
        arrayAdapter = new ArrayAdapter<PVOBulkyInventoryItem>(this, R.layout.pvo_simple_checklist_item, bulkyInventoryItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                // Recycled rows are reused as they are; a layout is inflated only when there is no
                // convertView.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.pvo_simple_list_layout_item_with_drawableright, null);
                }

                PVOBulkyInventoryItem record = getItem(position);
                // The tag carries the row's item so code holding only the View can reach its
                // record.
                rowView.setTag(record);

                TextView txt = rowView.findViewById(R.id.text1);
                String description = BusinessRulesPVO.getPVOBulkyTypeDescription(record.getPvoBulkyItemTypeID());
                txt.setText(description);

                txt = (TextView) rowView
                        .findViewById(R.id.text2);

                // Passes 0 as the second argument, where the summary screen passes the nav item
                // ID.
                String details = record.getFormattedDetails(
                        MMDatabaseHelper.getSurveyDb(), 0);
                txt.setText(details);

                // A database check runs every time a row is drawn; the image is shown only when
                // the item has every required signature.
                boolean hasAllSigs = PVOSignatureDao.bulkyHasAllSigs(pvoNavItem,
                        customerID, record);
                ImageView imgView = rowView.findViewById(R.id.loadComplete);
                if (!hasAllSigs)
                    imgView.setVisibility(View.GONE);
                else
                    imgView.setVisibility(View.VISIBLE);

                return rowView;

            }


        };
        lv.setAdapter(arrayAdapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position i indexes bulkyInventoryItems directly, which works because the adapter
                // was built on that list.
                bulkyItem = bulkyInventoryItems.get(i);
                pvoBulkyItemID = bulkyItem.getPvoBulkyItemID();
                pickSignature();
            }
        });
    }

    private void captureBulkySignature() {

        // The title is first name, a space and last name, trimmed, so a blank part leaves no stray
        // space: "Ann" and "" give "Ann".
        Customer customer = BusinessRules.getCustomer(
                MMDatabaseHelper.getSurveyDb(), customerID);
        String barTitle = customer.getFirstName();
        barTitle += " " + customer.getLastName();
        barTitle = barTitle.trim();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(barTitle);

        LayoutInflater inflater = (LayoutInflater) PVOBulkyInventorySignActivity.this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = null;


        layout = inflater.inflate(R.layout.single_field_input_layout, null);

        final EditText input = layout.findViewById(R.id.input);
        input.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        //Get the right signature id and see if we have a default printed name
        int signatureId = (isOrigin ? 251 : 252);
        // Looks up an existing signature for this ID, customer and item; if one exists, its stored
        // name prefills the field, otherwise the field starts empty.
        PVOSignatures sigRecord = PVOSignatureDao.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) signatureId, customerID, pvoBulkyItemID);
        String printed = "";
        if (sigRecord != null) {
            printed = PVOSignatureNameDao.getPVOSignatureName(MMDatabaseHelper.getSurveyDb(), sigRecord.getPvoSignatureId());
        }
        input.setText(printed);


        builder.setView(layout);

        builder.setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty entry is still passed on; startSignatureActivity then switches
                        // the signature ID to 347.
                        String printedName = input.getText().toString();
                        if (printedName == null || printedName.length() < 0) {
                            return;
                        }
                        startSignatureActivity(printedName);
                    }
                });

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }

    /**
     * Null or empty names start signature 347 instead of 251/252. Picks other than 251/252 are
     * started directly with their own ID in pickSignature.
     */
    private void startSignatureActivity(String printedName) {
        int signatureId = (isOrigin ? 251 : 252);
        //If we got an empty name then its not a name at all!
        if (printedName == null || printedName.length() == 0) {
            signatureId = 347;
        }
        Intent result = new Intent(this, SignatureActivity.class);
        PVOBundleSettings bundle = new PVOBundleSettings(result);
        // The item ID becomes the signature reference, and the ID is narrowed to short for the
        // bundle.
        bundle.setCustomerID(customerID).setSignatureReferenceID(pvoBulkyItemID).setSignatureId((short) signatureId).setPrintedName(printedName);
        result = bundle.getIntent();

        // Uses the same request code as the direct picks in pickSignature.
        startActivityForResult(result, 300);
    }


    private void pickSignature() {

        // The signature list depends on both the nav item and the tapped item, so it is rebuilt on
        // every tap.
        sigIDs = BusinessRulesPVO.getAllBulkySignatures(pvoNavItem, bulkyItem);

        List<String> sigs = new ArrayList<String>();
        for (Integer sigID : sigIDs) {
            // Each description is added in sigIDs order, keeping dialog index i paired with
            // sigIDs.get(i).
            sigs.add(PVOSignatureTypesDao.getPVOSignatureDescription(sigID));
        }


        new AlertDialog.Builder(this)
                .setTitle("Please select which signature to enter")
                .setItems(sigs.toArray(new String[sigs.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        short sigID = sigIDs.get(index).shortValue();
                        //bulky signatures ask for a printed name first
                        if (sigID == 251 || sigID == 252) {
                            captureBulkySignature();
                        } else {
                            PVOBundleSettings bundle = new PVOBundleSettings(new Intent(PVOBulkyInventorySignActivity.this, SignatureActivity.class));
                            // Other signature types carry no printed name, so null is sent.
                            bundle.setCustomerID(customerID).setSignatureReferenceID(pvoBulkyItemID).setSignatureId(sigID).setPrintedName(null);
                            startActivityForResult(bundle.getIntent(), 300);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pvo_bulky_signature_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and Done share one branch, so leaving by the back arrow also reports RESULT_OK.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.PVOBulkySignatureDone: {
                setResult(RESULT_OK);

                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binder for an MMArrayAdapter that fills text1, text2 and loadComplete the same way as the
     * adapter's getView above.
     */
    private MMArrayAdapter.ViewBinder<PVOBulkyInventoryItem> getNewArrayAdapterViewBinder() {
        return new MMArrayAdapter.ViewBinder<PVOBulkyInventoryItem>() {
            @Override
            public boolean setViewValue(View view, PVOBulkyInventoryItem pvoItem, Method binder) {

                if (view.getId() == R.id.text1) {


                    String description = BusinessRulesPVO.getPVOBulkyTypeDescription(pvoItem.getPvoBulkyItemTypeID());
                    ((TextView) view).setText(description);
                } else if (view.getId() == R.id.text2) {
                    String details = pvoItem.getFormattedDetails(
                            MMDatabaseHelper.getSurveyDb(), 0);
                    ((TextView) view).setText(details);
                } else if (view.getId() == R.id.loadComplete) {
                    boolean hasAllSigs = PVOSignatureDao.bulkyHasAllSigs(pvoNavItem,
                            customerID, pvoItem);
                    if (!hasAllSigs) {
                        ((ImageView) view).setVisibility(View.GONE);

                    } else {
                        ((ImageView) view).setVisibility(View.VISIBLE);

                    }
                }


                // Returns true for every view, including ids it does not match.
                return true;
            }
        };

    }
}
