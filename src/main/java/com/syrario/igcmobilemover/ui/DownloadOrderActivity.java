/*
 * Lets the user fetch one order from the server by entering its number. The user picks the request
 * type from a dialog, which decides whether the interstate or the local order field is shown. The
 * agency code field is shown only for packers when the app enables it, and the brand spinner only
 * in the SIRVA flavor. A download click validates the fields and, for interstate orders, asks for
 * confirmation. checkMerge then asks whether to merge into or replace an existing local record
 * before starting CustomerDownloadAsyncTask, whose listener reports the result and closes the
 * screen on success. requestType survives activity recreation through the saved instance state.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerDownloadAsyncTask;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.VanLine;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

import java.util.List;

/**
 * UI to show users a way to manually pull a particular order down.
 */
public class DownloadOrderActivity extends MMBaseActivity {


    private EditText tboxOrderNumber;
    private EditText tboxLocalOrderNumber;
    private EditText tboxHaulingAgentCode;
    private Button cmdRequestType;
    private LinearLayout brandLayout;
    /**
     * Stays 0 until the user picks a spinner item; only a value above 0 makes the download pass a
     * brand to the task.
     */
    private int qpdBrand;

    private final String REQUEST_TYPE = "Request_Type";

    /**
     * enums for request type
     */
    private final int INTERSTATE = 0;
    /**
     * These values equal the item indexes of the request type dialog ("Interstate" at 0, "Local"
     * at 1), so the dialog's index can be stored directly.
     */
    private final int LOCAL = 1;

    /**
     * Defaults to 0, so a fresh screen starts as an interstate request.
     */
    private int requestType;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_order_layout);

        setupUI();
    }

    private void setupUI() {
        tboxOrderNumber = findViewById(R.id.downloadOrderOrderNumberField);
        tboxLocalOrderNumber = findViewById(R.id.downloadOrderLocalOrderNumberField);
        tboxHaulingAgentCode = findViewById(R.id.downloadOrderAgencyCodeField);
        cmdRequestType = findViewById(R.id.downloadOrderTypeButton);
        brandLayout = findViewById(R.id.dol_sirvaBrandLL);

        Spinner brandSpinner = findViewById(R.id.dol_brand_selector);
        if (null != brandSpinner) {
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // ignore call during adapter creation
                    if (null == view) {
                        return;
                    }
                    // save the selected brand
                    List<Integer> brandArray = VanLine.getQPDBrands();
                    // The spinner position is used directly as an index into this list, so the
                    // spinner's entries must be in the same order as VanLine.getQPDBrands().
                    qpdBrand = brandArray.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // NOP
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the chosen request type so a recreated activity (e.g. after rotation) shows the
        // same fields.
        outState.putInt(REQUEST_TYPE, requestType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key falls back to 0, which is an interstate request.
        requestType = savedInstanceState.getInt(REQUEST_TYPE, 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sets the request type UI to show the proper one based on what the
     * requestType variable is set to.
     */
    void setupViewForType() {
        // Exactly one order field is visible for either type; e.g. requestType 1 shows the local
        // field and hides the interstate field.
        int localVisibility = requestType == LOCAL ? View.VISIBLE : View.GONE;
        int otherVisibility = requestType == INTERSTATE ? View.VISIBLE : View.GONE;
        int sirvaVisibility = AppFunctionality.isSirvaFlavor() ? View.VISIBLE : View.GONE;

        PVODriver driver = BusinessRulesPVO.getPVODriver();
        // The agency code field needs the feature enabled, a driver record present and the driver
        // type set to packer; if any of these fails it is hidden.
        if (AppFunctionality.showAgencyCodeOnDownload()
                && null != driver
                && driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
            tboxHaulingAgentCode.setVisibility(View.VISIBLE);
        } else {
            tboxHaulingAgentCode.setVisibility(View.GONE);
        }

        if (requestType == LOCAL) {
            cmdRequestType.setText("Request Type: Local");
        } else {
            cmdRequestType.setText("Request Type: Interstate");
        }

        tboxOrderNumber.setVisibility(otherVisibility);
        tboxLocalOrderNumber.setVisibility(localVisibility);
        brandLayout.setVisibility(sirvaVisibility);
    }

    @Override
    protected void bindView() {
        // Load the app standard title
        AppFunctionality.setTitleForDriverOrPacker(this, getTitle());

        PVODriver driver = BusinessRulesPVO.getPVODriver();
        // The dialog does not block, so the call after this block runs at once with the unset
        // type, and each button calls setupViewForType again after saving so the agency code field
        // matches the chosen type.
        if (driver.getDriverType() == PVODriver.DRIVER_TYPE_NONE) {
            if (!AppFunctionality.disablePackerInventory()) {
                new AlertDialog.Builder(this).setTitle("Driver Type").setMessage("Please select your driver type.  This setting can be adjusted from the Driver screen in the future.")
                        .setPositiveButton("Driver", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PVODriver pvoDriverInternal = BusinessRulesPVO.getPVODriver();
                                pvoDriverInternal.setDriverType(1);
                                pvoDriverInternal.save();
                                setupViewForType();
                            }
                        })
                        .setNegativeButton("Packer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PVODriver pvoDriverInternal = BusinessRulesPVO.getPVODriver();
                                pvoDriverInternal.setDriverType(2);
                                pvoDriverInternal.save();
                                setupViewForType();
                            }
                        }).show();
            } else {
                // When packer inventory is disabled, the type is set to 1 without asking.
                driver.setDriverType(1);
                driver.save();
                setupViewForType();
            }
        }
        setupViewForType();
    }

    /**
     * Use a popup alert to give the user an option to choose
     * which request type they would like.
     *
     * @param view
     */
    public void requestTypeButtonClick(View view) {
        // which is the tapped item's index, 0 or 1, matching INTERSTATE and LOCAL.
        new AlertDialog.Builder(this).setItems(new String[]{"Interstate", "Local"}, (dialog, which) -> {
            requestType = which;
            setupViewForType();
        }).show();
    }

    private void checkMerge() {
        // The order number comes from whichever field the current request type shows; the hidden
        // field's text is ignored.
        String orderNumber = "";
        if (requestType == INTERSTATE) {
            orderNumber = tboxOrderNumber.getText().toString();
        } else {
            orderNumber = tboxLocalOrderNumber.getText().toString();
        }

        // The user is asked to merge or create a new record only if a customer with this order
        // number already exists in the survey database; otherwise the download starts at once as a
        // new record.
        if (BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), orderNumber) != null) {
            // Final copy so the dialog's anonymous listeners can use the number.
            final String orderNum = orderNumber;
            new AlertDialog.Builder(this).setTitle("Merge?")
                    .setMessage("A record with this order number already exists on this device. " +
                            "If an order is found, would you like to Merge the data from the server into your existing record, or create a new record?")
                    .setPositiveButton("Merge", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The agency code text is sent as entered, even when its field is
                            // hidden.
                            launchCustomerDownloadAsyncTask(orderNum, tboxHaulingAgentCode.getText().toString(), (short) requestType, true);
                        }
                    })
                    .setNegativeButton("Create New", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            launchCustomerDownloadAsyncTask(orderNum, tboxHaulingAgentCode.getText().toString(), (short) requestType, false);
                        }
                    }).show();
        } else {
            launchCustomerDownloadAsyncTask(orderNumber, tboxHaulingAgentCode.getText().toString(), (short) requestType, false);
        }
    }

    private void launchCustomerDownloadAsyncTask(String orderNumber, String sirvaAgentCode, short requestType, boolean merge) {
        CustomerDownloadAsyncTask customerDownloadAsyncTask;
        // With no brand chosen (qpdBrand still 0), the constructor without a brand argument is
        // used.
        if (qpdBrand > 0) {
            customerDownloadAsyncTask = new CustomerDownloadAsyncTask(DownloadOrderActivity.this, customerDownloadListener, orderNumber,
                    requestType, sirvaAgentCode, qpdBrand, merge);
        } else {
            customerDownloadAsyncTask = new CustomerDownloadAsyncTask(DownloadOrderActivity.this, customerDownloadListener, orderNumber,
                    requestType, sirvaAgentCode, merge);
        }
        // The download runs in the background, and its outcome arrives later through
        // customerDownloadListener.
        customerDownloadAsyncTask.execute();
    }

    public void downloadButtonClick(View view) {
        PVODriver driver = BusinessRulesPVO.getPVODriver();
        // The checks run in order and the first failure sets an error on its field and stops. For
        // example, an interstate order "12345" in the SIRVA flavor passes the empty checks but
        // fails the 12 character length check, which counts characters and not digits.
        if (requestType == LOCAL && tboxLocalOrderNumber.getText().toString().length() == 0) {
            tboxLocalOrderNumber.setError("You must have an order number entered to continue.");
        } else if (requestType == INTERSTATE && tboxOrderNumber.getText().toString().length() == 0) {
            tboxOrderNumber.setError("You must have an order number entered to continue.");
        } else if (AppFunctionality.showAgencyCodeOnDownload() && driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER && tboxHaulingAgentCode.getText().toString().isEmpty()) {
            tboxHaulingAgentCode.setError("You must have a hauling agent entered to continue.");
        } else if (requestType == INTERSTATE && AppFunctionality.isSirvaFlavor() && tboxOrderNumber.getText().toString().length() < 12) {
            tboxOrderNumber.setError("The complete 12 digit registration order number is required");
        } else if (requestType == LOCAL) {
            checkMerge(); // Skip confirming order number if LOCAL
        } else {
            // Only interstate orders are confirmed; Continue goes on to the merge check, and
            // Cancel has no listener, so it only closes the dialog.
            new AlertDialog.Builder(this).setTitle("Please Confirm").setMessage("You are attempting to download order number: " + tboxOrderNumber.getText().toString()).
                    setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkMerge();
                        }
                    }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Called when the download task finishes; success and failure each show a dialog.
     */
    private CustomerDownloadAsyncTask.CustomerDownloadFinishedListener customerDownloadListener = new CustomerDownloadAsyncTask.CustomerDownloadFinishedListener() {
        @Override
        public void onCustomerDownloadFinished(boolean success, String message) {
            // After a successful download, OK closes this activity, while a failure shows the
            // task's message and leaves the screen open so the user can retry.
            if (success) {
                new AlertDialog.Builder(DownloadOrderActivity.this).setTitle("Success!").setMessage("Data downloaded.").
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Go back to the previous screen.
                                finish();
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(DownloadOrderActivity.this).setTitle("Download Failed").setMessage(message).setPositiveButton("OK", null).show();
            }
        }
    };

    /**
     * This screen keeps its state in its views and fields, so there is nothing to load here.
     */
    @Override
    protected void getData() {

    }

    /**
     * Returns false because this screen has nothing to save.
     */
    @Override
    protected boolean saveData() {
        return false;
    }
}
