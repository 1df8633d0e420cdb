package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.VanLine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Shows the origin ("webFormType" 1) or destination (2) web forms of a customer ("custId") in a
 * WebView, from the sync server the other shipment documents come from, by shipment number and
 * brand as those requests send them.
 */
public class WebFormsActivity extends MMSimpleActivity {
	private static final String PATH_TO_METHOD = "/AISyncService/api/sync/GetWebForms";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_web_forms);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		webView = findViewById(R.id.webFormsWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		if (!BusinessRulesPVO.haveNetworkConnection(this, true, true)) {
			BusinessRules.showMessageBox(this, getString(R.string.screensBInternetRequired), getString(R.string.screensBWebFormsNeedInternet));
			return;
		}
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
			return;
		}
		Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), getIntent().getLongExtra("custId", -1));
		try {
			webView.loadUrl(BusinessRules.getSirvaSyncUrl() + PATH_TO_METHOD + String.format(Locale.US, "?shipmentNumber=%s&brand=%s&webFormType=%d",
					URLEncoder.encode(String.valueOf(customer.getOrderNumber()), "UTF-8"),
					VanLine.getBrandStringForXMLRequests(customer.getQpdBrand()),
					getIntent().getIntExtra("webFormType", 1)));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
