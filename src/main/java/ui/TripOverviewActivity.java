/*
 * Lists the stops of one registration. The registration id comes from the launching Intent's
 * "regId" extra, so that Intent must carry extras, and the stops loaded for it feed a
 * TripOverviewAdapter.
 */
package ui;

import android.os.Bundle;
import android.widget.ListView;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;

import java.util.List;

public class TripOverviewActivity extends QPDBaseActivity {

	private ListView lvOverview;
	private String regId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipment_overview_layout);

		regId = getIntent().getExtras().getString("regId");

		lvOverview = findViewById(R.id.trip_overview_list);

		List<Stop> stops = QPDBusinessRules.getStopsByRegId(this, regId);
		TripOverviewAdapter tripOverviewAdapter = new TripOverviewAdapter(this, R.layout.shipment_overview_summary_item, stops);
		lvOverview.setAdapter(tripOverviewAdapter);
	}
}
