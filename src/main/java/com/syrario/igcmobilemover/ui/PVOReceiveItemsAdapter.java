/*
 * Binds cursor rows to a simple list item that shows the lot number padded to seven characters,
 * then the item number, a dash and the item name. bindView reads the columns by position (0 id, 1
 * item name, 2 item number, 3 lot number), so the query must return them in that order. The row
 * values are kept as a Data object in the view tag.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;

public class PVOReceiveItemsAdapter extends CursorAdapter {

    private Context m_Context;

    public PVOReceiveItemsAdapter(Context context, Cursor c) {
        super(context, c);
        this.m_Context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Data data = new Data();
        data.setId(cursor.getLong(0));
        data.setItemName(cursor.getString(1));
        data.setItemNumber(cursor.getString(2));
        data.setlotNumber(cursor.getString(3));

        TextView tvTitle = view.findViewById(R.id.textView1);
        view.setTag(data);

        // A lot shorter than 7 is padded with trailing zeros to 7: lot "AB" gives "AB00000".
        int lotLength = 7 - data.getlotNumber().length();
        // Lots of 7 or more characters are used unchanged. For example, "ABCDEFGH" with item "007"
        // and name "Chair" gives "ABCDEFGH007-Chair".
        if (lotLength < 0) {
            lotLength = 0;
        }
        // The lot is left-justified to width 7, then the spaces become zeros. For example, lot
        // "AB", item "007" and name "Chair" give "AB00000007-Chair". A space inside the lot would
        // also turn into a zero.
        String barcode = ((lotLength > 0) ? String.format("%1$-7s", data.getlotNumber()).replace(' ', '0') : data.getlotNumber()) + data.getItemNumber()
                + "-" + data.getItemName();
        tvTitle.setText(barcode);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The row is inflated with no parent view, and the CursorAdapter fills it through
        // bindView.
        return inflater.inflate(R.layout.pvo_simple_list_item, null);
    }

    /**
     * Wrapper class for the view binding approach (view.getTag).
     */
    public static class Data {
        /**
         * Set only by bindView and read back through the view tag.
         */
        private long id;
        private String itemName;
        private String itemNumber;
        private String lotNumber;

        public long getId() {
            return this.id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getItemName() {
            return this.itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemNumber() {
            return this.itemNumber;
        }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public String getlotNumber() {
            return this.lotNumber;
        }

        public void setlotNumber(String lotNumber) {
            this.lotNumber = lotNumber;
        }

    }

}
