/*
 * Robolectric tests of editing saved programs: deleting whole programs, deleting poses and
 * resetting a default program, and adding poses with repetitions. Each test seeds a guest through
 * MyPrograms, which loads the poses and the two default programs. It then adds an own program,
 * Stretch, in table Stretch0. From there it moves screen by screen, taking each started intent and
 * building the next activity from it. Results are checked both in the list rows, read after
 * forcing a layout, and in the Database tables. Default programs are edited through a copy whose
 * name ends in modify.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyProgramsTest {

	@Test
	public void deletesOwnAndDefaultPrograms() {
		TestSupport.backend();
		MyPrograms hub = seed();
		ModifySavedPrograms screen = modify(hub);
		ListView list = (ListView) screen.findViewById(R.id.mplist);
		// Own programs are listed after the two default programs.
		assertEquals(List.of("Morning Energiser", "Evening Unwind", "Stretch"), names(list, R.id.pname));

		// Deleting an own program removes its name record and its own table, named from the
		// program name and user id 0.
		row(list, 2).findViewById(R.id.btnn1).performClick();
		assertEquals(List.of("Morning Energiser", "Evening Unwind"), names(list, R.id.pname));
		Database db = db();
		assertFalse(db.is_prog_exist("Stretch", 0));
		assertFalse(tableExists(db, "Stretch0"));

		// Deleting a default program leaves neither a default record nor poses for user 0.
		row(list, 0).findViewById(R.id.btnn1).performClick();
		assertEquals(List.of("Evening Unwind"), names(list, R.id.pname));
		db = db();
		assertNull(db.IsDefaultProg(0, "Morning Energiser"));
		assertTrue(db.fetch_def_poses(0, "Morning Energiser").isEmpty());
	}

	@Test
	public void deletesPosesAndResetsDefaultProgram() {
		TestSupport.backend();
		MyPrograms hub = seed();
		ListOfModify screen = open(hub, "Morning Energiser");
		ListView list = (ListView) screen.findViewById(R.id.listView_modify);
		// Morning Energiser opens with its three default poses and a visible Reset, shown for
		// default programs only.
		assertEquals(List.of("Tadasana", "Trikonasana", "Bhujangasana"), names(list, R.id.textView1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reset).getVisibility());

		row(list, 0).findViewById(R.id.delete_button).performClick();
		assertEquals(List.of("Trikonasana", "Bhujangasana"), names(list, R.id.textView1));
		// The delete goes to the Morning Energisermodify copy: pose id 1, Tadasana, is gone,
		// leaving 4 and 5.
		assertEquals(List.of("4", "5"), ids(db().fetch_def_asanaIDs(0, "Morning Energisermodify")));

		screen.findViewById(R.id.reset).performClick();
		// Idling the main looper lets the list refresh after Reset.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Tadasana", "Trikonasana", "Bhujangasana"), names(list, R.id.textView1));
		// Reset copies the default back, so the copy holds ids 1, 4 and 5 again in their original
		// order.
		assertEquals(List.of("1", "4", "5"), ids(db().fetch_def_asanaIDs(0, "Morning Energisermodify")));

		// an own program has no Reset; its delete removes the row from its own table
		screen = open(hub, "Stretch");
		list = (ListView) screen.findViewById(R.id.listView_modify);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.reset).getVisibility());
		row(list, 0).findViewById(R.id.delete_button).performClick();
		assertTrue(names(list, R.id.textView1).isEmpty());
		// Stretch0 itself is emptied, since an own program has no modify copy.
		assertTrue(db().fetch_poses("Stretch0").isEmpty());
	}

	@Test
	public void addsPosesToOwnAndDefaultPrograms() {
		TestSupport.backend();
		MyPrograms hub = seed();
		AddInModify add = openAdd(hub, "Stretch");
		ListView list = (ListView) add.findViewById(R.id.savedpinnedListView);
		// The picker for Stretch leaves out Tadasana, the pose Stretch already holds.
		assertEquals(List.of("Vrikshasana", "Balasana", "Trikonasana", "Bhujangasana", "Ardha Matsyendrasana",
				"Sirsasana", "Chakrasana"), checkNames(list));
		add.findViewById(R.id.done).performClick();
		// Done with nothing checked only shows a toast and starts no screen.
		assertEquals("Please select at least one pose", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		// Balasana at repetition index 2 and Sirsasana at index 3.
		pick(list, 1, 2);
		pick(list, 5, 3);
		ListView poses = doneAndList(add, "Stretch");
		assertEquals(List.of("Tadasana", "Balasana", "Sirsasana"), names(poses, R.id.textView1));
		// textView2 shows repetitions: Tadasana keeps its seeded 2, and spinner indexes 2 and 3
		// become 3 and 4, so index r means r + 1 repetitions.
		assertEquals(List.of("2", "3", "4"), names(poses, R.id.textView2));
		ArrayList<HashMap<String, String>> played = db().fetch_asanaIDs("Stretch0");
		// Stretch0 rows carry the pose ids 1, 3 and 7 in list order; Balasana's RPTN of 3 is index
		// 2 plus one.
		assertEquals(List.of("1", "3", "7"), ids(played));
		assertEquals("3", played.get(1).get("RPTN"));

		add = openAdd(hub, "Morning Energiser");
		list = (ListView) add.findViewById(R.id.savedpinnedListView);
		// For Morning Energiser the picker leaves out the three poses it already holds.
		assertEquals(List.of("Vrikshasana", "Balasana", "Ardha Matsyendrasana", "Sirsasana", "Chakrasana"),
				checkNames(list));
		pick(list, 0, 4);
		// Vrikshasana at index 4 and Chakrasana at index 1 are added after the default poses, both
		// in the list and in the modify copy.
		pick(list, 4, 1);
		poses = doneAndList(add, "Morning Energiser");
		assertEquals(List.of("Tadasana", "Trikonasana", "Bhujangasana", "Vrikshasana", "Chakrasana"),
				names(poses, R.id.textView1));
		played = db().fetch_def_asanaIDs(0, "Morning Energisermodify");
		assertEquals(List.of("1", "4", "5", "2", "8"), ids(played));
		// Vrikshasana's index 4 is stored as 5 repetitions.
		assertEquals("5", played.get(3).get("RPTN"));

		add = openAdd(hub, "Morning Energiser");
		// Cancel only finishes the screen, with no change checked.
		add.findViewById(R.id.cancel).performClick();
		assertTrue(add.isFinishing());
	}

	/**
	 * A guest gets the poses (MyPrograms row 0) and both default programs (row 1), plus an own
	 * program "Stretch" [Tadasana x2]; returns the hub, from which row 2 opens ModifySavedPrograms.
	 */
	private static MyPrograms seed() {
		MyPrograms hub = Robolectric.buildActivity(MyPrograms.class).setup().get();
		ListView rows = (ListView) hub.findViewById(R.id.list);
		// Row 0 loads the poses and row 1 the default programs; the test waits for vflag to reach
		// 1 before adding its own program.
		rows.performItemClick(null, 0, 0);
		assertEquals(MyYogaPoses.class.getName(), next(hub).getComponent().getClassName());
		rows.performItemClick(null, 1, 1);
		assertEquals(MySavedPrograms.class.getName(), next(hub).getComponent().getClassName());
		TestSupport.waitUntil(() -> hub.vflag == 1);
		Database db = db();
		// Stretch is written straight to the database: its table, its name record for user 0 and
		// one Tadasana row with 2 repetitions.
		db.create_prog_table("Stretch0");
		db.insert_prog_name("Stretch", 0);
		db.insert_prog_details("Stretch0", "1", "Tadasana", "2", "B");
		db.close();
		return hub;
	}

	private static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
		// removes it, so each intent is read once.
		TestSupport.waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private static ModifySavedPrograms modify(MyPrograms hub) {
		((ListView) hub.findViewById(R.id.list)).performItemClick(null, 2, 2);
		return Robolectric.buildActivity(ModifySavedPrograms.class, next(hub)).setup().get();
	}

	private static Database db() {
		return new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
	}

	private static boolean tableExists(Database db, String name) {
		return db.getReadableDatabase().rawQuery("select name from sqlite_master where name=?", new String[] {name})
				.moveToFirst();
	}

	/** Taps the program in ModifySavedPrograms and opens the ListOfModify it starts. */
	private static ListOfModify open(MyPrograms hub, String name) {
		ModifySavedPrograms screen = modify(hub);
		ListView list = (ListView) screen.findViewById(R.id.mplist);
		int i = names(list, R.id.pname).indexOf(name);
		list.performItemClick(row(list, i), i, i);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The program is passed to ListOfModify in the name extra.
		assertEquals(name, next.getStringExtra("name"));
		return Robolectric.buildActivity(ListOfModify.class, next).setup().get();
	}

	/** From the program's pose list, "+" opens AddInModify with table_name. */
	private static AddInModify openAdd(MyPrograms hub, String name) {
		ListOfModify screen = open(hub, name);
		screen.findViewById(R.id.btn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(name, next.getStringExtra("table_name"));
		return Robolectric.buildActivity(AddInModify.class, next).setup().get();
	}

	private static ListView doneAndList(AddInModify add, String name) {
		add.findViewById(R.id.done).performClick();
		assertTrue(add.isFinishing());
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(ListOfModify.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getStringExtra("name"));
		Activity list = Robolectric.buildActivity(ListOfModify.class, next).setup().get();
		return (ListView) list.findViewById(R.id.listView_modify);
	}

	/** Checks row i and picks the repetition at index r. */
	private static void pick(ListView list, int i, int r) {
		// Child 0 of a row is the checkbox and child 1 the repetition spinner; idling afterwards
		// lets their listeners run.
		ViewGroup row = row(list, i);
		((CheckBox) row.getChildAt(0)).performClick();
		((Spinner) row.getChildAt(1)).setSelection(r);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewGroup row(ListView list, int i) {
		// A ListView creates row views only after measure and layout; the fixed 480 by 4000 size
		// lays out every row of these short lists, so getChildAt(i) matches adapter position i.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return (ViewGroup) list.getChildAt(i);
	}

	private static List<String> names(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		return out;
	}

	private static List<String> checkNames(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((CheckBox) row(list, i).getChildAt(0)).getText().toString());
		return out;
	}

	/**
	 * Collects the ID column of the database rows, in order.
	 */
	private static List<String> ids(ArrayList<HashMap<String, String>> rows) {
		List<String> out = new ArrayList<>();
		for (HashMap<String, String> m : rows) out.add(m.get("ID"));
		return out;
	}
}
