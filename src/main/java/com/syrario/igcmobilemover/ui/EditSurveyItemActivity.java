/*
 * Screen for editing one surveyed item's counts, weight, cube, comment and, for crates, its
 * dimensions. onCreate reads the ids from the launching intent and finds the fields that are
 * always present. getData loads or creates the SurveyedItem, and bindView shows only the rows that
 * fit its kind (packing rows for carton CP or crate, dimension rows for crate) and fills them. A
 * shared TextWatcher runs validateData on each edit, which keeps packing within shipping and
 * unpacking within packing and refreshes the crate cube label. saveData copies changed field
 * values onto the loaded item, marks it dirty and writes it to the survey database, while
 * onBackPressed shows an error and stays put while the counts are out of order.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;

import java.util.Objects;
import com.syrario.igcmobilemover.datamodel.CommonNoteType;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.MMApplication;

public class EditSurveyItemActivity extends MMBaseActivity {
    /**
     * The item being edited; saveData writes field changes into this same object, so it holds both
     * the loaded state and the value that gets saved.
     */
    private SurveyedItem surveyedItem;
    private EditText edtShipping;
    private EditText edtNotShipping;
    private EditText edtPacking;
    private EditText edtUnpacking;
    private EditText edtWeight;
    private EditText edtCube;
    private EditText edtLength;
    private EditText edtWidth;
    private EditText edtHeight;
    private TextView lblCube;
    private EditText edtComments;
    private long customerId;
    private long cubeSheetId;
    private long roomId;
    private long surveyedItemId;
    private long itemId;
    private String roomName;
    private String itemName;
    /**
     * Inches added to each crate dimension before the volume is computed; it stays 0 unless
     * bindView finds a crate, where it becomes 4.
     */
    private int inchesAdd;
    /**
     * Lower bound applied to the crate cube before it is rounded up in calculateCube.
     */
    private double minCubeValue;

    /**
     * File path of a pending item image, kept in instance state and consumed by request code 0 in
     * onActivityResult.
     */
    private String picture;

    /**
     * One watcher is shared by the shipping, packing, unpacking and crate dimension fields;
     * validateData removes it from a field before setting that field's text and adds it back, so
     * its own changes do not re-enter validateData.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher does not say which field changed; validateData uses focus to tell.
            validateData();
        }
    };

    /**
     * Appends a chosen common note on a new line after the existing comment and saves at once
     * rather than waiting for the next save.
     */
    private void addTextToNoteField(String text) {
        edtComments.setText(edtComments.getText() + "\n" + text);
        saveData();
    }

    @Override
    protected void bindView() {
        // Packing and unpacking rows apply only to carton CP items and crates; for any other item
        // edtPacking stays null, which validateData and onBackPressed use to skip the count
        // checks.
        findViewById(R.id.EditSurveyItemPackingRow).setVisibility((surveyedItem.isCartonCP() || surveyedItem.isCrate()) ? View.VISIBLE
                : View.GONE);
        findViewById(R.id.EditSurveyItemUnpackingRow).setVisibility((surveyedItem.isCartonCP() || surveyedItem.isCrate()) ? View.VISIBLE
                : View.GONE);

        // Dimension rows are shown only for crates, whose cube is derived from them rather than
        // typed.
        findViewById(R.id.EditSurveyItemLengthRow).setVisibility((surveyedItem.isCrate()) ? View.VISIBLE
                : View.GONE);
        findViewById(R.id.EditSurveyItemWidthRow).setVisibility((surveyedItem.isCrate()) ? View.VISIBLE
                : View.GONE);
        findViewById(R.id.EditSurveyItemHeightRow).setVisibility((surveyedItem.isCrate()) ? View.VISIBLE
                : View.GONE);

        if (surveyedItem.isCartonCP() || surveyedItem.isCrate()) {
            edtPacking = findViewById(R.id.EditSurveyItemPacking);
            edtUnpacking = findViewById(R.id.EditSurveyItemUnpacking);

            // Listeners are attached before the values below are set, so the setText calls at the
            // end of this method already run validateData.
            edtPacking.addTextChangedListener(textWatcher);
            edtUnpacking.addTextChangedListener(textWatcher);
        }
        if (surveyedItem.isCrate()) {
            // For a crate the typed cube field is hidden and lblCube shows the value from
            // calculateCube instead; edtCube must already have been found in onCreate.
            edtCube.setVisibility(View.GONE);

            // inchesAdd must be set before calculateCube runs a few lines below.
            inchesAdd = 4;
            edtLength = findViewById(R.id.EditSurveyItemLength);
            edtWidth = findViewById(R.id.EditSurveyItemWidth);
            edtHeight = findViewById(R.id.EditSurveyItemHeight);
            lblCube = findViewById(R.id.EditSurveyItemCubeTextView);

            lblCube.setVisibility(View.VISIBLE);
            edtLength.addTextChangedListener(textWatcher);
            edtWidth.addTextChangedListener(textWatcher);
            edtHeight.addTextChangedListener(textWatcher);
            // The dimension fields are still empty here, so this first value comes from zero
            // dimensions plus padding; the setText calls below fire the watcher, and validateData
            // recomputes the label.
            lblCube.setText(Double.toString(calculateCube()));
        }

        edtShipping.setText(Integer.toString(surveyedItem.getShipping()));
        edtNotShipping.setText(Integer.toString(surveyedItem.getNotShipping()));
        // A null weight override leaves the field empty, which saveData reads back as null.
        if (surveyedItem.getWeightOverride() != null) {
            edtWeight.setText(surveyedItem.getWeightOverride().toString());
        }
        // Without an override the field shows the item's base cube, so the user edits from that
        // value.
        if (surveyedItem.getCubeOverride() == null) {
            edtCube.setText(Double.toString(surveyedItem.getCube()));
        } else {
            edtCube.setText(surveyedItem.getCubeOverride().toString());
        }
        edtComments.setText(surveyedItem.getComment());
        if (surveyedItem.isCartonCP() || surveyedItem.isCrate()) {
            edtPacking.setText(Integer.toString(surveyedItem.getPacking()));
            edtUnpacking.setText(Integer.toString(surveyedItem.getUnpacking()));
        }
        if (surveyedItem.isCrate()) {
            if (surveyedItem.getLength() != null) {
                edtLength.setText(surveyedItem.getLength().toString());
            }
            if (surveyedItem.getWidth() != null) {
                edtWidth.setText(surveyedItem.getWidth().toString());
            }
            if (surveyedItem.getHeight() != null) {
                edtHeight.setText(surveyedItem.getHeight().toString());
            }
        }
    }

    // Crate volume in cubic feet from the inch dimensions plus padding, rounded up
    private double calculateCube() {
        // Example: length 20, width 10, height 30 with inchesAdd 4 gives 24 × 14 × 34 = 11424
        // cubic inches, which is divided by MMApplication.CUBE_OF_12, raised to minCubeValue if
        // smaller, and rounded up by Math.ceil. An empty field counts as 0, so only its padding
        // remains, and non-empty text must parse as an integer.
        double length = 0;
        if (edtLength.length() != 0) length = Integer.parseInt(edtLength.getText().toString());
        double width = 0;
        if (edtWidth.length() != 0) width = Integer.parseInt(edtWidth.getText().toString());
        double height = 0;
        if (edtHeight.length() != 0) height = Integer.parseInt(edtHeight.getText().toString());

        return Math.ceil(Math.max(((length + inchesAdd) * (width + inchesAdd) * (height + inchesAdd)) / MMApplication.CUBE_OF_12, minCubeValue));
    }

    public void commonNotesButtonClick(@SuppressWarnings("UnusedParameters") View view) {
        // Request code 5 is matched in onActivityResult, which appends the returned note to the
        // comment.
        startActivityForResult(new Intent(this, CommonNoteActivity.class).putExtra("NoteType", CommonNoteType.NOTE_TYPE_ITEM),
                5);
    }

    @Override
    protected void getData() {
        // -1 is the fallback read in onCreate and onRestoreInstanceState when no surveyed item id
        // was passed, and it means a new item is built from itemId.
        if (surveyedItemId == -1) {
            surveyedItem = BusinessRules.getNewSurveyedItem(MMDatabaseHelper.getSurveyDb(), itemId);
        } else {
            surveyedItem = BusinessRules.getSurveyedItem(MMDatabaseHelper.getSurveyDb(), surveyedItemId);
        }
    }

    public void managePhotosButtonClick(@SuppressWarnings("UnusedParameters") View view) {
        // Opens the gallery for this surveyed item's images, keyed by customerId and
        // surveyedItemId.
        startActivity(new Intent(this, ImageGalleryActivity.class).putExtra("CustomerId", customerId).putExtra("id",
                surveyedItemId).putExtra("ImageType", ImageType.ITEM));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Case 0 saves the image at the path held in picture, then clears picture so a
                // later result does not save the same path again.
                if (!AndroidUtils.isStringNullOrEmpty(picture)) {
                    BusinessRules.saveItemImage(MMDatabaseHelper.getSurveyDb(), surveyedItemId, picture);
                    picture = null;
                }
                break;
            case 8:
                if (data != null) {
                    // Case 8 turns the returned Uri into a file path with AndroidUtils.getPath
                    // before saving it as an item image.
                    BusinessRules.saveItemImage(MMDatabaseHelper.getSurveyDb(), surveyedItemId, AndroidUtils.getPath(this, data.getData()));
                }
                break;
            case 5:
                if (data != null) {
                    // Case 5 reads the note chosen on the common notes screen from the result's
                    // "note" extra.
                    addTextToNoteField(data.getExtras().getString("note"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The check applies only when packing fields exist. A message is added for each broken
        // rule, and if there are any, a dialog shows them all and the back press is dropped.
        // Example: shipping 2, packing 3, unpacking 4 shows both messages.
        if (edtPacking != null) {
            int shipping = edtShipping.length() == 0 ? 0
                    : Integer.parseInt(edtShipping.getText().toString());
            int packing = edtPacking.length() == 0 ? 0
                    : Integer.parseInt(edtPacking.getText().toString());
            int unpacking = edtUnpacking.length() == 0 ? 0
                    : Integer.parseInt(edtUnpacking.getText().toString());
            StringBuilder error = new StringBuilder();
            if (packing > shipping) {
                error.append("Packing may not be greater than shipping.\n\n");
            }
            if (unpacking > packing) {
                error.append("Unpacking may not be greater than packing.\n\n");
            }
            if (error.length() > 0) {
                new AlertDialog.Builder(this).setTitle("Invalid Data")
                        .setMessage(error.toString()).setPositiveButton(android.R.string.ok, null).show();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_survey_item);
        Bundle extras = getIntent().getExtras();
        // The extras must be present; SurveyedItemId falls back to -1, which getData treats as a
        // new item.
        customerId = extras.getLong("CustomerId");
        cubeSheetId = extras.getLong("CubeSheetId");
        roomId = extras.getLong("RoomId");
        surveyedItemId = extras.getLong("SurveyedItemId", -1);
        itemId = extras.getLong("ItemId");
        roomName = extras.getString("RoomName");
        itemName = extras.getString("ItemName");
        setTitle(roomName + " : " + itemName);
        edtShipping = findViewById(R.id.EditSurveyItemShipping);
        edtNotShipping = findViewById(R.id.EditSurveyItemNotShipping);
        edtWeight = findViewById(R.id.EditSurveyItemWeight);
        edtCube = findViewById(R.id.EditSurveyItemCube);
        edtComments = findViewById(R.id.EditSurveyItemComment);

        // Only shipping is watched here; the packing, unpacking and dimension fields get the
        // watcher in bindView when their rows apply.
        edtShipping.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the ids and names saved in onSaveInstanceState, replacing the values onCreate
        // read from the intent.
        cubeSheetId = savedInstanceState.getLong("CubeSheetId");
        roomId = savedInstanceState.getLong("RoomId");
        surveyedItemId = savedInstanceState.getLong("SurveyedItemId", -1);
        itemId = savedInstanceState.getLong("ItemId");
        roomName = savedInstanceState.getString("RoomName");
        itemName = savedInstanceState.getString("ItemName");
        picture = savedInstanceState.getString("picture");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("CubeSheetId", cubeSheetId);
        outState.putLong("RoomId", roomId);
        outState.putLong("SurveyedItemId", surveyedItemId);
        outState.putLong("ItemId", itemId);
        outState.putString("RoomName", roomName);
        outState.putString("ItemName", itemName);
        // The pending image path is saved so that onActivityResult can still use it after the
        // activity is recreated.
        outState.putString("picture", picture);
    }

    @Override
    protected boolean saveData() {
        Integer length;
        Integer width;
        Integer height;
        Double cubeOverride;
        int packing;
        int unpacking;
        int shipping;
        int notShipping;
        Integer weightOverride;

        // Field values are first collected into a scratch SurveyedItem, then compared one by one
        // with surveyedItem; only differing values are copied, and each copy sets the dirty flag.
        SurveyedItem newSurveyedItem = new SurveyedItem();

        if (surveyedItem.isCrate()) {
            // A crate's cube override is always the computed crate cube, never the typed field.
            newSurveyedItem.setCubeOverride(calculateCube());
        } else {
            // Empty text gives null. The ternary below then stores null when the field is empty
            // and no override was stored, or when the parsed value compares equal to the item's
            // base cube; otherwise it stores the parsed value.
            cubeOverride = edtCube.length() == 0 ? null : Double.parseDouble(edtCube.getText().toString());
            newSurveyedItem.setCubeOverride(cubeOverride == null && surveyedItem.getCubeOverride() == null
                    ? null : cubeOverride == surveyedItem.getCube() ? null : cubeOverride);
        }

        // Empty count fields count as 0, and an empty weight field gives a null override; in every
        // branch of the ternary below, the stored weight override equals this parsed value.
        shipping = edtShipping.length() == 0 ? 0 : Integer.parseInt(edtShipping.getText().toString());
        notShipping = edtNotShipping.length() == 0 ? 0 : Integer.parseInt(edtNotShipping.getText().toString());
        weightOverride = edtWeight.length() == 0 ? null : Integer.parseInt(edtWeight.getText().toString());
        newSurveyedItem.setShipping(shipping);
        newSurveyedItem.setNotShipping(notShipping);
        newSurveyedItem.setWeightOverride(weightOverride == null && surveyedItem.getCubeOverride() == null
                ? null : weightOverride);

        // edtPacking and edtUnpacking exist only for these kinds of item, so other items skip this
        // read.
        if (surveyedItem.isCartonCP() || surveyedItem.isCrate()) {
            packing = edtPacking.length() == 0 ? 0 : Integer.parseInt(edtPacking.getText().toString());
            unpacking = edtUnpacking.length() == 0 ? 0 : Integer.parseInt(edtUnpacking.getText().toString());

            newSurveyedItem.setPacking(packing);
            newSurveyedItem.setUnpacking(unpacking);
        }

        if (surveyedItem.isCrate()) {
            // Empty dimension fields become null; as with weight, the ternaries below always end
            // up storing the parsed value.
            length = edtLength.length() == 0 ? null : Integer.parseInt(edtLength.getText().toString());
            width = edtWidth.length() == 0 ? null : Integer.parseInt(edtWidth.getText().toString());
            height = edtHeight.length() == 0 ? null : Integer.parseInt(edtHeight.getText().toString());

            newSurveyedItem.setHeight(height == null && surveyedItem.getCubeOverride() == null ? null : height);
            newSurveyedItem.setLength(length == null && surveyedItem.getCubeOverride() == null ? null : length);
            newSurveyedItem.setWidth(width == null && surveyedItem.getCubeOverride() == null ? null : width);
        }

        newSurveyedItem.setComment(edtComments.getText().toString());

        // This check must run before the next block, which overwrites surveyedItem's cube
        // override; it compares against the stored override and base cube as they were loaded.
        // Objects.equals treats two nulls as equal and null against a value as different.
        if (!Objects.equals(surveyedItem.getCubeOverride(), newSurveyedItem.getCubeOverride())
                && !Objects.equals(surveyedItem.getCube(), newSurveyedItem.getCubeOverride())) {
            surveyedItem.setDirty(true);
            surveyedItem.setComment(newSurveyedItem.getComment());
        }

        if (!Objects.equals(surveyedItem.getCubeOverride(), newSurveyedItem.getCubeOverride())) {
            surveyedItem.setDirty(true);
            surveyedItem.setCubeOverride(newSurveyedItem.getCubeOverride());
        }

        // The counts are primitive ints, so plain != compares their values.
        if (surveyedItem.getNotShipping() != newSurveyedItem.getNotShipping()) {
            surveyedItem.setDirty(true);
            surveyedItem.setNotShipping(newSurveyedItem.getNotShipping());
        }

        if (surveyedItem.getPacking() != newSurveyedItem.getPacking()) {
            surveyedItem.setDirty(true);
            surveyedItem.setPacking(newSurveyedItem.getPacking());
        }

        if (surveyedItem.getShipping() != newSurveyedItem.getShipping()) {
            surveyedItem.setDirty(true);
            surveyedItem.setShipping(newSurveyedItem.getShipping());
        }

        if (surveyedItem.getUnpacking() != newSurveyedItem.getUnpacking()) {
            surveyedItem.setDirty(true);
            surveyedItem.setUnpacking(newSurveyedItem.getUnpacking());
        }

        if (!Objects.equals(surveyedItem.getWeightOverride(), newSurveyedItem.getWeightOverride())) {
            surveyedItem.setDirty(true);
            surveyedItem.setWeightOverride(newSurveyedItem.getWeightOverride());
        }

        // A comment change is either a switch between empty and non-empty, as decided by
        // AndroidUtils.isStringNullOrEmpty, or different text when both are non-empty. Example:
        // stored "fragile" and field "fragile, boxed" are both non-empty and contentEquals fails,
        // so the comment is updated.
        if ((AndroidUtils.isStringNullOrEmpty(surveyedItem.getComment()) != AndroidUtils
                .isStringNullOrEmpty(newSurveyedItem.getComment()))
                || (!AndroidUtils.isStringNullOrEmpty(surveyedItem.getComment()) && !surveyedItem.getComment().contentEquals(
                newSurveyedItem.getComment()))) {
            surveyedItem.setComment(edtComments.getText().toString());
            surveyedItem.setDirty(true);
        }


        if (surveyedItem.isCrate()) {
            // Dimensions are boxed Integers that may be null, so Objects.equals is used instead of
            // !=.
            if (!Objects.equals(surveyedItem.getHeight(), newSurveyedItem.getHeight())) {
                surveyedItem.setDirty(true);
                surveyedItem.setHeight(newSurveyedItem.getHeight());
            }
            if (!Objects.equals(surveyedItem.getLength(), newSurveyedItem.getLength())) {
                surveyedItem.setDirty(true);
                surveyedItem.setLength(newSurveyedItem.getLength());
            }
            if (!Objects.equals(surveyedItem.getWidth(), newSurveyedItem.getWidth())) {
                surveyedItem.setDirty(true);
                surveyedItem.setWidth(newSurveyedItem.getWidth());
            }
        }

        // The item is written on every call, whether or not any field set the dirty flag; the flag
        // travels inside the item.
        BusinessRules.saveSurveyedItem(MMDatabaseHelper.getSurveyDb(), surveyedItem, customerId, cubeSheetId, roomId, false);

        return true;
    }

    /**
     * Runs after each watched edit, and the field that has focus decides which rule applies:
     * editing shipping copies it into packing, editing packing caps it at shipping, and editing
     * unpacking caps it at packing. Mattresses keep unpacking equal to the field being edited. All
     * three values are parsed once at the start, before any field is rewritten.
     */
    protected void validateData() {
        if (edtPacking != null) {
            int shipping = edtShipping.length() == 0 ? 0
                    : Integer.parseInt(edtShipping.getText().toString());
            int packing = edtPacking.length() == 0 ? 0
                    : Integer.parseInt(edtPacking.getText().toString());
            int unpacking = edtUnpacking.length() == 0 ? 0
                    : Integer.parseInt(edtUnpacking.getText().toString());

            // Example: with unpacking 4, typing shipping 2 sets packing to "2"; because the
            // unpacking value parsed earlier (4) exceeds 2, unpacking is also set to packing's new
            // text "2".
            if (edtShipping.hasFocus()) {
                edtPacking.removeTextChangedListener(textWatcher);
                edtPacking.setText(edtShipping.getText());
                edtPacking.addTextChangedListener(textWatcher);
                if (surveyedItem.isMattress()) {
                    edtUnpacking.removeTextChangedListener(textWatcher);
                    edtUnpacking.setText(edtShipping.getText());
                    edtUnpacking.addTextChangedListener(textWatcher);
                }

                if (unpacking > shipping) {
                    edtUnpacking.removeTextChangedListener(textWatcher);
                    edtUnpacking.setText(edtPacking.getText());
                    edtUnpacking.addTextChangedListener(textWatcher);
                }
            }
            // Example: with shipping 3, typing packing 5 resets packing to "3".
            if (edtPacking.hasFocus()) {
                if (packing > shipping) {
                    edtPacking.removeTextChangedListener(textWatcher);
                    edtPacking.setText(Integer.toString(shipping));
                    edtPacking.addTextChangedListener(textWatcher);
                }
                if (surveyedItem.isMattress()) {
                    edtUnpacking.removeTextChangedListener(textWatcher);
                    edtUnpacking.setText(edtPacking.getText());
                    edtUnpacking.addTextChangedListener(textWatcher);
                }
            }
            // Unpacking typed above packing is replaced with packing's text.
            if (edtUnpacking.hasFocus() && (unpacking > packing)) {
                edtUnpacking.removeTextChangedListener(textWatcher);
                edtUnpacking.setText(edtPacking.getText());
                edtUnpacking.addTextChangedListener(textWatcher);
            }
            // The crate cube label is refreshed on every watched edit, dimension changes included.
            if (surveyedItem.isCrate()) {
                lblCube.setText(Double.toString(calculateCube()));
            }
        }
    }
}
