package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RelaxationTest {
	static final String AUDIO = "http://poses.example/media/audio/relax-";
	static Uri opened;

	/** Stands in for the system's downloads provider: any download id opens one small file. */
	public static class Downloads extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			opened = uri;
			try {
				File f = File.createTempFile("relax", ".wav");
				return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void onlineListIsStoredAndShownAgainOffline() {
		start();
		ListAdapter online = rows(openList());
		offline();
		ListAdapter stored = rows(openList());
		assertEquals(2, online.getCount());
		assertEquals(2, stored.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(((Map<?, ?>) online.getItem(i)).get("NAME"), ((Map<?, ?>) stored.getItem(i)).get("NAME"));
			assertEquals(((Map<?, ?>) online.getItem(i)).get("DURATION"), ((Map<?, ?>) stored.getItem(i)).get("DURATION"));
		}
		assertEquals("10 min", ((Map<?, ?>) stored.getItem(1)).get("DURATION"));
	}

	@Test
	public void listFailingAfterAnEarlierOneShowsTheServerError() {
		start();
		openList();
		stubs.StubServer.OUTAGE.add("getlistofrelaxationprograms");
		Relaxation r = openList();
		assertEquals("Server is not responding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(rows(r));
	}

	@Test
	public void playStreamsAndRecordsItsDownloadThenPlaysTheStoredDownloadOffline() {
		start();
		YogaPlayer p = tap(openList(), "Yoga Nidra");
		assertEquals("Yoga Nidra", ((TextView) p.findViewById(R.id.header_title)).getText().toString());
		assertEquals(DataSource.toDataSource(AUDIO + "102.wav"), shadowOf(YogaPlayer.mediaPlayer).getDataSource());
		assertTrue(YogaPlayer.mediaPlayer.isPlaying());
		ShadowDownloadManager dm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
		assertEquals(1, dm.getRequestCount());
		assertEquals(Uri.parse(AUDIO + "102.wav"), shadowOf(dm.getRequest(0)).getUri());
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		assertEquals(0, db.fetch_downloadID("102"));
		TestSupport.waitUntil(() -> db.get_img("102") != null);
		YogaPlayer.btn_play.performClick();
		assertFalse(YogaPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.stopped, shadowOf(YogaPlayer.btn_play.getBackground()).getCreatedFromResId());
		p.findViewById(R.id.back).performClick();
		assertTrue(p.isFinishing());

		offline();
		p = tap(openList(), "Yoga Nidra");
		assertTrue(opened.toString().endsWith("/0"));
		assertTrue(YogaPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.playing, shadowOf(YogaPlayer.btn_play.getBackground()).getCreatedFromResId());
		assertEquals(1, dm.getRequestCount());
	}

	@Test
	public void newerAudioOnTheBackendIsDownloadedAgain() {
		start();
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		db.insert_relaxation("102", "Yoga Nidra", "10 min", "http://poses.example/media/img/relax-102.png", "1",
				AUDIO + "102.wav", "0");
		db.insert_relaxation_download("102", 7, null, "relax-102.wav");
		tap(openList(), "Yoga Nidra");
		assertEquals(DataSource.toDataSource(AUDIO + "102.wav"), shadowOf(YogaPlayer.mediaPlayer).getDataSource());
		ShadowDownloadManager dm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
		assertEquals(1, dm.getRequestCount());
		assertEquals(0, db.fetch_downloadID("102"));
	}

	@Test
	public void shavasanPlaysTheShavasanRelaxationOrSaysItIsMissing() {
		start();
		ShavasanPlayerActivity s = Robolectric.buildActivity(ShavasanPlayerActivity.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Shavasan"));
		assertEquals(s.getString(R.string.shavasan_text),
				((TextView) s.findViewById(R.id.my_yoga_poses_shavasan_text_view)).getText().toString());
		assertEquals("Shavasan", ((TextView) s.findViewById(R.id.header_title)).getText().toString());

		openList();
		s = Robolectric.buildActivity(ShavasanPlayerActivity.class).setup().get();
		assertEquals(DataSource.toDataSource(AUDIO + "101.wav"), shadowOf(YogaPlayer.mediaPlayer).getDataSource());
		assertTrue(YogaPlayer.mediaPlayer.isPlaying());
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());
		assertFalse(YogaPlayer.mediaPlayer.isPlaying());
	}

	@Test
	public void ringingPhonePausesTheRelaxationAudio() {
		start();
		tap(openList(), "Shavasan");
		assertTrue(YogaPlayer.mediaPlayer.isPlaying());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Phone Is Ringing", ShadowToast.getTextOfLatestToast());
		assertFalse(YogaPlayer.mediaPlayer.isPlaying());
		assertEquals(R.drawable.stopped, shadowOf(YogaPlayer.btn_play.getBackground()).getCreatedFromResId());
	}

	private void start() {
		TestSupport.backend();
		Database.newverlist.clear();
		opened = null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Robolectric.setupContentProvider(Downloads.class, "downloads");
	}

	private void offline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private Relaxation openList() {
		Relaxation r = Robolectric.buildActivity(Relaxation.class).setup().get();
		if (r.mProgressDialog != null)
			TestSupport.waitUntil(() -> !r.mProgressDialog.isShowing());
		return r;
	}

	private ListAdapter rows(Relaxation r) {
		return ((ListView) r.findViewById(R.id.list)).getAdapter();
	}

	/** Taps the row with this name and opens the player it starts. */
	private YogaPlayer tap(Relaxation r, String name) {
		ListView list = (ListView) r.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("NAME")))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(name, next.getStringExtra("Aname"));
		return Robolectric.buildActivity(YogaPlayer.class, next).setup().get();
	}
}
