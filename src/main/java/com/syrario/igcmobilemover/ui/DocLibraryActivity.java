/*
 * Shows a tabbed document library for one customer: a Customer tab, a Reference tab and, for the
 * SIRVA flavor when the customer's pricing mode is not 1, a SISTRS tab. onCreate builds the tabs
 * from the intent's bundle settings. getData loads the customer and reference lists from the
 * survey database and either starts a network task for the SISTRS list or falls back to stored
 * SISTRS entries, and bindView turns the lists into adapters. Tapping an entry opens it in
 * PVOReportPreviewActivity, downloading it first where needed, and long-pressing asks to delete
 * it, after which getData and bindView reload the lists. Checked customer and reference entries
 * can be zipped into one attachment and handed to an email intent.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.DownloadDocLibraryEntryTask;
import com.syrario.igcmobilemover.businesslogic.RefreshDocLibraryTask;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaGetSistrsDocListTask;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaGetSistrsReportTask;
import com.syrario.igcmobilemover.businesslogic.ZipUtility;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;
import com.syrario.igcmobilemover.datamodel.ReportDefaults;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.DocEntryType;

/**
 * Besides being a screen, this activity is the listener passed to SirvaGetSistrsDocListTask, so
 * the task reports the downloaded SISTRS list back through onFinishedDownloadingSirvaDocList and
 * reaches the activity through getActivity.
 */
public class DocLibraryActivity extends MMBaseActivity implements AdapterView.OnItemSelectedListener, SirvaGetSistrsDocListTask.OnSirvaDocListDownloadFinished {

    /**
     * Shown only in reference-only mode with a non-empty reference list; see bindView.
     */
    private Button buttonRefreshReferenceDocs;

    private TextView emptyCustomerDocs;
    private TextView emptyReferenceDocs;
    private TextView emptySistrsDocs;

    /**
     * Kept in fields because getSelectedDocuments reads their checked state. The SISTRS adapter is
     * not kept, so SISTRS rows never join an email selection.
     */
    private DocLibraryAdapter custAdapter;
    private DocLibraryAdapter refAdapter;

    /**
     * When true, the Customer tab is skipped and the tab strip is hidden, leaving just the
     * Reference content visible.
     */
    private boolean hideCustomerView = false;
    /**
     * Decides whether the third tab exists at all; computed once in setupUI.
     */
    private boolean shouldShowSirvaDocs = false;
    /**
     * Held so the SISTRS dialog can check whether the download is still running and cancel it.
     */
    private SirvaGetSistrsDocListTask getSistrsDocTask;

    private TabHost tabHost;

    /**
     * Indexes follow the order tabs are added in setupTabHost. SIRVA_TAB matches only when the
     * SISTRS tab was added, since it is always third.
     */
    private static final int CUST_TAB = 0;
    private static final int REF_TAB = 1;
    private static final int SIRVA_TAB = 2;

    /**
     * Tags used to select tabs by name in setStartingTab; they must match the tags given to
     * newTabSpec.
     */
    private String customer = "customer";
    private String reference = "reference";
    private String sistsDocs = "sistrs docs";

    private ProgressDialog sistrsDialog;
    private AlertDialog addDlg;

    /**
     * Row positions in these lists line up with the adapters' checked-state arrays and with the
     * list view positions used by the click handlers.
     */
    private List<DocLibraryEntry> customerDocs;
    private List<DocLibraryEntry> referenceDocs;
    private List<DocLibraryEntry> sistrsDocs;

    private long customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_library_layout);
        // Starts empty so a SISTRS adapter can be built before any download result arrives.
        sistrsDocs = new ArrayList<>();
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so returning from a preview resets the selected tab.
        setStartingTab();
    }

    private void setupUI() {
        long startupTime = SystemClock.elapsedRealtime();

        final PVOBundleSettings bundleSettings = new PVOBundleSettings(getIntent());
        customerId = bundleSettings.getCustomerID();

        hideCustomerView = bundleSettings.getHideDocLibraryCustomerView();

        // Pricing mode is read for the customer from the intent, so the SISTRS tab depends on both
        // the build flavor and that customer.
        shouldShowSirvaDocs = AppFunctionality.isSirvaFlavor() &&
                BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerId) != 1;

        buttonRefreshReferenceDocs = findViewById(R.id.DocLibraryRefreshButton);
        emptyReferenceDocs = findViewById(R.id.DocLibraryReferenceEmpty);
        emptyCustomerDocs = findViewById(R.id.DocLibraryCustomerEmpty);
        emptySistrsDocs = findViewById(R.id.DocLibrarySirvaEmpty);

        // Must run after shouldShowSirvaDocs is set, because it decides whether the SISTRS tab is
        // added.
        setupTabHost();

        Log.e("DocLibraryActivity", "setupUI took " + (SystemClock.elapsedRealtime() - startupTime) + "ms");
    }

    private void setupTabHost() {
        tabHost = findViewById(android.R.id.tabhost);
        // setup() is required before tabs are added when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec(customer);
        spec.setContent(R.id.docLibCustomerContent);
        spec.setIndicator("Customer");
        tabHost.addTab(spec);

        TabHost.TabSpec spec3 = tabHost.newTabSpec(reference);
        spec3.setContent(R.id.docLibReferenceContent);
        spec3.setIndicator("Reference");
        tabHost.addTab(spec3);

        if (shouldShowSirvaDocs) {
            TabHost.TabSpec spec6 = tabHost.newTabSpec(sistsDocs);
            spec6.setContent(R.id.docLibSirvaContent);
            spec6.setIndicator("SISTRS Docs");
            tabHost.addTab(spec6);
        }

        // The listener is attached after all tabs exist.
        configureTabListener();
    }

    public void setStartingTab() {
        // In reference-only mode the Reference tab is selected and the tab strip removed, so the
        // user cannot switch to the other tabs.
        if (hideCustomerView) {
            tabHost.setCurrentTabByTag(reference);
            if (tabHost.getTabWidget() != null)
                tabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            tabHost.setCurrentTabByTag(customer);
            if (tabHost.getTabWidget() != null)
                tabHost.getTabWidget().setVisibility(View.VISIBLE);
        }

        // The SISTRS tab, when present, wins over the Customer tab as the starting tab, but never
        // in reference-only mode.
        if (shouldShowSirvaDocs && !hideCustomerView) {
            tabHost.setCurrentTabByTag(sistsDocs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.doc_library_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tab index decides what Add does: 0 and 2 only show a message, and any other index
        // opens the add dialog.
        int currentTab = tabHost.getCurrentTab();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.DocLibraryAdd) {
            if (currentTab == CUST_TAB) {
                BusinessRules.showMessageBox(this, "New Document", "You cannot add a new document to the customer from this page, you must first run a report then save that to your library.");
            } else if (currentTab == SIRVA_TAB) {
                BusinessRules.showMessageBox(this, "New Document", "You cannot add a new SISTRS document.  Please select one from the list below.");
            } else {
                // Customer id -1 matches the id getData uses to load reference entries, so a
                // document added here lands in the reference list.
                launchAddDocument(-1, 0);
            }

            return true;
        } else if (id == R.id.DocLibraryEmail) {
            // Only indexes 0 and 1 are handled in the click listener, so picking "Cancel" (index
            // 2) just closes the list dialog.
            String[] options = {"Send to Self", "Send to Customer", "Cancel"};
            // Declared final so the dialog listener sees the selection taken when the menu item
            // was pressed.
            final ArrayList<DocLibraryEntry> selectedDocs = getSelectedDocuments();

            if (selectedDocs.size() > 0) {
                AlertDialog.Builder chooseOptionBuilder = new AlertDialog.Builder(this).setTitle("Select a Recipient").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    launchEmail(selectedDocs, true);
                                } else if (which == 1) {
                                    launchEmail(selectedDocs, false);
                                }
                            }
                        });

                chooseOptionBuilder.show();
            } else {
                new AlertDialog.Builder(this).setTitle("Select a Document").setMessage("You must have at least one document selected.").setPositiveButton(android.R.string.ok, null).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureTabListener() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                int selectedTabIndex = tabHost.getCurrentTab();
                // Switching to the SISTRS tab while its list is still downloading shows a progress
                // dialog; once the task finishes, switching tabs shows nothing.
                if (selectedTabIndex == SIRVA_TAB) {
                    showSistrsDialogIfAsyncIsRunning();
                }
            }
        });
    }

    private void showSistrsDialogIfAsyncIsRunning() {
        if (getSistrsDocTask != null && getSistrsDocTask.getStatus() == AsyncTask.Status.RUNNING) {
            showDownloadSistrsDialog();
        }
    }

    private void showDownloadSistrsDialog() {
        // A new dialog is created each time, and the field keeps only the latest, which is the one
        // the download callback dismisses.
        sistrsDialog = new ProgressDialog(this);
        sistrsDialog.setTitle("Downloading SISTRS Document List");
        sistrsDialog.setMessage("Please Wait...");
        sistrsDialog.setCancelable(true);
        sistrsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the download with interruption, so
                // onFinishedDownloadingSirvaDocList may not run to replace the list.
                getSistrsDocTask.cancel(true);
            }
        });
        sistrsDialog.show();
    }

    private void getSistrsDocs() {
        Log.e("DocLibraryActivity", "Get sistrs docs begin");
        // Online, the list comes from the web service through the task's callback. Offline, stored
        // SISTRS entries for this customer are shown instead, and customer and reference adapters
        // are rebuilt too through bindView.
        if (BusinessRulesPVO.haveNetworkConnection(this, true, true)) {
            getSistrsDocTask = new SirvaGetSistrsDocListTask(this, customerId);
            getSistrsDocTask.execute();
        } else {
            sistrsDocs = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper.getSurveyDb(), DocEntryType.SIRVA, customerId);
            bindView();
            setupSistrsAdapter();
        }
    }

    @Override
    protected void getData() {
        // Customer entries are filtered by this customer, while reference entries are loaded with
        // -1, the same id launchAddDocument uses for reference documents.
        customerDocs = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper.getSurveyDb(), DocEntryType.CUSTOMER, customerId);
        referenceDocs = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper.getSurveyDb(), DocEntryType.REFERENCE, -1);
        // Runs for every SIRVA flavor build, including customers whose pricing mode hides the
        // SISTRS tab.
        if (AppFunctionality.isSirvaFlavor()) {
            getSistrsDocs();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns a list of the currently selected document library entries for emailing out.
     */
    public ArrayList<DocLibraryEntry> getSelectedDocuments() {
        // Customer selections come first, then reference selections, each in list order. Index i
        // in docCheckedState is assumed to be row i of the list the adapter was built from; for
        // example, checked states {false, true} over two customer docs add only
        // customerDocs.get(1).
        ArrayList<DocLibraryEntry> retVal = new ArrayList<>();
        if (custAdapter != null) {
            for (int i = 0; i < custAdapter.docCheckedState.length; i++) {
                if (custAdapter.docCheckedState[i]) {
                    retVal.add(customerDocs.get(i));
                }
            }
        }

        if (refAdapter != null) {
            for (int i = 0; i < refAdapter.docCheckedState.length; i++) {
                if (refAdapter.docCheckedState[i]) {
                    retVal.add(referenceDocs.get(i));
                }
            }
        }

        return retVal;
    }

    /**
     * Shortcut that opens the add dialog with empty name and URL fields.
     */
    protected void launchAddDocument(long customerId, int docEntryType) {
        launchAddDocument(null, null, customerId, docEntryType);
    }

    /**
     * Reopened with the previous name and URL whenever validation fails, so the user can correct
     * the entry instead of retyping it.
     */
    protected void launchAddDocument(String docName, String docUrl, final long customerId, final int docEntryType) {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = factory.inflate(R.layout.add_document_dialog, null);

        final EditText etDocURL = inflatedView.findViewById(R.id.AddDocumentURLEditText);
        // Suggestions are turned off so the keyboard does not alter typed URLs.
        etDocURL.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final EditText etDocName = inflatedView.findViewById(R.id.AddDocumentNameEditText);

        if (docName != null) {
            etDocName.setText(docName);
        }

        if (docUrl != null) {
            etDocURL.setText(docUrl);
        }

        addDlg = new AlertDialog.Builder(DocLibraryActivity.this).setTitle("New Document").setView(inflatedView).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String url = etDocURL.getText().toString();
                // guessUrl fills in a missing scheme, and the result is what gets checked for
                // existence and downloaded.
                final String properUrl = URLUtil.guessUrl(url);

                // Two checks must both pass: the raw text must already be a valid URL, which needs
                // a scheme prefix, so "example.com/a.pdf" is rejected, and the guessed URL must
                // pass BusinessRules.urlExists.
                if (!URLUtil.isValidUrl(url) || !BusinessRules.urlExists(properUrl)) {
                    BusinessRules.showMessageBox(DocLibraryActivity.this, "URL Required", "You must have a valid doc URL entered to continue.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reopens the dialog with the name and the raw, unguessed URL the user
                            // typed.
                            launchAddDocument(etDocName.getText().toString(), url, customerId, docEntryType);
                        }
                    });
                } else {
                    // The suffix check is case-sensitive, so a URL ending in ".PDF" goes to the
                    // "Only pdf documents" message.
                    if (properUrl.endsWith(".pdf")) {
                        new DownloadDocLibraryEntryTask(DocLibraryActivity.this, properUrl, etDocName.getText().toString(), docEntryType, customerId, new DownloadDocLibraryEntryTask.OnFinishedListener() {
                            @Override
                            public void onFinished(String errorMessage) {
                                // Reloads and rebinds even when errorMessage is set, so the lists
                                // always reflect what the download task left in the database.
                                getData();
                                bindView();
                            }
                        }).execute();
                    } else {
                        BusinessRules.showMessageBox(DocLibraryActivity.this, "URL Required", "Only pdf documents are supported.  Please provide the URL for a PDF.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAddDocument(etDocName.getText().toString(), url, customerId, docEntryType);
                            }
                        });
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the field so a cancelled dialog is not referenced afterwards.
                addDlg = null;
            }
        }).create();

        addDlg.show();
    }

    @Override
    protected void bindView() {
        // Visible only when the customer tab is hidden and at least one reference document exists;
        // an empty or null list hides it.
        buttonRefreshReferenceDocs.setVisibility(hideCustomerView && referenceDocs != null && !referenceDocs.isEmpty() ? View.VISIBLE : View.GONE);

        // Both adapters are replaced, so checks made before a reload are dropped from
        // getSelectedDocuments.
        setupCustomerAdapter();
        setupReferenceAdapter();
    }

    private void setupCustomerAdapter() {
        ListView lvCustomerDocs = findViewById(R.id.DocLibraryCustomerListView);
        // The empty view is shown automatically by ListView when the adapter has no rows.
        lvCustomerDocs.setEmptyView(emptyCustomerDocs);
        custAdapter = new DocLibraryAdapter(this, R.layout.doc_library_item, customerDocs);
        lvCustomerDocs.setAdapter(custAdapter);
        lvCustomerDocs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Long-press consumes the event by returning true, so a regular click is not also
                // fired.
                DocLibraryEntry entry = customerDocs.get(position);
                handleDeleteEntry(entry);
                return true;
            }
        });

        lvCustomerDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DocLibraryEntry entry = customerDocs.get(position);

                // Customer documents are never downloaded here; they come from saved reports, so a
                // missing file only gives an error.
                if (!entry.haveDocumentOnDevice()) {
                    BusinessRules.showMessageBox(DocLibraryActivity.this, "Error", "Document not present on the device!");
                } else {
                    handleNavigateToEntry(entry);
                }
            }
        });
    }

    private void setupReferenceAdapter() {
        ListView lvReferenceDocs = findViewById(R.id.DocLibraryReferenceListView);
        lvReferenceDocs.setEmptyView(emptyReferenceDocs);
        refAdapter = new DocLibraryAdapter(this, R.layout.doc_library_item, referenceDocs);
        lvReferenceDocs.setAdapter(refAdapter);
        lvReferenceDocs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                DocLibraryEntry entry = referenceDocs.get(position);
                handleDeleteEntry(entry);
                return true;
            }
        });

        lvReferenceDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DocLibraryEntry entry = referenceDocs.get(position);

                // Reference documents missing on the device are downloaded on tap when a network
                // connection is available, then opened only if the download reports no error
                // message.
                if (!entry.haveDocumentOnDevice()) {
                    if (!BusinessRulesPVO.haveNetworkConnection(DocLibraryActivity.this, true, true)) {
                        BusinessRules.showMessageBox(DocLibraryActivity.this, "Internet Required", "Document has not been downloaded to the device.  Please connect to the internet to download the latest document.");
                    } else {
                        entry.downloadDocument(DocLibraryActivity.this, new DownloadDocLibraryEntryTask.OnFinishedListener() {
                            @Override
                            public void onFinished(String errorMessage) {
                                if (AndroidUtils.isStringNullOrEmpty(errorMessage)) {
                                    handleNavigateToEntry(entry);
                                } else {
                                    BusinessRules.showMessageBox(DocLibraryActivity.this, "Error", String.format("An error occurred while trying to download the document. Error: %s", errorMessage));
                                }
                            }
                        });
                    }
                } else {
                    handleNavigateToEntry(entry);
                }
            }
        });
    }

    private void setupSistrsAdapter() {
        ListView lvSistrsDocs = findViewById(R.id.DocLibrarySirvaListView);
        lvSistrsDocs.setEmptyView(emptySistrsDocs);
        lvSistrsDocs.setAdapter(new DocLibraryAdapter(this, R.layout.doc_library_item, sistrsDocs));
        lvSistrsDocs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                DocLibraryEntry entry = sistrsDocs.get(position);

                // A SISTRS entry without a local path cannot be deleted; only downloaded ones
                // offer the delete prompt.
                if (!AndroidUtils.isStringNullOrEmpty(entry.getDocPath())) {
                    handleDeleteEntry(entry);
                } else {
                    BusinessRules.showMessageBox(DocLibraryActivity.this, "Error", "No options are available until the document has been downloaded to the device.");
                }

                return true;
            }
        });

        lvSistrsDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DocLibraryEntry entry = sistrsDocs.get(position);

                if (!entry.haveDocumentOnDevice()) {
                    if (!BusinessRulesPVO.haveNetworkConnection(DocLibraryActivity.this, true, true)) {
                        BusinessRules.showMessageBox(DocLibraryActivity.this, "Internet Required", "Document has not been downloaded to the device.  Please connect to the internet to download the latest document.");
                    } else {
                        // SISTRS downloads go through downloadSirvaDocument and its own listener
                        // type rather than the reference download task.
                        entry.downloadSirvaDocument(DocLibraryActivity.this, new SirvaGetSistrsReportTask.OnFinishedListener() {
                            @Override
                            public void onFinished(String errorMessage) {
                                if (AndroidUtils.isStringNullOrEmpty(errorMessage)) {
                                    handleNavigateToEntry(entry);
                                } else {
                                    BusinessRules.showMessageBox(DocLibraryActivity.this, "Error", String.format("An error occurred while trying to download the document. Error: %s", errorMessage));
                                }
                            }
                        });
                    }
                } else {
                    handleNavigateToEntry(entry);
                }
            }
        });
    }

    /**
     * Deletion goes through BusinessRules, then both local lists are reloaded and rebound so the
     * removed row disappears.
     */
    private void handleDeleteEntry(final DocLibraryEntry docLibraryEntry) {
        // One listener serves both buttons. Only the "Yes" button deletes. "No" just lets the
        // dialog close.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes - Delete the Entry
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    BusinessRules.deleteDocLibraryEntry(docLibraryEntry);
                    getData();
                    bindView();
                }
            }
        };

        new AlertDialog.Builder(DocLibraryActivity.this).setMessage("Are you sure you want to delete this document from your library?").setPositiveButton("Yes", listener)
                .setNegativeButton("No", listener).show();
    }

    private void handleNavigateToEntry(final DocLibraryEntry docLibraryEntry) {
        // Customer documents carry their own customer id, while reference and SISTRS documents are
        // shown under the customer this screen was opened for.
        long customId = docLibraryEntry.getDocEntryType() == DocEntryType.CUSTOMER ? docLibraryEntry.getCustomerID() : customerId;

        // The incoming extras are copied first, then the document path, customer id and report
        // name are set on top of them.
        startActivity(new PVOBundleSettings(new Intent(this, PVOReportPreviewActivity.class).putExtras(getIntent().getExtras())).
                setDocLibraryPath(docLibraryEntry.getDocPath()).
                setCustomerID(customId).
                setReportName(docLibraryEntry.getDocName()).getIntent());
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is unused. Both lists are
     * reloaded after the refresh task finishes.
     */
    public void refreshDocLibrary(View view) {
        new RefreshDocLibraryTask(this, new RefreshDocLibraryTask.OnFinishedListener() {
            @Override
            public void onFinished() {
                getData();
                bindView();
            }
        }).execute();
    }

    @Override
    protected boolean saveData() {
        // Nothing on this screen is edited, so there is nothing to save.
        return false;
    }

    public void launchEmail(ArrayList<DocLibraryEntry> docs, boolean sendToSelf) {
        try {
            ArrayList<String> body = new ArrayList<>();
            // The zip is built before the intent, so an unreadable document aborts the whole send
            // and shows the IOException message instead.
            File zipFile = getZipFile(docs);

            ReportDefaults reportDefaults = BusinessRules.getReportDefaults(MMDatabaseHelper.getSurveyDb());
            // Null or empty defaults become empty strings, so the intent never gets a null address
            // or subject.
            String agentEmail = reportDefaults.getAgentEmail() != null && !reportDefaults.getAgentEmail().contentEquals("") ? reportDefaults.getAgentEmail() : "";
            String subject = reportDefaults.getSubject() != null && !reportDefaults.getSubject().contentEquals("") ? reportDefaults.getSubject() : "";

            if (reportDefaults.getBody() != null && !reportDefaults.getBody().contentEquals(""))
                body.add(reportDefaults.getBody());

            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType("message/rfc822");

            if (sendToSelf) {
                email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{agentEmail});
            } else {
                // The customer address is read from the customer record at send time rather than
                // from the report defaults.
                email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId).getEmail()});
            }

            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // The body is sent as text, which is empty when no default body is set.
            email.putExtra(android.content.Intent.EXTRA_TEXT, body.isEmpty() ? "" : body.get(0));
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The zip is shared through a FileProvider with authority "<package>.provider", and
            // the read grant lets the receiving mail app open it.
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", zipFile))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(email, 0);
        } catch (IOException e) {
            BusinessRules.showMessageBox(DocLibraryActivity.this, "Attachment", e.getMessage());
        }
    }

    private File getZipFile(List<DocLibraryEntry> docs) throws IOException {
        // One fixed file name in the external cache, deleted and recreated on each call, so each
        // email replaces the previous attachment.
        File attachment = new File(getExternalCacheDir(), "inventorydocuments.zip");
        if (attachment.exists())
            attachment.delete();

        attachment.createNewFile();

        FileOutputStream fileStream = new FileOutputStream(attachment);

        ZipUtility.ZipOutputHelper outputHelper = new ZipUtility.ZipOutputHelper(fileStream);

        try {
            // Documents are copied and zipped in selection order; the first one that is missing or
            // unreadable throws and stops the loop.
            for (int i = 0; i < docs.size(); i++) {
                DocLibraryEntry entry = docs.get(i);
                String docPath = entry.getDocPath();
                String docName = entry.getDocName();

                File docFile = new File(docPath);

                if (docFile.exists() && docFile.canRead()) {
                    // File.createTempFile needs a prefix of at least three characters, so a docName
                    // shorter than that is padded. The random digits it adds
                    // mean the zip entry names differ from the document names.
                    File tempFile = File.createTempFile(docName.length() < 3 ? docName + "___" : docName, ".pdf", getExternalCacheDir());
                    BusinessRules.copyFile(docFile, tempFile);

                    // The zip entry takes the temp file's name, for example "Invoice" followed by
                    // random digits and ".pdf".
                    ZipUtility.zipFile(outputHelper, tempFile, tempFile.getName());
                } else {
                    throw new IOException("Could not load the document for email attachment.");
                }
            }
        } finally {
            // Closing in finally ends the zip stream even when a document fails, though the
            // exception still propagates to launchEmail.
            outputHelper.close();
        }
        return attachment;
    }

    @Override
    public void onFinishedDownloadingSirvaDocList(List<DocLibraryEntry> sistrsDocsFromWs) {
        // The web service result replaces the list used by the SISTRS click handlers, so it must
        // be set before the adapter is rebuilt.
        sistrsDocs = sistrsDocsFromWs;

        // The dialog exists only if the user switched to the SISTRS tab during the download.
        if (sistrsDialog != null) {
            if (sistrsDialog.isShowing()) {
                sistrsDialog.dismiss();
            }
        }
        // Only the SISTRS adapter is rebuilt; customer and reference lists are left as they are.
        setupSistrsAdapter();

        Log.e("DocLibraryActivity", "Downloading Sistrs List End");
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
