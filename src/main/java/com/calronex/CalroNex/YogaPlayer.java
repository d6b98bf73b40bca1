/*
 * Plays one relaxation track named by the Aname extra. onCreate sets up the header, a fresh
 * MediaPlayer and the play/pause button, then calls play. play looks the name up in the local
 * Database relaxation list. A stored download plays from DownloadManager's file unless
 * Database.newverlist marks the audio changed, in which case the url streams and a new download is
 * queued. A name with a row but no download yet streams and queues its first download. GetImage
 * fetches the picture off the main thread and stores it against the same id. mediaPlayer and
 * btn_play are static, so each new player screen replaces the ones the last screen set.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Service;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//RELAXATION PLAYER: PLAYS THE RELAXATION NAMED BY Aname, FROM ITS DOWNLOAD WHEN ONE IS STORED
public class YogaPlayer extends Activity implements OnClickListener, OnCompletionListener {
	public static MediaPlayer mediaPlayer;
	public static Button btn_play;
	TextView header;
	Button back;
	ImageView img;
	Database db;
	DownloadManager dm;
	ConnectionDetector cd;
	/**
	 * Filled by play from the matching relaxation row; id stays null when no row has the name.
	 */
	String id, imgurl, audurl;
	/**
	 * The Shavasan rest screen sets its own layout here before calling onCreate.
	 */
	int layout = R.layout.yoga_player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		cd = new ConnectionDetector(getApplicationContext());
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		img = (ImageView) findViewById(R.id.img);
		btn_play = (Button) findViewById(R.id.btn_play);
		String aname = getIntent().getStringExtra("Aname");
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText(aname);
		header.setTypeface(tf);

		// Created before play runs, so setDataSource and the completion listener act on the same
		// player the button toggles.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		btn_play.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		play(aname);
	}

	/**
	 * Finds the relaxation row named aname. A stored download plays from the device unless
	 * newverlist (last entry for the id wins) says its audio changed (cv 2 or 4); otherwise the
	 * audio url streams and its download is queued. The image is fetched again when none is stored
	 * or newverlist says it changed (cv 1 or 4).
	 */
	void play(String aname) {
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		ArrayList<HashMap<String, String>> relaxation_list = db.get_relaxation_list();
		// Every row is checked, so when two rows share a name the last one wins.
		for (HashMap<String, String> map : relaxation_list) {
			if (map.get("NAME").equals(aname)) {
				id = map.get("ID");
				imgurl = map.get("imgurl");
				audurl = map.get("audurl");
			}
		}
		// No row has this name, so there is nothing to play or download; the user is told to open
		// Relaxation online, and the database is closed before returning.
		if (id == null) {
			Toast.makeText(getApplicationContext(), aname + " audio is not stored yet, open Relaxation with internet",
					Toast.LENGTH_LONG).show();
			db.close();
			return;
		}
		// 3 matches none of the values tested below, so with no newverlist entry the stored image
		// and audio are used as they are. Example: entries {5=1} then {5=2} leave cv 2 for id 5,
		// so only the audio is refreshed.
		int cv = 3;
		for (HashMap<String, Integer> map : Database.newverlist) {
			if (map.containsKey(id))
				cv = map.get(id);
		}
		boolean online = cd.isConnectingToInternet();
		if (db.relaxationPosesIsExist(id)) {
			byte[] b = db.get_img(id);
			if (b != null)
				img.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
			// The image is fetched again only when online and either none is stored or cv is 1 or
			// 4; any stored bitmap shows in the meantime.
			if ((b == null || cv == 1 || cv == 4) && online)
				new GetImage().execute(imgurl);
			if ((cv == 2 || cv == 4) && online) {
				// Changed audio streams now while a new download is queued; update_raud_version
				// records the new download id and file name against this id.
				stream();
				db.update_raud_version(id, download(), fileName());
			} else {
				try {
					dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
					// Opens the earlier download by the id stored for this relaxation;
					// openDownloadedFile throws FileNotFoundException, an IOException, when the
					// file is unavailable, and then playback does not start.
					ParcelFileDescriptor file = dm.openDownloadedFile(db.fetch_downloadID(id));
					mediaPlayer.setDataSource(file.getFileDescriptor());
					mediaPlayer.prepare();
					start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (!online) {
			Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
		} else {
			stream();
			// First play online: the track streams while its download is queued, and the download
			// id and file name are recorded; GetImage then stores the picture.
			db.insert_relaxation_download(id, download(), null, fileName());
			new GetImage().execute(imgurl);
		}
		db.close();
	}

	private void stream() {
		try {
			mediaPlayer.setDataSource(audurl);
			mediaPlayer.prepare();
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String fileName() {
		// Last path segment of audurl; a url ending in /a/calm.mp3 gives calm.mp3, used both as
		// the file name on disk and in the database record.
		return audurl.substring(audurl.lastIndexOf('/') + 1);
	}

	// queues the audio into the app's external files folder; returns the download id
	@SuppressLint("NewApi")
	private long download() {
		dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
		Request request = new Request(Uri.parse(audurl));
		request.setVisibleInDownloadsUi(false);
		return dm.enqueue(request.setDestinationInExternalFilesDir(getApplicationContext(), "/CalroNexAudio/",
				fileName()));
	}

	/**
	 * Every start also switches the button to the playing image, so the button stays in step with
	 * the player.
	 */
	private void start() {
		mediaPlayer.start();
		btn_play.setBackgroundResource(R.drawable.playing);
	}

	@Override
	public void onClick(View v) {
		// Toggle: pause keeps the position, so the next tap resumes from where it stopped.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			btn_play.setBackgroundResource(R.drawable.stopped);
		} else {
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called at the end of the track; the next tap calls start, which on a completed
		// MediaPlayer replays from the beginning.
		btn_play.setBackgroundResource(R.drawable.stopped);
	}

	@Override
	public void onBackPressed() {
		// Playback is stopped before finishing so the audio does not continue after the screen
		// closes.
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		finish();
	}

	// fetches the relaxation image, shows it and stores it with the download
	class GetImage extends AsyncTask<String, String, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpResponse response = hClient.execute(new HttpGet(params[0]));
				return EntityUtils.toByteArray(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] b) {
			// A failed fetch leaves the shown image and the stored data as they were.
			if (b == null)
				return;
			img.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
			// A new Database is opened here because play has already closed its own before this
			// callback can run on the main thread.
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			db.update_rimg_version(id, b);
			db.close();
		}
	}
}
