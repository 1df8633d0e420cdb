/*
 * Edits the automatic backup schedule: whether backups run, whether images are included, how many
 * backups to keep and how often they run. getData loads the schedule, and bindView sets up the
 * pickers and fills the controls from it. The frequency is stored in milliseconds but shown as a
 * count from 1 to 59 plus a unit picked by index. setIntervalFrequency and saveData convert
 * between the two through getIntervalMultiplier, which gives the seconds in one unit.
 */
package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.survey.AutoBackupSchedule;

public class AutoBackupScheduleActivity extends MMBaseActivity{

    private AutoBackupSchedule autoBackupSchedule;
    private CompoundButton enableBackupsButton;
    private CompoundButton enableIncludeImages;
    private EditText backupsToRetain;
    private NumberPicker unitPicker;
    private NumberPicker numberPicker;
    private LinearLayout autoBackupChooserLayout;

    private LinearLayout autoBackupLayout;
    private LinearLayout enableBackupsLayout;
    private LinearLayout enableIncludeImagesLayout;
    /**
     * When false, saveData writes nothing and returns false.
     */
    private boolean saveData = true;

    /**
     * Unit picker indexes; getIntervalMultiplier maps each to its length in seconds.
     */
    private static final int INTERVAL_UNIT_MINUTES = 0;
    private static final int INTERVAL_UNIT_HOURS   = 1;
    private static final int INTERVAL_UNIT_DAYS    = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.automatic_backup_settings_layout);
        setupControls();
    }

    private void setupControls() {
        enableBackupsButton = findViewById(R.id.enableAutoBackup);
        enableIncludeImages = findViewById(R.id.enableIncludeImages);
        backupsToRetain = findViewById(R.id.etBackupsToRetain);
        unitPicker = findViewById(R.id.autoBackupTimeUnits);
        numberPicker = findViewById(R.id.npAutoBackupTime);
        autoBackupChooserLayout = findViewById(R.id.autoBackupChooserLayout);
        autoBackupLayout = findViewById(R.id.autoBackupLayout);
        enableBackupsLayout = findViewById(R.id.enableAutoBackupLayout);
        enableIncludeImagesLayout = findViewById(R.id.enableIncludeImagesLayout);
    }

    @Override
    protected void bindView()
    {
        unitPicker.setDisplayedValues(getResources().getStringArray(R.array.autoBackupTime));
        unitPicker.setWrapSelectorWheel(false);
        unitPicker.setMinValue(0);
        // The picker's index range matches the entries in the unit array.
        unitPicker.setMaxValue(getResources().getStringArray(R.array.autoBackupTime).length - 1);

        numberPicker.setMinValue(1);
        // Each unit shows a count from 1 to 59, the same limit setIntervalFrequency checks.
        numberPicker.setMaxValue(59);

        enableBackupsButton.setChecked(autoBackupSchedule.getEnableBackup());
        enableIncludeImages.setChecked(autoBackupSchedule.getIncludeImages());

        // INVISIBLE hides the chooser but keeps its space in the layout.
        autoBackupChooserLayout.setVisibility(!enableBackupsButton.isChecked() ? View.INVISIBLE : View.VISIBLE);
        enableBackupsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    autoBackupChooserLayout.setVisibility(View.VISIBLE);
                else
                    autoBackupChooserLayout.setVisibility(View.INVISIBLE);
            }
        });
        backupsToRetain.setText(String.valueOf(autoBackupSchedule.getNumBackupsToRetain()));
        setIntervalFrequency();
    }


    /*
        Takes the backupFrequency, which is in millis, and picks the
        smallest unit whose range holds it, then sets the numberPicker
        to the frequency expressed in that unit.
     */
    public void setIntervalFrequency()
    {

        // For example 7,200,000 ms gives 7200 s.
        long backupFrequencyInSeconds = autoBackupSchedule.getBackupFrequency()/1000;
        for (int i = 0; i < 3; i++)
        {
            int intervalMultiplier = getIntervalMultiplier(i);
            // With 7200 s, minutes allow up to 3540 s and fail, hours allow up to 212400 s and
            // match, so the picker shows 2 hours. Division truncates: 5400 s shows as 1 hour. If
            // the value is over 59 days no unit matches and both pickers keep their current
            // values.
            if (backupFrequencyInSeconds <= 59 * intervalMultiplier)
            {
                numberPicker.setValue((int) (backupFrequencyInSeconds / intervalMultiplier));
                unitPicker.setValue(i);
                break;
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void getData()
    {
        autoBackupSchedule = BusinessRules.getAutoBackupSchedule(this);

    }

    @Override
    protected boolean saveData() {

        if(saveData) {
            try {
                autoBackupSchedule.setEnableBackup(enableBackupsButton.isChecked());
                // A blank or non-numeric retain count throws here. That skips the image flag and
                // the frequency, and the schedule is not saved.
                autoBackupSchedule.setNumBackupsToRetain(Integer.parseInt(backupsToRetain.getText().toString()));
                autoBackupSchedule.setIncludeImages(enableIncludeImages.isChecked());
                //frequency is in milliseconds, so multiply the selected value by 1000
                // this gets the selected unit, and multiplies by the selected value
                // multiply all by 1000 to get milliseconds
                long selectedFrequency = (getIntervalMultiplier(unitPicker.getValue()) * (long) numberPicker.getValue()) * 1000L;
                autoBackupSchedule.setBackupFrequency(selectedFrequency);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
            // Reached only if every field was set without an exception.
            BusinessRules.saveAutoBackupSchedule(MMDatabaseHelper.getSurveyDb(), autoBackupSchedule);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the seconds in one unit for a picker index: 60 for minutes, 3600 for hours, 86400
     * for days. Any other index gives 1, which counts in seconds.
     */
    public int getIntervalMultiplier(int number)
    {
        switch (number)
        {
            case INTERVAL_UNIT_MINUTES:
                return 60;
            case INTERVAL_UNIT_DAYS:
                return 60 * 60 * 24;
            case INTERVAL_UNIT_HOURS:
                return 60 * 60;
            default:
                return 1;
        }
    }

}
