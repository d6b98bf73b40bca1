/*
 * Robolectric tests of the MyPrograms screen. Each test starts the activity against the
 * TestSupport backend, taps rows of its list and items of its settings popup, then checks which
 * activity each tap starts and what the tap left in the local "Yoga" database. A guest run sees
 * the pager shown and a Login item, while a signed-in run sees the pager invisible and a Logout
 * item. The third test adds request names to stubs.StubServer.OUTAGE so that a failed download
 * shows the server error instead of navigating. The tap, next, popup and error helpers are shared
 * by all the tests.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MyProgramsTest {

	@Test
	public void guestRowsPagerAndPopup() {
		TestSupport.backend();
		MyPrograms a = Robolectric.buildActivity(MyPrograms.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		String[] names = {"My Yoga Poses", "My Saved Program", "Modify Saved Program", "My Medical History",
				"My Personal Details"};
		// Checks the order of the first five rows through ItemDetails.getName, so the tap
		// positions used below point at the intended rows.
		for (int i = 0; i < 5; i++)
			assertEquals(names[i], ((ItemDetails) list.getAdapter().getItem(i)).getName());

		// a guest with no stored poses: row 0 downloads the poses for user 0 first, row 1 the default programs
		tap(list, 0);
		// next(a) polls for the started intent instead of reading it once, because this start only
		// follows a download.
		assertEquals(MyYogaPoses.class.getName(), next(a).getComponent().getClassName());
		Database db = new Database(a, "Yoga", null, 1);
		// A fresh Database reads back what the tap stored, which shows the download was saved
		// before the next screen opened.
		assertEquals(8, db.fetch_programs(0).size());
		tap(list, 1);
		assertEquals(MySavedPrograms.class.getName(), next(a).getComponent().getClassName());
		assertEquals(2, db.fetch_def_prog(0).size());
		// The default programs' poses arrive after MySavedPrograms has started, so the test waits
		// for vflag before counting them; counting earlier could see fewer than 3 rows.
		TestSupport.waitUntil(() -> a.vflag == 1);
		assertEquals(3, db.fetch_def_poses(0, "Evening Unwind").size());
		// Rows 2 to 4 start their activity at once, so the intent is read directly, and rows[i -
		// 2] maps row 2 to ModifySavedPrograms.
		Class<?>[] rows = {ModifySavedPrograms.class, Account.class, MyPersonalDetails.class};
		for (int i = 2; i < 5; i++) {
			tap(list, i);
			assertEquals(rows[i - 2].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// For a guest the pager moves to page 1 on its own, so the test polls instead of asserting
		// at once.
		TestSupport.waitUntil(() -> pager.getCurrentItem() == 1);

		Menu menu = popup(a);
		String[] titles = {"Relaxation", "YogaPoint Programs", "Courses", "About", "Register", "Advantages", "Login"};
		Class<?>[] targets = {Relaxation.class, YPPrograms.class, CalroNexCoursesWebView.class, AboutCalroNex.class,
				Account.class, Advantages.class, Login.class};
		assertEquals(7, menu.size());
		for (int i = 0; i < 7; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
			// performIdentifierAction with the item's own id runs the same handler as a tap on
			// that item.
			menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void userRowsAndLogout() throws Exception {
		TestSupport.backend();
		TestSupport.newUser();
		MyPrograms a = Robolectric.buildActivity(MyPrograms.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// A signed-in user gets an invisible pager, where the guest run got VISIBLE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pager).getVisibility());
		tap(list, 0);
		assertEquals(MyYogaPoses.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Row 3 opens MyMedicalHistory for a signed-in user, where the guest run got Account.
		tap(list, 3);
		assertEquals(MyMedicalHistory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Menu menu = popup(a);
		assertEquals("Logout", menu.getItem(6).getTitle().toString());
		// The Logout item is checked by its index 6 but triggered by id 0, and that id is what
		// brings up the "Are you sure?" dialog here.
		menu.performIdentifierAction(0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button logs out and finishes the activity off the test's thread, so the
		// test polls isFinishing.
		TestSupport.waitUntil(() -> a.isFinishing());
		assertFalse(new SessionManagement(a).isLoggedIn());
		// A new popup built after logout shows Login again at index 6.
		assertEquals("Login", popup(a).getItem(6).getTitle().toString());
	}

	@Test
	public void programDownloadsFailingAfterTheStartupPoseListShowTheServerError() {
		TestSupport.backend();
		MyPrograms a = Robolectric.buildActivity(MyPrograms.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// The outage is added only after the startup pose list has arrived, so only the program
		// download fails and not the startup request.
		TestSupport.waitUntil(() -> a.data != null); // the startup pose list has come
		stubs.StubServer.OUTAGE.add("getdefaultprograms");
		tap(list, 1);
		// Waiting for either outcome lets a wrong navigation fail the next assertion instead of
		// timing out.
		TestSupport.waitUntil(() -> error() != null || shadowOf(a).peekNextStartedActivity() != null);
		assertNull(shadowOf(a).peekNextStartedActivity());
		AlertDialog first = error();
		assertEquals("Server is not responding", shadowOf(first).getMessage().toString());

		// the first program's poses come, the second program's fail
		stubs.StubServer.OUTAGE.clear();
		// This time only the second program's pose request fails, so the first program's poses are
		// still stored.
		stubs.StubServer.OUTAGE.add("getprograms?programid=2");
		tap(list, 1);
		// Navigation happens before the second program's poses fail.
		assertEquals(MySavedPrograms.class.getName(), next(a).getComponent().getClassName());
		// The condition compares against first, so the earlier error dialog is not mistaken for
		// the new one.
		TestSupport.waitUntil(() -> (error() != null && error() != first) || a.vflag == 1);
		// vflag stays 0 when any program's poses fail to download.
		assertEquals(0, a.vflag);
		assertEquals("Server is not responding", shadowOf(error()).getMessage().toString());
		assertEquals(3, new Database(a, "Yoga", null, 1).fetch_def_poses(0, "Morning Energiser").size());
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so the latest dialog can be a progress spinner;
	 * returning null for it keeps the polling conditions waiting for a real error dialog.
	 */
	private static AlertDialog error() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	private static void tap(ListView list, int pos) {
		// Passes a null view and uses the position as the item id too.
		list.performItemClick(null, pos, pos);
	}

	private static Intent next(MyPrograms a) {
		// A one-slot array lets the lambda keep the intent, because getNextStartedActivity
		// consumes it and a second call would return the next one or null.
		Intent[] i = new Intent[1];
		TestSupport.waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private static Menu popup(MyPrograms a) {
		// Clicking the settings view builds the popup, and ShadowPopupMenu returns the latest one
		// built.
		a.findViewById(R.id.settings).performClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		return p.getMenu();
	}
}
