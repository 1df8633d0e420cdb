/*
 * Lets the user view and change the CRM username, password and environment stored on the driver
 * record. getData reads them from BusinessRulesPVO.getPVODriver, and bindView puts them into the
 * text fields and the environment button. The button opens a list dialog whose choice updates
 * selectedEnvironment and the button label. saveData writes the current text and choice through
 * PVODriverDao.saveCRMSettings, and the typed values and choice are also kept in instance state.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODriverDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

public class EnterCredentialsActivity extends MMBaseActivity implements View.OnClickListener {
    private EditText etReloCRMUsername;
    private EditText etReloCRMPassword;

    private String strReloCRMUsername;
    private String strReloCRMPassword;

    private Button btnSelectEnvironment;

    /**
     * selectedEnvironment is an index into this array for both the button label and the saved
     * setting, so it must be 0, 1 or 2.
     */
    private final String[] environmentOptions = {"Dev", "QA", "Prod"};
    private int selectedEnvironment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_credentials_layout);

        setTitle(BusinessRules.getCRMInstanceName() + " Settings");

        // The fields must be found here because bindView, onSaveInstanceState and
        // onRestoreInstanceState all use them.
        getControls();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The typed text is saved rather than the loaded values, so unsaved edits survive
        // recreation.
        outState.putString("username", etReloCRMUsername.getText().toString());
        outState.putString("password", etReloCRMPassword.getText().toString());
        outState.putInt("environment", selectedEnvironment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        String userName = savedInstanceState.getString("username");
        if (userName != null) etReloCRMUsername.setText(userName);

        String password = savedInstanceState.getString("password");
        if (password != null) etReloCRMPassword.setText(password);

        int env = savedInstanceState.getInt("environment");
        if (password != null) selectedEnvironment = env;

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void getData() {
        PVODriver driver = BusinessRulesPVO.getPVODriver();
        strReloCRMUsername = driver.getCrmUsername();
        strReloCRMPassword = driver.getCrmPassword();
        // This stored value is later used as an array index in bindView.
        selectedEnvironment = driver.getCrmEnvironment();
    }

    @Override
    protected void bindView() {
        etReloCRMUsername.setText(strReloCRMUsername);
        etReloCRMPassword.setText(strReloCRMPassword);
        // Example: selectedEnvironment 2 shows "Environment: Prod".
        btnSelectEnvironment.setText(String.format("Environment: %s", environmentOptions[selectedEnvironment]));
        btnSelectEnvironment.setOnClickListener(this);
    }

    @Override
    protected boolean saveData() {
        strReloCRMUsername = etReloCRMUsername.getText().toString();
        strReloCRMPassword = etReloCRMPassword.getText().toString();
        // Persists the current field text and environment choice to the survey database and always
        // reports success.
        PVODriverDao.saveCRMSettings(MMDatabaseHelper.getSurveyDb(), strReloCRMUsername, strReloCRMPassword, selectedEnvironment);

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enterCredentialsChooseEnvironment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose Environment")
                    .setItems(environmentOptions,
                            (dialog, which) -> {
                                selectedEnvironment = which;
                                btnSelectEnvironment.setText(String.format("Environment: %s", environmentOptions[selectedEnvironment]));
                            })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Use this method to assign controls to their respective variables
     */
    protected void getControls() {
        etReloCRMUsername = findViewById(R.id.enterCredentialsReloUsername);
        etReloCRMPassword = findViewById(R.id.enterCredentialsReloPassword);
        btnSelectEnvironment = findViewById(R.id.enterCredentialsChooseEnvironment);
    }
}
