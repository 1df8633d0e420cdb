/*
 * Saves a North American customer with order number 410101, opens the web forms screen through the
 * "Destination Forms" entry of that customer's PVO action list, and checks the screen's title and
 * the URL its WebView was told to load. The URL must point at the local server and carry the order
 * number, brand and form type. The test then fetches that URL over HTTP and checks the page. The
 * server is started and stopped around each test.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.VanLine;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The destination forms of a customer's order, opened by the web forms button of the customer's
 * PVO action list, load the order's page from the sync service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class WebFormsActivityTest {
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.startForApp();
		StartProgram.connectWifi();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void destinationFormsOfTheOrderAreShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
		Customer customer = new Customer();
		customer.setLastName("Whitfield");
		customer.setOrderNumber("410101");
		customer.setQpdBrand(VanLine.NORTH_AMERICAN);
		// The customer is saved through MMDatabaseHelper's survey handle with an empty
		// CustomerSync, so nothing is flagged for upload.
		long id = BusinessRules.saveNewCustomer(MMDatabaseHelper.getSurveyDb(), customer, new CustomerSync());

		// PVOScreens.actions(id) gives the action list of the saved customer, and nav picks its
		// "Destination Forms" row; open builds the screen that row starts.
		WebFormsActivity screen = PVOScreens.open(WebFormsActivity.class, PVOScreens.nav(PVOScreens.actions(id), "Destination Forms"));
		assertEquals("Destination Forms", screen.getTitle().toString());
		// Under Robolectric the WebView records the URL it was asked to load rather than fetching
		// it, so the page is fetched by hand below.
		String url = shadowOf((WebView) screen.findViewById(R.id.webFormsWebView)).getLastLoadedUrl();
		// The URL is passed as the assertion message so that a failure shows it;
		// VanLine.NORTH_AMERICAN appears in the query as brand=NVL.
		assertTrue(url, url.startsWith(server.baseUrl() + "/") && url.endsWith("?shipmentNumber=410101&brand=NVL&webFormType=2"));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Only the last name was saved, so the first name and the city in the page come from
			// the server's own data for order 410101.
			assertTrue(html, html.contains("Destination Forms") && html.contains("Dana Whitfield") && html.contains("Charleston SC"));
		}
	}
}
