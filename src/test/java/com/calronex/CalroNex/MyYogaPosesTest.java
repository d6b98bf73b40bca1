/*
 * Tests of the MyYogaPoses screen, which builds a user's own program from checked poses. Each test
 * signs up a user and stores that user's to-do and not-to-do poses through storePoses, using the
 * same Database calls the sync screens use, before opening the screen. The tests then drive the
 * screen: pick checks a row and sets its repetition, and create types a name into the dialog and
 * confirms it. Results are read back with programRows from the per-user program table, named
 * program name plus user id. The third test follows the refresh path through YogaPosesUpdate and
 * back into a new MyYogaPoses.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyYogaPosesTest {
	private static final String API = "http://www.studio-host.example/ypandroid/api/";

	@Test
	public void checkedPosesBecomeAProgramInMySavedPrograms() throws Exception {
		TestSupport.backend();
		// The returned id is used both for the backend requests and as the suffix of the program
		// table names.
		int id = TestSupport.newUser();
		storePoses(id);
		MyYogaPoses screen = Robolectric.buildActivity(MyYogaPoses.class).setup().get();
		// Spinner index i stores repetition i + 1: index 2 becomes Tadasana=3 and index 3 becomes
		// Vrikshasana=4 in the final assertion.
		pick(screen, "Tadasana", 2);
		pick(screen, "Vrikshasana", 3);
		create(screen, "Sun Flow");

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MySavedPrograms.class.getName(), next.getComponent().getClassName());
		// Building MySavedPrograms from the very intent the screen sent checks that the new
		// program appears where the user lands.
		MySavedPrograms saved = Robolectric.buildActivity(MySavedPrograms.class, next).setup().get();
		Adapter programs = ((ListView) saved.findViewById(R.id.splist)).getAdapter();
		// The new program is the last entry of the saved programs list.
		assertEquals("Sun Flow", programs.getItem(programs.getCount() - 1));
		assertEquals("[Tadasana=3, Vrikshasana=4]", programRows("Sun Flow" + id));
	}

	@Test
	public void namesAndSelectionsAreCheckedAndNotToDoPosesStayApart() throws Exception {
		TestSupport.backend();
		int id = TestSupport.newUser();
		// The medical record is saved before the poses are fetched, so the not-to-do list stored
		// below reflects it.
		TestSupport.get(API + "savemedicalDetails?userID=" + id + "&problemid=2&problemstatus=2");
		storePoses(id); // back pain rules out 5, 6 and 8
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		// A default program named Morning Energiser is seeded so the duplicate-name check is shown
		// to cover default programs as well.
		db.insert_def_prog(id, list(new String[][] {{"PROG_ID", "1", "PROG_NAME", "Morning Energiser"}}));
		db.close();
		MyYogaPoses screen = Robolectric.buildActivity(MyYogaPoses.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pinnedListView);
		ArrayList<String> shown = new ArrayList<String>();
		// Each adapter row is rendered. Header rows have a textItem view and pose rows do not, so
		// a null marks a pose row. A pose's checkbox visibility must match isEnabled, and
		// unselectable poses are recorded with "(not)".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) v.findViewById(R.id.textItem);
			if (t == null) {
				t = (TextView) v.findViewById(R.id.my_yoga_poses_textView1);
				boolean selectable = v.findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE;
				assertEquals(selectable, list.getAdapter().isEnabled(i));
				shown.add(t.getText() + (selectable ? "" : "(not)"));
			} else {
				shown.add("#" + t.getText());
			}
		}
		// Level headers come first with their poses, and the not-suitable section comes last with
		// all three excluded poses.
		assertEquals("[#Beginner, Tadasana, Vrikshasana, Balasana, #Intermediate, Trikonasana, #Advanced, Sirsasana,"
				+ " #Not suitable for you, Bhujangasana(not), Ardha Matsyendrasana(not), Chakrasana(not)]", shown.toString());

		// The checks run in this order: no pose selected, then a blank name (spaces count as
		// blank), then a duplicate name. No activity starts while any of them fails.
		create(screen, "Mine");
		assertEquals("Please select at least one yoga pose", ShadowToast.getTextOfLatestToast());
		// checkall checks only the selectable poses; the stored rows below contain none of the
		// three not-to-do poses.
		screen.findViewById(R.id.checkall).performClick();
		create(screen, "  ");
		assertEquals("Please enter a program name", ShadowToast.getTextOfLatestToast());
		create(screen, "Morning Energiser");
		assertEquals("A program with this name already exists", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		create(screen, "Mine");
		assertEquals(MySavedPrograms.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// No spinner was touched, so each pose keeps the repetition the screen preselected for it.
		assertEquals("[Tadasana=2, Vrikshasana=2, Balasana=1, Trikonasana=2, Sirsasana=1]", programRows("Mine" + id));
		// The second "Mine" is refused because the first one now exists.
		create(screen, "Mine");
		assertEquals("A program with this name already exists", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void refreshListsAndStoresPosesThatBecameSuitable() throws Exception {
		TestSupport.backend();
		int id = TestSupport.newUser();
		TestSupport.get(API + "savemedicalDetails?userID=" + id + "&problemid=2&problemstatus=2");
		storePoses(id);
		// Problem 2 is set back to status 0 after the poses were stored, so the server now treats
		// the stored not-to-do poses as suitable.
		TestSupport.get(API + "savemedicalDetails?userID=" + id + "&problemid=2&problemstatus=0");
		// newPoses is a static list on Database, so it is cleared to keep entries left from
		// storePoses out of the refresh.
		Database.newPoses.clear();

		MyYogaPoses screen = Robolectric.buildActivity(MyYogaPoses.class).setup().get();
		screen.findViewById(R.id.btn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		final YogaPosesUpdate update = Robolectric.buildActivity(YogaPosesUpdate.class, next).setup().get();
		// The update screen shows tick4 when it has finished, so the list is read only after that.
		TestSupport.waitUntil(() -> update.findViewById(R.id.tick4).getVisibility() == View.VISIBLE);
		ViewGroup l1 = (ViewGroup) update.findViewById(R.id.l1);
		ArrayList<String> listed = new ArrayList<String>();
		for (int i = 0; i < l1.getChildCount(); i++)
			listed.add(((TextView) l1.getChildAt(i)).getText().toString());
		assertEquals("[Bhujangasana, Ardha Matsyendrasana, Chakrasana]", listed.toString());

		update.findViewById(R.id.train_btn).performClick();
		next = shadowOf(update).getNextStartedActivity();
		MyYogaPoses again = Robolectric.buildActivity(MyYogaPoses.class, next).setup().get();
		// The count is 8 poses plus 3 level headers (Beginner, Intermediate, Advanced); the
		// not-suitable header is gone because no pose is excluded any more.
		assertEquals(8 + 3, ((ListView) again.findViewById(R.id.pinnedListView)).getAdapter().getCount());
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		assertEquals(8, db.fetch_programs(id).size());
		assertTrue(db.fetch_Not_programs(id).isEmpty());
		db.close();
	}

	/** Stores the user's poses from the backend with the Database calls the sync screens use. */
	private static void storePoses(int id) throws Exception {
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		// Both pose lists are fetched from the backend under the user's id before anything is
		// written.
		JSONArray todo = TestSupport.get(API + "getasanastodo?userid=" + id).getJSONArray("getasanatodo");
		JSONArray not = TestSupport.get(API + "getasanasnottodo?userid=" + id).getJSONArray("getasanasnottodo");
		// Null bitmaps, one slot per pose, keep the image arrays the same length as the pose
		// lists.
		db.insert_asana_todo(poses(todo), id, new Bitmap[todo.length()]);
		db.insert_asana_not_todo(poses(not), id, new Bitmap[not.length()]);
		db.close();
	}

	private static ArrayList<HashMap<String, String>> poses(JSONArray a) throws Exception {
		String[][] rows = new String[a.length()][];
		for (int i = 0; i < a.length(); i++)
			rows[i] = new String[] {"ASANA_ID", a.getJSONObject(i).getString("AsanaId"), "ASANA_NAME",
					a.getJSONObject(i).getString("asananame"), "ASANA_LEVEL", a.getJSONObject(i).getString("asanalevel"),
					"REPEATATION", a.getJSONObject(i).optString("repeatation")};
		return list(rows);
	}

	/**
	 * Each row is alternating key and value; an odd-length row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<HashMap<String, String>> list(String[][] rows) {
		ArrayList<HashMap<String, String>> l = new ArrayList<HashMap<String, String>>();
		for (String[] r : rows) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (int k = 0; k < r.length; k += 2)
				m.put(r[k], r[k + 1]);
			l.add(m);
		}
		return l;
	}

	/**
	 * Lists the table's stored poses as name=repetition in the order fetch_poses returns them.
	 */
	private static String programRows(String table) {
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		ArrayList<String> rows = new ArrayList<String>();
		for (HashMap<String, String> p : db.fetch_poses(table))
			rows.add(p.get("A_NAME") + "=" + p.get("A_RPTN"));
		db.close();
		return rows.toString();
	}

	/** Checks the pose's row on screen and chooses the repetition at index rep of its spinner. */
	private static void pick(MyYogaPoses screen, String name, int rep) {
		// The main looper is idled so the list has laid out its rows. Only children currently on
		// screen are searched, so a pose scrolled out of view ends in the AssertionError.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.pinnedListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView t = (TextView) row.findViewById(R.id.my_yoga_poses_textView1);
			if (t != null && t.getText().toString().equals(name)) {
				row.findViewById(R.id.checkBox1).performClick();
				((Spinner) row.findViewById(R.id.my_yoga_poses_spinner1)).setSelection(rep);
				// Idling again lets the click and selection listeners run before the next pick or
				// create.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(name + " not on screen");
	}

	private static void create(MyYogaPoses screen, String name) {
		// The dialog comes from ShadowAlertDialog's latest dialog, and the final idle lets toasts
		// or the activity start happen before the caller asserts.
		screen.findViewById(R.id.create_new_program).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.progname)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
