/*
 * Fills each row of a report list with a title line and a status line built from a CRTReport.
 * getView reuses the row view it is given and otherwise inflates the list item layout.
 */
package com.bridalor.crt.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;

import java.util.List;

public class CRTReportAdapter extends ArrayAdapter<CRTReport>
{
    private final Context context;
    
    private final List<CRTReport> reports;
    
    public CRTReportAdapter(Context context, List<CRTReport> reports)
    {
        // The -1 resource id is never used for inflation, because getView below inflates its own
        // layout.
        super(context, -1, reports);
        
        this.reports = reports;
        
        this.context = context;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        CRTReport record = reports.get(position);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (view == null)
        {
            view = inflater.inflate(R.layout.crt_report_list_item_layout, parent, false);
        }
        
        TextView titleTextView = view.findViewById(R.id.list_view_title);
        TextView subTitleTextView = view.findViewById(R.id.list_view_subtitle);
        
        // Inventory reports read "<date> Trailer #<num> - <load type>". Every other type reads
        // "<date> Warehouse #<agency> - In" for kCRTWarehouseIn and "- Out" for anything else.
        titleTextView.setText(record.getReportDate()
                + (record.getReportType() == CRTReportType.kCRTInventory ? " Trailer #" + record.getTrailerNum() + " - " + record.getLoadType() : " Warehouse #" + record.getAgencyCode() + " - " + (record.getReportType() == CRTReportType.kCRTWarehouseIn ? "In" : "Out")));
        // The status text comes from the shared status-to-string mapping.
        subTitleTextView.setText(CRTReportStatus.ReportStatus.getReportStatusString(record.getReportStatus()));
        
        return view;
    }
}
