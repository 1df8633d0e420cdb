package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The destination forms of an order are loaded from the sync server by shipment number and type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class WebFormsActivityTest {

	@Test
	public void destinationFormsOfTheOrderAreLoadedFromTheSyncServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalServer server = LocalServer.startForApp();
		try {
			SQLiteDatabase db = TestDatabases.survey(app);
			TestDatabases.pricing(app);
			Customer customer = new Customer();
			customer.setOrderNumber("410101");
			long customerId = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());
			Intent intent = new Intent(app, WebFormsActivity.class).putExtra("title", "Destination Forms").putExtra("webFormType", 2).putExtra("custId", customerId);
			WebFormsActivity forms = Robolectric.buildActivity(WebFormsActivity.class, intent).setup().get();

			assertEquals("Destination Forms", forms.getTitle().toString());
			String url = shadowOf((WebView) forms.findViewById(R.id.webFormsWebView)).getLastLoadedUrl();
			assertEquals(server.baseUrl() + "/aisync/AISyncService/api/sync/GetWebForms?shipmentNumber=410101&brand=&webFormType=2", url);
		} finally {
			server.stop();
		}
	}
}
