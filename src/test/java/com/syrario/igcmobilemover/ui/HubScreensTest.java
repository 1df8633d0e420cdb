/*
 * Opens the customer hub and the screens it leads to in Robolectric, for a customer made by
 * ScreenSteps.newCustomer. Each started intent is taken with ScreenSteps.next and used to build
 * the next activity. One test goes from the customer list to the landing page, its notes tile and
 * the PVO action buttons; the other starts NotesActivity with the extras a report field passes and
 * checks the text sent back.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.ScreenSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.NavButton;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The customer's hub (landing page), its notes and its PVO actions, opened from their callers on a
 * customer made the way the program makes one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class HubScreensTest {
	private SQLiteDatabase db;
	private long customerId;

	@Before
	public void setUp() {
		// The survey database is fetched after the customer is made, for the business-rule
		// lookups.
		customerId = ScreenSteps.newCustomer();
		db = MMDatabaseHelper.getSurveyDb();
	}

	@Test
	public void landingPageFromTheCustomerListLeadsToNotesAndPVOActions() {
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		ListView customers = list.findViewById(android.R.id.list);
		// Row 0 is the customer just made; the landing title then shows its display name.
		customers.performItemClick(null, 0, 0);
		CustomerLandingPageActivity landing = Robolectric.buildActivity(CustomerLandingPageActivity.class,
				next(list, CustomerLandingPageActivity.class)).setup().get();
		assertEquals("Lee, Ann", landing.getTitle().toString());

		// the notes tile opens the customer's note, which is saved when the screen is left
		Gallery tiles = landing.findViewById(SurveyLauncherActivity.GALLERY_ID);
		// Nine tiles are expected; position 7 is the notes tile, clicked with the item id the
		// adapter gives.
		assertEquals(9, tiles.getAdapter().getCount());
		tiles.performItemClick(null, 7, tiles.getAdapter().getItemId(7));
		ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, next(landing, NotesActivity.class)).setup();
		((EditText) notes.get().findViewById(R.id.notesEditText)).setText("Piano in the basement");
		// Running the lifecycle through destroy is what writes the note, so the database is read
		// only afterwards.
		notes.pause().stop().destroy();
		assertEquals("Piano in the basement", BusinessRules.getCustomerNotes(db, customerId).getNote());

		// PVO actions: one nav button per nav item, routed through the screen's util
		landing.findViewById(R.id.customerLandingActionsButton).performClick();
		Intent toActions = next(landing, PVOActionSelectActivity.class);
		// The customer id travels inside the intent's PVOBundleSettings extras.
		assertEquals(customerId, new PVOBundleSettings(toActions).getCustomerID());
		PVOActionSelectActivity actions = Robolectric.buildActivity(PVOActionSelectActivity.class, toActions).setup().get();
		RecyclerView buttons = actions.findViewById(R.id.pvoActionSelectRecyclerView);
		// Idling the main looper lets the RecyclerView lay out its children before they are
		// walked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(buttons.getAdapter().getItemCount() > 0);
		assertNotNull(PVOActionSelectActivity.getUtil());
		// Only laid-out children are visited; the button whose nav item is PVO_INVENTORY is
		// clicked, and the started intent is then taken for PVOBeginInventoryActivity.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			NavButton button = (NavButton) buttons.getChildAt(i);
			if (button.getNavItem().getNavItemID() == PVONavItemsUtil.PVO_INVENTORY)
				button.performClick();
		}
		next(actions, PVOBeginInventoryActivity.class);
	}

	@Test
	public void notesOfAReportFieldComeBackUnderNotesWithinTheirLength() {
		// as the dynamic report and bulky details screens start it for a notes field
		Intent toNotes = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class).putExtra("Title", "Remarks:")
				.putExtra("NoteType", 2).putExtra("Notes", "Dent").putExtra("MaxLength", 10);
		// The extras are a title, note type 2, the existing text and a limit of 10 characters.
		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, toNotes).setup().get();
		EditText text = notes.findViewById(R.id.notesEditText);
		assertEquals("Dent", text.getText().toString());
		text.append(" on the left door");
		// Back returns RESULT_OK with the text cut to MaxLength: "Dent on the left door" has 21
		// characters, and the first 10 are "Dent on th".
		notes.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
		assertEquals("Dent on th", shadowOf(notes).getResultIntent().getStringExtra("Notes"));
	}
}
