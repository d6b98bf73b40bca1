/*
 * Tests of MySavedPrograms and the MyYogaPosesPlayer it opens. Programs are seeded straight into
 * the "Yoga" database by defaultProgram and ownProgram. play then opens the player with a PNAME
 * extra, configures ShadowMediaPlayer, registers the Downloads provider and waits for a given
 * number of DownloadManager requests; next advances the player and waits the same way, so download
 * counts serve as sync points between steps. The field p holds the activity from the latest play
 * call, and every view lookup goes through it. assertPose compares pose name, repetition counter
 * and pose counter in a single string.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.calronex.CalroNex.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Static because Robolectric creates the Downloads provider, which has no reference to the
	 * test instance. It is never reset, so tests compare against a value read before the action.
	 */
	static int opened;
	Context app = RuntimeEnvironment.getApplication();
	MyYogaPosesPlayer p;

	@Test
	public void savedProgramsListDefaultThenOwnAndTapOpensPlayer() throws Exception {
		TestSupport.backend();
		int uid = TestSupport.newUser();
		defaultProgram(uid);
		ownProgram(uid, "Calm", "3", "Balasana", "1");
		MySavedPrograms saved = Robolectric.buildActivity(MySavedPrograms.class).setup().get();
		ListView list = saved.findViewById(R.id.splist);
		// The default program is listed before the user's own program.
		assertEquals(2, list.getCount());
		assertEquals("Morning Energiser", list.getItemAtPosition(0));
		assertEquals("Calm", list.getItemAtPosition(1));

		MySavedPrograms.bl = 0; // the first run of this process
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the connectivity check fail. The original value is kept so
		// it can be restored for the second tap.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Position 1 is the own program "Calm"; with no network the tap only shows the dialog.
		shadowOf(list).performItemClick(1);
		assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(saved).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(list).performItemClick(1);
		Intent in = shadowOf(saved).getNextStartedActivity();
		assertEquals(MyYogaPosesPlayer.class.getName(), in.getComponent().getClassName());
		// The player learns which program to play only from the PNAME extra.
		assertEquals("Calm", in.getStringExtra("PNAME"));
	}

	@Test
	public void defaultProgramPlaysPoseByPoseAndStopsAtTheStart() throws Exception {
		TestSupport.backend();
		defaultProgram(0);
		play("Morning Energiser", 1);
		// [1/2] is round 1 of Tadasana's 2 repetitions, and [1/3] is pose 1 of the program's 3
		// poses.
		assertPose("Tadasana", "[1/2]", "[1/3]");
		// The image must not be the default placeholder, which shows that a downloaded image is
		// displayed.
		assertNotEquals(R.drawable.default_img, shadowOf(((ImageView) view(R.id.img)).getDrawable()).getCreatedFromResId());
		ViewGroup steps = (ViewGroup) view(R.id.linearlayout);
		assertEquals(3, steps.getChildCount());
		// Each step row holds its text as the first child of its second child.
		View step1 = ((ViewGroup) ((ViewGroup) steps.getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals("Stand with your feet together and your arms by your sides.", text(step1));
		assertEquals(DataSource.toDataSource("http://poses.example/media/audio/pose-1.wav"), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());

		// Each round queues one more download, so round 2 of Tadasana brings the count to 2 and
		// the first round of Trikonasana brings it to 3.
		next(2);
		assertPose("Tadasana", "[2/2]", "[1/3]");
		next(3);
		assertPose("Trikonasana", "[1/2]", "[2/3]");
		// The counter is read before the step because it carries over from other tests.
		int before = opened;
		view(R.id.btn_prev).performClick(); // Tadasana's download is recorded now: the stored file plays
		assertPose("Tadasana", "[2/2]", "[1/3]");
		assertEquals(before + 1, opened);
		view(R.id.btn_prev).performClick();
		assertPose("Tadasana", "[1/2]", "[1/3]");
		// Going back from round 1 of the first pose is refused with a toast and disables the
		// button.
		assertEquals("No Previous audio", ShadowToast.getTextOfLatestToast());
		assertFalse(view(R.id.btn_prev).isEnabled());
	}

	@Test
	public void ownProgramPlaysToItsEndAndAnEmptyOrRemovedOneSaysSo() throws Exception {
		TestSupport.backend();
		int uid = TestSupport.newUser();
		ownProgram(uid, "Twist", "5", "Bhujangasana", "1", "6", "Ardha Matsyendrasana", "1");
		play("Twist", 1);
		// A single repetition gives [1/1]; the program has 2 poses.
		assertPose("Bhujangasana", "[1/1]", "[1/2]");
		// Ten seconds of looper time pass while the audio plays, and the click below pauses it.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		view(R.id.btn_play).performClick(); // paused at 10 s; the next pose still starts at its beginning
		next(2);
		// Staying under 10000 ms shows that the next pose restarted its audio instead of resuming
		// from the paused position.
		assertTrue(player().getCurrentPosition() < 10000);
		assertPose("Ardha Matsyendrasana", "[1/1]", "[2/2]");
		// play makes every source 600000 ms long, so 600 s of looper time reaches the end of the
		// last pose.
		ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS); // the last pose plays to its end
		view(R.id.btn_next).performClick();
		assertEquals("No Next audio", ShadowToast.getTextOfLatestToast());
		assertFalse(view(R.id.btn_next).isEnabled());
		assertPose("Ardha Matsyendrasana", "[1/1]", "[2/2]");

		// A program with no poses gets only its table and name row.
		ownProgram(uid, "Empty");
		Robolectric.buildActivity(MyYogaPosesPlayer.class, new Intent().putExtra("PNAME", "Empty")).setup();
		assertEquals("This program is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ownProgram(uid, "Gone", "99", "Retired", "1"); // a pose the server no longer has
		Robolectric.buildActivity(MyYogaPosesPlayer.class, new Intent().putExtra("PNAME", "Gone")).setup();
		shows("Server is not responding");
	}

	@Test
	public void aFailedPoseOrImageRequestShowsNothingOfTheEarlierPose() throws Exception {
		TestSupport.backend();
		// Three own poses are given to user 0, so the pose counter reads n/3.
		ownProgram(0, "Twist", "5", "Bhujangasana", "1", "6", "Ardha Matsyendrasana", "1", "3", "Balasana", "1");
		play("Twist", 1);
		// The first pose's popup image is not null, so the null result later shows that the
		// earlier image was not kept.
		assertNotNull(popupImage());
		stubs.StubServer.OUTAGE.add("pose-6"); // pose 6's images fail
		next(2);
		assertPose("Ardha Matsyendrasana", "[1/1]", "[2/3]");
		// After the failed image request the main image holds a null bitmap rather than pose 5's
		// bitmap.
		assertNull(((BitmapDrawable) ((ImageView) view(R.id.img)).getDrawable()).getBitmap());
		assertNull(popupImage());
		// Pose 3's details request fails, and the player stays on pose 2.
		stubs.StubServer.OUTAGE.add("getdetailsasanas?asanaid=3");
		view(R.id.btn_next).performClick();
		shows("Server is not responding");
		assertPose("Ardha Matsyendrasana", "[1/1]", "[2/3]");
	}

	@Test
	public void newVersionButtonSyncsOrUpdatesOlderStoredVersions() throws Exception {
		TestSupport.backend();
		ownProgram(0, "Balance", "2", "Vrikshasana", "2");
		play("Balance", 1);
		next(2); // the second round records the pose's download
		// With the stored version current, the first check reports a completed sync.
		AlertDialog synced = checkUpdates(null, "Syncing with server successfull!");
		Database db = new Database(app, "Yoga", null, 1);
		// Pose 2's stored details are overwritten with older image and audio names, and the line
		// below confirms they were stored.
		db.put_ypdetails("2", "Vrikshasana", "30", "old.png", "old.wav", "0", "0"); // an older stored version
		assertEquals("old.png", db.fetch_saved_programs("2").get(0).get("imgurl"));
		db.close();
		// The second check finds the older stored version and updates it.
		AlertDialog updating = checkUpdates(synced, "Updating Please wait...");
		assertFalse(p.mProgressDialog.isShowing()); // the new image's progress closes
		// Two requests come from the rounds played and the third from the refreshed audio.
		assertEquals(3, downloads()); // the new audio is downloaded again
		assertPose("Vrikshasana", "[2/2]", "[1/1]");
		// The third check finds nothing older, which shows the update rewrote the stored details.
		checkUpdates(updating, "Syncing with server successfull!"); // the stored versions were refreshed
	}

	@Test
	public void moreInfoPopupSectionsMuteAndPlayPause() throws Exception {
		TestSupport.backend();
		ownProgram(0, "Rest", "3", "Balasana", "1");
		play("Rest", 1);
		view(R.id.more_info).performClick();
		// The popup appears asynchronously, so the test polls for it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup.getContentView();
		assertEquals("Balasana", text(v.findViewById(R.id.textView1)));
		assertEquals("Gently stretches the back and calms the mind.", text(v.findViewById(R.id.txt1)));
		// button3 switches the popup to another section, changing both the label and the text.
		v.findViewById(R.id.button3).performClick();
		assertEquals("Anatomical Focus :", text(v.findViewById(R.id.space)));
		assertEquals("Lower back and hips", text(v.findViewById(R.id.txt1)));
		// button7 closes the popup.
		v.findViewById(R.id.button7).performClick();
		assertFalse(popup.isShowing());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting at volume 5 makes both the mute to 0 and the return above 0 observable.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		view(R.id.mute).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.soundoff, art(R.id.mute));
		view(R.id.mute).performClick();
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertEquals(R.drawable.soundon, art(R.id.mute));
		view(R.id.btn_play).performClick();
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.stopped, art(R.id.btn_play));
		view(R.id.btn_play).performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.playing, art(R.id.btn_play));
	}

	@Test
	public void shavasanRestPausesAndThePlayerResumesWhereItWas() throws Exception {
		TestSupport.backend();
		ownProgram(0, "Evening", "1", "Tadasana", "1");
		ActivityController<MyYogaPosesPlayer> c = play("Evening", 1);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		int position = player().getCurrentPosition();
		// Three seconds of looper time move the playing audio to at least 3000 ms.
		assertTrue(position >= 3000);
		view(R.id.my_yoga_poses_shavasan_text_view).performClick();
		assertFalse(player().isPlaying());
		Intent in = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ShavasanPlayerActivity.class.getName(), in.getComponent().getClassName());
		// Pausing and stopping the controller stands in for the rest screen covering the player.
		c.pause().stop();

		ShavasanPlayerActivity rest = Robolectric.buildActivity(ShavasanPlayerActivity.class, in).setup().get();
		assertEquals(app.getString(R.string.shavasan_text), text(rest.findViewById(R.id.my_yoga_poses_shavasan_text_view)));
		rest.findViewById(R.id.back).performClick();
		assertTrue(rest.isFinishing());

		// Bringing the player back through restart, start and resume must resume playback at the
		// position read before the rest screen opened.
		c.restart().start().resume();
		assertTrue(player().isPlaying());
		assertEquals(position, player().getCurrentPosition());
	}

	@Test
	public void ringingPausesThePlayerAndIdleReenablesIt() throws Exception {
		TestSupport.backend();
		ownProgram(0, "Calls", "4", "Trikonasana", "2");
		play("Calls", 1);
		next(2); // the pose's download is recorded: the next round would play at once
		// Going back to round 1 makes the audio play from the stored file while the phone events
		// arrive.
		view(R.id.btn_prev).performClick();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.stopped, art(R.id.btn_play));
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// While a call is off hook the play button stays disabled; going back to idle enables it
		// again.
		assertFalse(view(R.id.btn_play).isEnabled());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(view(R.id.btn_play).isEnabled());

		view(R.id.btn_play).performClick();
		// After the player is closed, a ringing broadcast leaves both the pose shown and the
		// stopped audio unchanged.
		view(R.id.back).performClick(); // the player closes and stops its audio
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertPose("Trikonasana", "[1/2]", "[1/1]");
		assertFalse(player().isPlaying());
	}

	/** The downloads provider that DownloadManager.openDownloadedFile reads: an empty audio file. */
	public static class Downloads extends ContentProvider {
		/**
		 * Every open is counted. MODE_CREATE makes the empty cache file if it does not exist, and
		 * it is opened read-only.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			opened++;
			File f = new File(getContext().getCacheDir(), "pose.wav");
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE);
		}
		public boolean onCreate() { return true; }
		/**
		 * The remaining provider methods are inert, because only openFile is needed.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the player on a program and waits for its first pose (n downloads queued). */
	private ActivityController<MyYogaPosesPlayer> play(String name, int n) {
		// Every data source reports a duration of 600000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Android ignores start() without a source (onResume does it); the shadow's default crashes
		ShadowMediaPlayer.setCreateListener((mp, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// The provider is registered under the "downloads" authority.
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		// setup() runs the full create, start and resume lifecycle with the program name as PNAME.
		ActivityController<MyYogaPosesPlayer> c = Robolectric.buildActivity(MyYogaPosesPlayer.class, new Intent().putExtra("PNAME", name)).setup();
		p = c.get();
		// The player counts as ready once n download requests have been queued.
		waitUntil(() -> downloads() == n);
		return c;
	}

	private void next(int n) {
		view(R.id.btn_next).performClick();
		waitUntil(() -> downloads() == n);
	}

	private int downloads() {
		// Counts every request enqueued on this DownloadManager since the test began.
		return shadowOf((DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
	}

	private AlertDialog checkUpdates(AlertDialog previous, String message) {
		view(R.id.newver).performClick();
		// The dialog must differ from previous as well as match the message, because the sync
		// message repeats and a stale dialog would otherwise pass.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void shows(String message) {
		waitUntil(() -> message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Opens more info for the pose shown, closes the popup and returns its image. */
	private Bitmap popupImage() {
		// Keeping the earlier popup lets the wait detect a newly created one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		view(R.id.more_info).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		v.findViewById(R.id.button7).performClick();
		// The image is read after the popup is dismissed; its content view still holds the
		// drawable.
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	private void phone(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling the main looper lets the player's receiver handle the broadcast before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	private static MediaPlayer player() {
		// The media player is read from a static field of MyYogaPosesPlayer rather than from the
		// activity p.
		return MyYogaPosesPlayer.mediaPlayer;
	}

	private View view(int id) {
		return p.findViewById(id);
	}

	private void assertPose(String name, String repetition, String pose) {
		assertEquals(name + repetition + pose, text(view(R.id.yposename)) + text(view(R.id.rpt2)) + text(view(R.id.asana_no2)));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private int art(int id) {
		// The resource id the background was created from identifies which art a button shows.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/** Morning Energiser (poses 1, 4, 5, twice each) as the sync stores it: UpdateYogaPoses' Database calls. */
	private void defaultProgram(int uid) {
		// Each pose goes into both lists with the same id and 2 repetitions, giving the three
		// poses played twice each.
		ArrayList<HashMap<String, String>> det = new ArrayList<>(), todo = new ArrayList<>();
		String[] poses = {"1", "Tadasana", "4", "Trikonasana", "5", "Bhujangasana"};
		for (int i = 0; i < poses.length; i += 2) {
			det.add(map("A_ID", poses[i], "A_NAME", poses[i + 1], "A_RPTN", "2"));
			todo.add(map("ASANA_ID", poses[i]));
		}
		Database db = new Database(app, "Yoga", null, 1);
		db.insert_def_prog(uid, new ArrayList<>(List.of(map("PROG_ID", "1", "PROG_NAME", "Morning Energiser"))));
		db.create_def_prog_details("Morning Energiser");
		db.insert_def_prog_details("Morning Energiser", uid, det, todo);
		db.insert_duplicate_def_progdetails("Morning Energiser", uid);
		db.close();
	}

	/** An own program saved as MyYogaPoses saves it; poses given as id, name, repetition. */
	private void ownProgram(int uid, String name, String... poses) {
		Database db = new Database(app, "Yoga", null, 1);
		// The table is named program name plus user id, the same convention programRows in
		// MyYogaPosesTest reads.
		db.create_prog_table(name + uid);
		db.insert_prog_name(name, uid);
		// Poses are read as id, name, repetition triples; a trailing partial triple would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < poses.length; i += 3)
			db.insert_prog_details(name + uid, poses[i], poses[i + 1], poses[i + 2], "B");
		db.close();
	}

	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<>();
		// Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}
}
