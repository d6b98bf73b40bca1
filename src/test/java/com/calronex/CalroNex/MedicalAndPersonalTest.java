/*
 * Robolectric tests of the medical-history and personal-details screens against the stub backend
 * started by TestSupport.backend. The first test changes a medical answer, saves, and waits for
 * UpdateYogaPoses to sync. It then checks the server's to-do and not-to-do pose lists and the
 * local database. The second saves personal details, forces a failing save through
 * StubServer.OUTAGE, and reloads the form. The third walks the guest dialog and the order of the
 * form's validation messages. Helpers read the ListView rows, load a filled personal form, and
 * collect AsanaId values from a server list.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalAndPersonalTest {
	/**
	 * Base for the backend read endpoints; the helpers append an endpoint name and a userid to it.
	 */
	static final String API = "http://www.app-backend.example/mobile/api/";

	@Test
	public void changedAnswerMovesPoseToNotToDoAfterSave() throws Exception {
		TestSupport.backend();
		int id = TestSupport.newUser();
		// Pose 2 starts on the server's to-do list, so the later move to not-to-do is a real
		// change.
		assertTrue(poses("getasanastodo", id).contains(2));
		MyMedicalHistory a = Robolectric.buildActivity(MyMedicalHistory.class).setup().get();
		View knee = row(a, 2);
		assertEquals("Do you have knee problems?", ((TextView) knee.findViewById(R.id.medical_textview1)).getText());
		assertTrue(((RadioButton) knee.findViewById(R.id.radio0)).isChecked());
		((RadioButton) knee.findViewById(R.id.radio2)).performClick();
		// One click leaves exactly one pending change in the static save_map, the entry 3 to 2.
		assertEquals(Collections.singletonMap(3, 2), MyMedicalHistory.save_map);

		a.findViewById(R.id.btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdateYogaPoses.class.getName(), next.getComponent().getClassName());
		UpdateYogaPoses u = Robolectric.buildActivity(UpdateYogaPoses.class, next).setup().get();
		TestSupport.waitUntil(() -> u.findViewById(R.id.tick4).getVisibility() == View.VISIBLE); // sync done
		assertEquals(2, new Database(u, "Yoga", null, 1).fetch_Not_programs(id).size());
		assertTrue(poses("getasanasnottodo", id).contains(2));
		assertFalse(poses("getasanastodo", id).contains(2));

		MyMedicalHistory again = Robolectric.buildActivity(MyMedicalHistory.class).setup().get();
		// A fresh screen reloads the answers, so radio2 being checked shows that the saved answer
		// persisted.
		assertTrue(((RadioButton) row(again, 2).findViewById(R.id.radio2)).isChecked());
		// a second sync puts no ruled-out pose (2, 3) back into Evening Unwind {2, 6, 3}
		again.findViewById(R.id.btn).performClick();
		UpdateYogaPoses second = Robolectric.buildActivity(UpdateYogaPoses.class, shadowOf(again).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> second.findViewById(R.id.tick4).getVisibility() == View.VISIBLE);
		List<HashMap<String, String>> unwind = new Database(second, "Yoga", null, 1).fetch_def_poses(id, "Evening Unwind");
		assertEquals(1, unwind.size());
		assertEquals("6", unwind.get(0).get("A_ID"));
		// the user leaves while the answers still load
		List<Runnable> loading = new ArrayList<>();
		// overrideExecutor collects the screen's AsyncTask instead of running it, so the activity
		// can be destroyed first. Running the task afterwards and idling the main looper lets its
		// callbacks fire against the destroyed activity; the test passes if nothing throws.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		Robolectric.buildActivity(MyMedicalHistory.class).setup().pause().stop().destroy();
		// Restored so that later tasks run on the normal executor again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		loading.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalDetailsEditShowsOnNextLoad() throws Exception {
		TestSupport.backend();
		int id = TestSupport.newUser();
		// load waits until the email field holds an @, meaning the stored details have arrived.
		MyPersonalDetails a = load();
		set(a, R.id.editText1, "Asha");
		set(a, R.id.editText6, "House 5 & 6, Park Street");
		set(a, R.id.editpwd, "lotus+42");
		set(a, R.id.editText3, "asha" + id + "@Mail.Studio-2.example");
		((Spinner) a.findViewById(R.id.editText8)).setSelection(1);
		((RadioButton) a.findViewById(R.id.radio2)).setChecked(true);
		// The values include &, spaces, + and a mixed-case domain, so the reload below shows
		// whether they survive the round trip unchanged.
		a.findViewById(R.id.btn).performClick();
		// The success dialog is recognised by its Done title and the message checked next.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Done".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("Personal details saved successfully",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		stubs.StubServer.OUTAGE.add("savepersonaldetails"); // a second save fails
		a.findViewById(R.id.btn).performClick();
		// This waits for the progress dialog to close rather than for a new dialog, since the
		// earlier Done dialog would still count as the latest.
		TestSupport.waitUntil(() -> !a.mProgressDialog.isShowing());
		assertEquals("Server Error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Cleared so that the reload below and later tests reach the stub normally.
		stubs.StubServer.OUTAGE.clear();

		MyPersonalDetails b = load();
		assertEquals("Asha", text(b, R.id.editText1));
		assertEquals("House 5 & 6, Park Street", text(b, R.id.editText6));
		assertEquals("lotus+42", text(b, R.id.editpwd));
		// Logging in with the new email and the password, with + escaped as %2B, must return this
		// user's session id, proving both were saved.
		assertEquals(id, TestSupport.get("http://www.studio-host.example/ypandroid/api/doLogin?userID=" + text(b, R.id.editText3)
				+ "&password=lotus%2B42").getJSONArray("login").getJSONObject(0).getInt("sessionid"));
		// Spinner position 1, chosen before saving, comes back as India.
		assertEquals("India", ((Spinner) b.findViewById(R.id.editText8)).getSelectedItem().toString());
		assertTrue(((RadioButton) b.findViewById(R.id.radio2)).isChecked());
	}

	@Test
	public void formChecksAndGuestDialog() throws Exception {
		TestSupport.backend();
		// Opened with no user registered yet, the screen shows a dialog with a custom view, and
		// its positive button leads to Account.
		MyPersonalDetails g = Robolectric.buildActivity(MyPersonalDetails.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(shadowOf(d).getView());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> !d.isShowing());
		assertEquals(Account.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		// A user is registered only after the guest check, so the next screen has details to load.
		int id = TestSupport.newUser();
		MyPersonalDetails a = load();
		set(a, R.id.editText1, "");
		set(a, R.id.editText4, "");
		// each step mends the last fault; the form names the first one left
		Object[][] steps = {{R.id.editText3, "", "Please Enter Username"},
				{R.id.editText3, "bad@mail", "Please Enter First Name"}, {R.id.editText1, "123", "Invalid First Name"},
				{R.id.editText1, "Test", "Please Enter Your Country"}, {R.id.editText8, 1, "Please Enter Your Address"},
				{R.id.editText6, "Home", "Please Enter Birthdate"}, {R.id.editText4, "1990/1/1", "Invalid Email Address"}};
		// An Integer value is a spinner position; a String is typed into an EditText.
		for (Object[] s : steps) {
			if (s[1] instanceof Integer)
				((Spinner) a.findViewById((Integer) s[0])).setSelection((Integer) s[1]);
			else
				set(a, (Integer) s[0], (String) s[1]);
			// Each click of save2 must show the toast for the first field still failing.
			a.findViewById(R.id.save2).performClick();
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		// The address is still empty on the server although the form ended with Home, so none of
		// the rejected saves was sent.
		JSONObject stored = TestSupport.get(API + "getpersonaldetails?userid=" + id).getJSONArray("personaldetails")
				.getJSONObject(0);
		assertEquals("Test", stored.getString("first_name"));
		assertEquals("", stored.getString("address"));
	}

	private static View row(MyMedicalHistory a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The medical list is ready only when its adapter has all 4 rows; getView then builds the
		// requested row.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return list.getAdapter().getView(pos, null, list);
	}

	private static MyPersonalDetails load() {
		MyPersonalDetails a = Robolectric.buildActivity(MyPersonalDetails.class).setup().get();
		// An @ in the email field means the stored details have been filled in.
		TestSupport.waitUntil(() -> text(a, R.id.editText3).contains("@"));
		return a;
	}

	private static String text(MyPersonalDetails a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void set(MyPersonalDetails a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static List<Integer> poses(String endpoint, int id) throws Exception {
		JSONObject o = TestSupport.get(API + endpoint + "?userid=" + id);
		// The response's first key names its array, so one helper serves both the to-do and the
		// not-to-do endpoints.
		JSONArray arr = o.getJSONArray(o.keys().next());
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++)
			ids.add(arr.getJSONObject(i).getInt("AsanaId"));
		return ids;
	}
}
