/*
 * Plays a saved yoga program pose by pose, with each pose's audio, main image and step list. The
 * program's rows from the local database are expanded into asanaIDs, which holds one entry per
 * repetition; aidindex walks that list through Next, Prev and track completion. An entry whose
 * audio the database already records as downloaded plays from the DownloadManager file, with its
 * name and images read from the database (cv 3). Any other entry is fetched by asanaDetails, which
 * stores the details, draws the UI and streams the audio (cv 5); setimageasync, setthumbimageasync
 * and setstepimageasync then save step images and enqueue the audio download. Flags shared across
 * these callbacks steer the work: cv picks the setUI branch and whether the image chain ends in an
 * audio download, cc marks step images to refresh, and f carries each network task's error.
 * CheckUpdates re-fetches the current pose and passes the stored version lists to checkVersion,
 * which sets cv and cc.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for four roles: onClick handles play and mute, onTouch seeks
 * from the seek bar, onCompletion advances to the next entry when a track ends, and
 * onBufferingUpdate shows the streamed buffer as the seek bar's secondary progress.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyYogaPosesPlayer extends Activity implements OnClickListener,
		OnTouchListener, OnCompletionListener, OnBufferingUpdateListener {
	/**
	 * rpt2 shows the repetition counter as "[done/total]" and asana_no2 shows the pose counter as
	 * "[pose/count]"; nextCount, prevCount and the cv 5 branch of setUI write them.
	 */
	TextView header_title, rpt1, rpt2, asana_name, atxt, duration;
	TextView asana_no1, asana_no2, shavasan_btn_text;
	private Button btn_prev, btn_next, btn_back, btn_mute;
	/**
	 * Static, so the reference outlives one activity instance; init assigns the current screen's
	 * button each time onCreate runs.
	 */
	public static Button btn_play;
	ImageView imageView;
	Button newver, btn_more_info, benefit, asana_pos, ana, b_dont, b_prec,
			more_info, btnClosePopup, shavasan_btn;
	private SeekBar seekBar;
	/**
	 * One player shared by every instance of this screen. init releases any player left by an
	 * earlier instance before it creates a new one, and the same static field is the one onResume
	 * restarts.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Duration in milliseconds of the prepared track. It converts between seek bar percent and
	 * milliseconds: with 200000 ms, progress 25 maps to 200000 / 100 * 25 = 50000 ms.
	 */
	private int lengthOfAudio;
	/**
	 * Handler created on the UI thread; it reposts the seek bar refresh every second while audio
	 * plays.
	 */
	private final Handler handler = new Handler();
	String popup_asana_name;
	TextView txtview1, txtview2, txtview3, txtview4, txtview5, txtview6;
	ImageView popup_img;
	private PopupWindow pwindo;
	String ana_focus, aware, to_do, dont, prec, tips, prep, folw;
	String g_benefits, w_benefits, therapy_appln, taking_pos, release_pos;
	String data, data1, aud, audurl, audurl1, aname, imgurl;
	/**
	 * Base address for the per-pose details request; the pose ID is appended, so ID "12" gives
	 * "...asanaID=12".
	 */
	String url = "http://poses.example/api/getdetailsasanas?asanaID=";
	String aid, url1;
	String next_pname;
	asanaDetails details;
	int length, arrlength;
	/**
	 * Static resume point in milliseconds. updateSeekProgress refreshes it each second, onPause
	 * and the Shavasan button store it, and onResume seeks back to it.
	 */
	public static int currentPosition;
	CheckUpdates cu;
	static String GENERAL_BENEFITS = "generalbenefits";
	static String BENEFITS_FOR_WOMEN = "benefitsforwomen";
	static String THERAPEUTIC_APP = "therapeuticapplications";
	static String TAKING_POSITION = "takingthepositions";
	static String RELEASING_POSITION = "Releasingthepositions";
	static String FOCUS = "anatomicalfocus";
	static String AWARENESS = "AnatomicalAwareness";
	static String DOS = "dos";
	static String DONTS = "donts";
	static String PRECAUTIONS = "precautionsncontraindications";
	static String VARIATIONS_TIPS = "variationsntips";
	static String PREPARATORY = "preparatoryposes";
	static String FOLLOW = "followupposes";
	static String IMGURL = "imageurl";
	JSONObject jsobj, jsonobject, jsonobject1;
	JSONArray jsonarray, jsonarray1;

	/**
	 * asanaDetails holds the program rows read from the database, each with "ID" and "RPTN"
	 * strings; stepslist holds step rows read back for local display.
	 */
	ArrayList<HashMap<String, String>> asanaDetails, stepslist;
	/**
	 * asanaIDs is the play order: each pose ID appears once per repetition, so its size is the
	 * number of tracks in the program.
	 */
	ArrayList<String> asanaIDs, stepimg;
	/**
	 * aidindex is the position in asanaIDs of the entry on screen. Next, Prev and onCompletion
	 * step it and pull it back so that it stays between 0 and length - 1.
	 */
	int index = 0, aidindex = 0;
	/**
	 * cv picks how a pose is shown: 3 means everything comes from the database, 5 means a first
	 * load from the server, and 1, 2 and 4 are set by checkVersion from the stored version list.
	 * csv holds the last step version read, and cc becomes 1 when any step version differs from 3,
	 * which makes the step images reload and get stored again.
	 */
	int cv = 5, csv = 0, cc = 0;
	ArrayList<HashMap<String, String>> arraylist, arraylist_steps, arraylist1,
			arraylist_except_steps;
	JSONArray jsonArray1;
	ArrayList<HashMap<String, Integer>> newlist, newsteplist;
	Bitmap bitmap, bitmap1, bitmap2, img, main_img;
	Database db;
	ImageLoader imgloader;
	setthumbimageasync thmbimgasync;
	setimageasync imgasync;
	setstepimageasync imgstepasync;
	/**
	 * tpath collects the saved thumbnail paths in step order. setthumbimageasync clears and
	 * refills it, and downloadFile and update_step_img store it.
	 */
	ArrayList<String> thumbimg, tpath = new ArrayList<String>();
	CallReceiver callReceiver;

	/**
	 * DownloadManager ID of the most recently enqueued audio download; the completion receiver
	 * checks this ID's status.
	 */
	long enqueue1;
	DownloadManager dm;
	String fileName;
	/**
	 * Filled by setstepimageasync in step order, index-aligned with tpath.
	 */
	ArrayList<String> spath = new ArrayList<String>(); // stepimg download path
	ImageLoader imageLoader;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	BroadcastReceiver receiver;

	LinearLayout ll;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	ProgressDialog mProgressDialog;
	SessionManagement session;
	/**
	 * def_fl is 1 when the program is a default one. Such programs are looked up with pname +
	 * "modify" plus the session ID, while user programs use pname followed by the session ID.
	 */
	int session_id, def_fl;
	HashMap<String, Integer> userDetails;

	/**
	 * f carries the error of the last network task: 1 for asanaDetails, 2 for CheckUpdates, 3 for
	 * ExpandJSON. The task's onPostExecute shows the server error dialog and resets f to 0.
	 */
	int f = 0, fl = 0, counter = 0, flag = 0, callfl = 0;

	/**
	 * poseno_next counts poses reached. rptn_next and rptn_prev count repetitions within the
	 * current pose when moving forward and backward, against the totals total_rptn_next and
	 * total_rptn_prev read from the database.
	 */
	int poseno_next = 0, rptn_next = 0, total_rptn_next = 0, total_rptn_prev = 0;
	int pcount, rptn_prev, element;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_yogaposes_player);
		// Keeps the display on while a program plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// connection manager
		cd = new ConnectionDetector(getApplicationContext());

		asanaDetails = new ArrayList<HashMap<String, String>>();
		asanaIDs = new ArrayList<String>();

		// Must follow setContentView, because init looks up views by ID, and must precede the
		// listener setup below, which uses the buttons it assigns.
		init();

		// Initialize sessionmanagement
		session = new SessionManagement(getApplicationContext());
		// Get user details
		userDetails = session.getUserDetails();
		// The user details must contain "session_id", since unboxing a missing Integer throws.
		session_id = userDetails.get("session_id");

		// pname is the program name passed in the intent
		Intent intent = getIntent();
		String pname = intent.getStringExtra("PNAME");
		// Copied to a field because onCompletion, nextCount, prevCount and setUI run outside this
		// method and need the program name.
		next_pname = pname;
		// typeface
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		header_title.setText(pname);
		header_title.setTypeface(tf);

		String a1;
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// Chooses the lookup key. A default program is read with session_id and pname + "modify";
		// a user program is read with pname + session_id, so "Morning" and session 7 give
		// "Morning7".
		if (db.IsDefaultProg(session_id, pname) != null) 
		{
			String pname1 = pname + "modify";
			asanaDetails = db.fetch_def_asanaIDs(session_id, pname1);
			def_fl = 1;
		} else 
		{
			String pname1 = pname + session_id;
			asanaDetails = db.fetch_asanaIDs(pname1);
		}
		db.close();
		// For an empty program, only the dialog is shown, and its OK button returns to
		// MySavedPrograms with the back stack above it cleared. asanaIDs stays empty and length
		// stays 0.
		if (asanaDetails.isEmpty()) // if the saved program is empty
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Alert !");
			builder.setMessage("This program is empty");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(MyYogaPosesPlayer.this,
									MySavedPrograms.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else 
		{
			// each pose id is added once per repetition
			for (int i = 0; i < asanaDetails.size(); i++) 
			{
				// Expansion example: rows (ID 4, RPTN 2) and (ID 9, RPTN 1) give asanaIDs [4, 4,
				// 9] and length 3. A RPTN that is not a number throws NumberFormatException out of
				// onCreate.
				String rptn = asanaDetails.get(i).get("RPTN");
				String id = asanaDetails.get(i).get("ID");
				int rp = Integer.parseInt(rptn);
				System.out.println("RR"+rp);
				for (int j = 0; j < rp; j++) 
				{
					asanaIDs.add(id);
				}
			}

			length = asanaIDs.size();
			// With one track there is nowhere to move, so both navigation buttons are disabled.
			// Prev is already off from init because play starts at entry 0.
			if (length == 1) 
			{
				btn_next.setEnabled(false);
				btn_prev.setEnabled(false);
			}
			String id = asanaIDs.get(aidindex);
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			// The entry counts as stored on the device only when is_aid_exist returns non-null and
			// poses_fetch_downloadID returns something other than -1; both values are tested
			// below.
			a1 = db.is_aid_exist(id);
			// Reads the pose name with the same key choice as the program lookup above.
			if (def_fl == 1) 
			{
				String pname1 = pname + "modify";
				aname = db.get_def_asananame(session_id, id, pname1);
			} else 
			{
				String pname1 = pname + session_id;
				aname = db.get_asananame(id, pname1);
			}
			isInternetPresent = cd.isConnectingToInternet();
			aid = id;
			long a = db.poses_fetch_downloadID(id);
			System.out.println("***id" + id);
			System.out.println("DWNLD" + a + a1);
			// Local path: play the downloaded file and draw the UI from the database. Otherwise
			// the details are fetched from the server.
			if (a1 != null && a != -1) 
			{
				try {
					dm = (DownloadManager) this
							.getSystemService(Service.DOWNLOAD_SERVICE);
					System.out.println("DD1" + a);
					// openDownloadedFile throws FileNotFoundException when the download's file is
					// gone; the catch below then only logs, and neither the audio nor the UI is
					// set up.
					ParcelFileDescriptor file = dm.openDownloadedFile(a);

					mediaPlayer.setDataSource(file.getFileDescriptor());
					// The descriptor can be closed once setDataSource returns, because the player
					// keeps its own reference.
					file.close();

					// Synchronous prepare on the UI thread; getDuration is valid only after this
					// succeeds.
					mediaPlayer.prepare();
					lengthOfAudio = mediaPlayer.getDuration();
					// Starts playback, since a freshly prepared player is not playing.
					playAudio();
					mediaPlayer.setOnCompletionListener(this);
					// cv must be 3 before setUI so that it takes the database branch.
					cv = 3;
					nextCount(id); // for counting purpose
					// Passes null lists because the cv 3 branch reads everything from the
					// database, and stepThumbImgUi with cc 0 also ignores the list.
					setUI(null, null, id);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else 
			{

				// cv keeps its initial 5 here, so the server result goes through the first-load
				// branch of setUI and later the full image and audio download chain.
				url1 = url + aid;
				System.out.println("ZZ"+url1);
				details = new asanaDetails();
				details.execute(url1);
			}
			db.close();
		}

		// downloadmanager receiver to get notification
		receiver = new BroadcastReceiver() 
		{

			// Runs for each completed download while the receiver is registered between onResume
			// and onPause. Its status check uses enqueue1, the latest download this screen
			// enqueued, while the file it opens uses the ID carried by the broadcast, which
			// defaults to 0 when the extra is missing.
			public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
						.equals(action)) 
				{
					long downloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					Query query = new Query();
					query.setFilterById(enqueue1);
					Cursor c = dm.query(query);
					// The cursor is empty when enqueue1 does not match any download; then no toast
					// appears, and the cursor is still closed below.
					if (c.moveToFirst()) 
					{
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) 
						{

							try 
							{
								// The file is opened only to confirm that it can be read, and is
								// closed straight away; success only shows a toast.
								ParcelFileDescriptor file = dm
										.openDownloadedFile(downloadId);
								System.out.println("BR" + file);
								file.close();
								Toast.makeText(MyYogaPosesPlayer.this,
										"File Downloaded! ", Toast.LENGTH_LONG)
										.show();

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					c.close();
				}
			}
		};
		// Runs an update check for the entry on screen: CheckUpdates re-fetches aid's details,
		// stores them and hands the version lists to checkVersion.
		newver.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// check updates
				url1 = url + aid;
				cu = new CheckUpdates();
				cu.execute(url1);
			}
		});

		btn_next.setOnClickListener(new OnClickListener() 
		{
			// Advances one track. The index moves before the bounds check, so reaching length
			// means there is no next track.
			public void onClick(View v) 
			{
				isInternetPresent = cd.isConnectingToInternet();
				aidindex++;
				btn_prev.setEnabled(true);

				// Example with length 3: from index 1 the index becomes 2 and entry 2 loads; from
				// index 2 it becomes 3, which equals length, so the else-if branch below undoes
				// the step.
				if (aidindex < length)
				{
					// Resets the resume point so that playAudio starts the new track at 0 instead
					// of where the old track paused.
					currenttime = 0;
					System.out.println("MINUS");
					String id = asanaIDs.get(aidindex);
					aid = id;
					// play the next audio
					System.out.println("HERE" + aid);
					db = new Database(getApplicationContext(), "Yoga", null, 1);
					String a = db.is_aid_exist(id);
					if (def_fl == 1) 
					{
						String pname1 = pname + "modify";
						aname = db.get_def_asananame(session_id, id, pname1);
					} else 
					{
						String pname1 = pname + session_id;
						aname = db.get_asananame(id, pname1);
					}
					long a1 = db.poses_fetch_downloadID(id);
					System.out.println("DWNLD1" + a1 + a);
					// Same stored-audio test as in onCreate: both the record check and a download
					// ID other than -1 must pass.
					if (a != null && a1 != -1)
					// execute when audio file is downloaded
					{
						try {
							dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
							System.out.println("DD1" + a1);
							ParcelFileDescriptor file = dm
									.openDownloadedFile(a1);
							System.out.println("GG" + file);

							// The player may hold the previous track, and reset returns it to the
							// idle state, the only state in which setDataSource is allowed.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(file.getFileDescriptor());
							file.close();
							mediaPlayer.prepare();
							lengthOfAudio = mediaPlayer.getDuration();
							playAudio();
							// cv 3 routes setUI to the database branch; nextCount runs first so
							// that the counters match the new entry.
							cv = 3;
							nextCount(id);
							setUI(null, null, id);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else 
					{
						// Entries not on the device need the network. Without it only a toast
						// appears, and aidindex keeps its advanced value.
						if (!isInternetPresent) 
						{
							Toast.makeText(getApplicationContext(),
									"No internet connection", Toast.LENGTH_SHORT)
									.show();
						} else 
						{
							// cv 5 makes the coming server result run the first-load branch,
							// including its counter update, since nextCount is not called on this
							// path.
							cv = 5;
							url1 = url + id;
							details = new asanaDetails();
							details.execute(url1);
							isInternetPresent = cd.isConnectingToInternet();
						}
					}

				}

				else if (aidindex == length) 
				{
					System.out.println("MINUS IF");
					// Pulls the index back onto the last track so that it stays in range; Next is
					// disabled until Prev re-enables it.
					aidindex--;
					btn_next.setEnabled(false);
					Toast.makeText(getApplicationContext(), "No Next audio",
							Toast.LENGTH_SHORT).show();
				} else 
				{
					System.out.println("DX");
				}
				db.close();
			}
		});

		btn_prev.setOnClickListener(new OnClickListener() 
		{
			// Steps back one track. Unlike Next, it requires a connection before doing anything,
			// even for entries stored on the device.
			public void onClick(View arg0) 
			{
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) 
				{
					Toast.makeText(getApplicationContext(),
							"No internet connection", Toast.LENGTH_SHORT)
							.show();
				} else 
				{
					btn_next.setEnabled(true);

					aidindex--;

					// At index 0 Prev disables itself and warns, but entry 0 still loads below
					// because 0 is less than length. For example, from index 1 the index becomes
					// 0, the toast shows and entry 0 plays.
					if (aidindex <= 0) {
						System.out.println("WW" + aidindex);
						btn_prev.setEnabled(false);
						Toast.makeText(getApplicationContext(),
								"No Previous audio", Toast.LENGTH_SHORT).show();
					}

					if (aidindex < length) 
					{
						currenttime = 0;
						String id = asanaIDs.get(aidindex);
						aid = id;
						System.out.println("HERE" + aid);
						db = new Database(getApplicationContext(), "Yoga",
								null, 1);
						String a = db.is_aid_exist(id);
						if (def_fl == 1) 
						{
							String pname1 = pname + "modify";
							aname = db.get_def_asananame(session_id, id, pname1);
						} 
						else 
						{
							String pname1 = pname + session_id;
							aname = db.get_asananame(id, pname1);
						}

						long a1 = db.poses_fetch_downloadID(id);
						System.out.println("DWNLD" + a1 + a);

						// Stored entries replay from their file, and prevCount moves the counters
						// back instead of forward.
						if (a != null && a1 != -1)
						// execute when audio file is downloaded
						{
							try {
								dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
								System.out.println("DD1" + a1);
								ParcelFileDescriptor file = dm
										.openDownloadedFile(a1);
								System.out.println("GG" + file);

								mediaPlayer.reset();
								mediaPlayer.setDataSource(file
										.getFileDescriptor());
								file.close();
								mediaPlayer.prepare();
								lengthOfAudio = mediaPlayer.getDuration();
								playAudio();
								cv = 3;
								prevCount(id);
								setUI(null, null, id);

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else 
						{
							// Entries not on the device are fetched again. cv is not set here, so
							// the setUI branch follows whatever value cv holds at that moment.
							url1 = url + id;
							details = new asanaDetails();
							details.execute(url1);
						}
					} else 
					{
						aidindex = 0;
						btn_prev.setEnabled(false);
					}
					db.close();
				}
			}
		});

		btn_back.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// Stops playback before closing, since the static player would otherwise keep
				// sounding after the screen is gone.
				if (mediaPlayer.isPlaying()) 
				{
					mediaPlayer.stop();
				}
				finish();
			}
		});

		btn_more_info.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The extra details come only from the server, so the request is refused without a
				// connection.
				isInternetPresent = cd.isConnectingToInternet();
				// Check for Internet Connection
				if (!isInternetPresent) 
				{
					// Internet Connection is not present
					Toast.makeText(getApplicationContext(),
							"Need internet connection for more information",
							Toast.LENGTH_SHORT).show();
				} else 
				{
					// This local aid shadows the field and takes the entry on screen; ExpandJSON
					// opens the popup when its request succeeds.
					String aid = asanaIDs.get(aidindex);
					String url_details = "http://poses.example/api/getmoredetailaboutasanas?asanaid="
							+ aid;
					ExpandJSON exob = new ExpandJSON();
					exob.execute(url_details);
				}
			}
		});
		
		shavasan_btn_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Pauses and saves the position in the static currentPosition before the Shavasan
				// screen opens; onResume seeks back to it on return.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					currentPosition = mediaPlayer.getCurrentPosition();
					System.out.println("**currentPosition"+ currentPosition);
				}
				Intent intent = new Intent(getApplicationContext(), ShavasanPlayerActivity.class);
				startActivity(intent);
			}
		});

	}

	// initialization
	private void init() {
		shavasan_btn_text = (TextView) findViewById(R.id.my_yoga_poses_shavasan_text_view);
		btn_more_info = (Button) findViewById(R.id.more_info);
		btn_play = (Button) findViewById(R.id.btn_play);
		// btn_play and btn_mute keep this activity as their listener. btn_prev and btn_next are
		// also given it here, but onCreate later replaces it with their own anonymous listeners.
		btn_play.setOnClickListener(this);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		// Playback starts at entry 0, so there is no previous track at first.
		btn_prev.setEnabled(false);
		btn_prev.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_mute = (Button) findViewById(R.id.mute);
		btn_mute.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.back);
		header_title = (TextView) findViewById(R.id.header_title);
		rpt1 = (TextView) findViewById(R.id.rpt1);
		rpt2 = (TextView) findViewById(R.id.rpt2);
		asana_name = (TextView) findViewById(R.id.yposename);
		asana_no1 = (TextView) findViewById(R.id.asana_no1);
		asana_no2 = (TextView) findViewById(R.id.asana_no2);
		imageView = (ImageView) findViewById(R.id.img);
		newver = (Button) findViewById(R.id.newver);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The seek bar is driven by touch only; onTouch converts its percent into a seek position.
		seekBar.setOnTouchListener(this);

		// Frees the player of the screen opened before; only the newest one is used.
		if (mediaPlayer != null)
			mediaPlayer.release();
		// A fresh player per screen instance. The release just above frees the one an earlier
		// instance left in the static field.
		mediaPlayer = new MediaPlayer();
		// Streamed sources report buffering through onBufferingUpdate, which fills the seek bar's
		// secondary progress.
		mediaPlayer.setOnBufferingUpdateListener(this);

		ll = (LinearLayout) findViewById(R.id.linearlayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes from the saved position, 0 on a first start. This runs after onCreate, so a
		// track prepared there starts here as well.
		mediaPlayer.seekTo(currentPosition);
		mediaPlayer.start();
		// Restarts the once-a-second seek bar refresh, which stops whenever the player is not
		// playing.
		updateSeekProgress();
		// Registered here and unregistered in onPause, so download broadcasts reach the receiver
		// only while the screen is in front.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(callReceiver, new IntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved only while playing, because a paused track has already stored its
		// point through playAudio or the Shavasan button.
		if (mediaPlayer.isPlaying()) {
			currentPosition = mediaPlayer.getCurrentPosition();
			System.out.println("**currentPosition"+ currentPosition);
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the empty catch lets onPause finish in that case.
		try {
			unregisterReceiver(receiver);
			unregisterReceiver(callReceiver);
		} catch (IllegalArgumentException e) {
		}

	}

	public void onBackPressed() 
	{
		// The player is stopped after super.onBackPressed and before finish, so the shared static
		// player does not keep playing.
		super.onBackPressed();
		if (mediaPlayer.isPlaying()) 
		{
			mediaPlayer.stop();
		}
		finish();
	}

	/**
	 * Streams the audio URL last parsed into aud. index and the list are only logged. Any
	 * exception in setup is logged, and the duration read and play toggle still run afterwards.
	 */
	private void playAudiourl(int index,
			ArrayList<HashMap<String, String>> arraylist) {
		Log.d("media", "arraylist " + arraylist + " index " + index);
		Log.d("**media", "audurl a " + aud);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(aud);
			// Synchronous prepare of a network source, called from onPostExecute on the UI thread,
			// so it waits for the stream to buffer.
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		lengthOfAudio = mediaPlayer.getDuration();
		playAudio();
		// Registers this activity so that the end of the track advances through onCompletion.
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// percent runs from 0 to 100, the same percent scale updateSeekProgress writes into the
		// primary progress.
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advance when a track ends. It follows the same steps as Next, using next_pname
		// because the onCreate local pname is not reachable here.
		aidindex++;
		btn_prev.setEnabled(true);
		if (aidindex < length) {
			currenttime = 0;
			String id = asanaIDs.get(aidindex);
			aid = id;
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			if (def_fl == 1) {
				String pname1 = next_pname + "modify";
				aname = db.get_def_asananame(session_id, id, pname1);
			} else {
				String pname1 = next_pname + session_id;
				aname = db.get_asananame(id, pname1);
			}
			// Same stored-audio test as Next. The name lookup above runs before it, so the name is
			// set on both paths.
			String a = db.is_aid_exist(id);
			long a1 = db.poses_fetch_downloadID(id);
			if (a != null && a1 != -1)
			// execute when audio file is downloaded
			{
				try {
					dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
					System.out.println("DD1" + a1);
					ParcelFileDescriptor file = dm.openDownloadedFile(a1);
					String pp = "File Downloaded: ";
					// Shown each time a stored track starts.
					Toast.makeText(MyYogaPosesPlayer.this, pp, Toast.LENGTH_LONG).show();
					System.out.println("GG" + file);

					mediaPlayer.reset();
					mediaPlayer.setDataSource(file.getFileDescriptor());
					file.close();
					mediaPlayer.prepare();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after the try even if opening or preparing failed.
				playAudio();
				cv = 3;
				nextCount(id);
				setUI(null, null, id);
			} else 
			{
				// Unlike Next, the connection is checked only on the server path, so stored tracks
				// continue offline.
				isInternetPresent = cd.isConnectingToInternet();

				// Check for Internet Connection
				if (!isInternetPresent) 
				{
					// Internet Connection is not present
					Toast.makeText(getApplicationContext(),
							"No Internet connection", Toast.LENGTH_SHORT).show();
				} else 
				{
					// cv 5 sends the fetched result through the first-load branch, which also
					// advances the counters.
					cv = 5;
					url1 = url + aid;
					details = new asanaDetails();
					details.execute(url1);
				}
			}

		} else {
			// The last entry has ended: stay on it, as Next does at the end.
			aidindex--;
			// Example: with length 1 Prev stays disabled; with length 3 the index returns to 2 and
			// Prev stays enabled.
			btn_prev.setEnabled(length > 1);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// The cast holds because this listener is set only on seekBar.
		SeekBar tmpSeekBar = (SeekBar) v;
		// Integer division runs first. With lengthOfAudio 123456 and progress 40, the seek lands
		// at 123456 / 100 * 40 = 1234 * 40 = 49360 ms.
		mediaPlayer.seekTo(lengthOfAudio / 100 * tmpSeekBar.getProgress());
		// Stores the same target as the resume point, so a later pause and play or a play after
		// stopping starts here.
		currenttime =  lengthOfAudio / 100 * tmpSeekBar.getProgress();
		System.out.println("**onTouch currenttime="+currenttime);
		// Returning false leaves the event to the SeekBar itself, which moves its thumb and
		// updates getProgress for the next touch event.
		return false;
	}

	@Override
	public void onClick(View view) {
		// Only mute and play reach this switch, because the prev and next buttons have their own
		// listeners from onCreate.
		switch (view.getId()) {
		case R.id.mute:
			muteAudio();
			break;

		case R.id.btn_play:
			playAudio();
			break;
		}
	}

	/**
	 * Resume point for playAudio, set on pause and by seekbar touches, and back to 0 when Next,
	 * Prev or the end of a track moves to another entry.
	 */
	int currenttime = 0;
	/**
	 * Toggles play and pause. Starting seeks to currenttime first, which is 0 on a new track and
	 * the paused position otherwise.
	 */
	private void playAudio() {
		if (!mediaPlayer.isPlaying()) {
			System.out.println("**mediaPlayer isPlaying currenttime="+currenttime);
			mediaPlayer.seekTo(currenttime);
			mediaPlayer.start();
			 // Starts the once-a-second refresh; it stops on its own once the player is no longer
			 // playing.
			 updateSeekProgress();
			 btn_play.setBackgroundResource(R.drawable.playing);
		} else {
			mediaPlayer.pause();
			// Saves the pause point so that the next toggle resumes from it.
			currenttime = mediaPlayer.getCurrentPosition();
			System.out.println("**pause currenttime="+currenttime);
			btn_play.setBackgroundResource(R.drawable.stopped);
		}
	}

	/**
	 * Toggles the music stream between silent and maximum. The earlier level is not kept, so
	 * unmuting always goes to maximum; for example, volume 6 becomes 0, and 0 becomes the stream's
	 * maximum.
	 */
	private void muteAudio() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("tag", "initially i: " + i);
		if (i == 0) {
			final int ivol = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// FLAG_SHOW_UI displays the system volume panel and FLAG_PLAY_SOUND plays a short tone
			// at the new level.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ivol,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			btn_mute.setBackgroundResource(R.drawable.soundon);
		} else {
			// Muting passes no flags, so no panel or tone appears.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			btn_mute.setBackgroundResource(R.drawable.soundoff);
		}
	}

	/**
	 * Reposts itself through updateSeekProgress, forming the refresh loop.
	 */
	private final Runnable r = new Runnable() {
		@Override
		public void run() {
			updateSeekProgress();
		}
	};

	private void updateSeekProgress() {
		// The loop keeps going only while playing: once paused or finished, no repost happens
		// until playAudio or onResume calls this again.
		if (mediaPlayer.isPlaying()) {
			currentPosition =mediaPlayer.getCurrentPosition();
			// The float division keeps the fraction: 50000 / 200000 = 0.25 gives progress 25,
			// whereas integer division would give 0 for every point before the end.
			seekBar.setProgress((int) (((float) mediaPlayer
					.getCurrentPosition() / lengthOfAudio) * 100));
			handler.postDelayed(r, 1000);
		}
	}

	/**
	 * Moves the counters forward onto entry id. Trace for a pose with 2 repetitions: rptn_next 0
	 * becomes 1, the display shows [1/2] and the pose counter rises; the next call gives 2, shows
	 * [2/2], and resets rptn_next to 0 for the next pose.
	 */
	private void nextCount(String id) 
	{
		String rpt;
		int pcount;
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// Same default-or-user key choice as onCreate, based on next_pname.
		if (db.IsDefaultProg(session_id, next_pname) != null) 
		{
			String pname1 = next_pname + "modify";
			rpt = db.fetch_def_rptn_count(session_id, pname1, id);
			pcount = db.fetch_def_poses_count1(session_id, pname1);
		} 
		else 
		{
			String pname1 = next_pname + session_id;
			rpt = db.fetch_rptn_count(pname1, id);
			pcount = db.fetch_poses_count1(pname1);
		}
		db.close();
		try 
		{
			// Integer.parseInt throws NumberFormatException for null or non-numeric text, and
			// total_rptn_next then keeps its previous value.
			total_rptn_next = Integer.parseInt(rpt);
		} 
		catch (NumberFormatException nfe) 
		{
			System.out.println("Could not parse " + nfe);
		}
		
		if (rptn_next < total_rptn_next) 
		{
			rptn_next++;
			rpt2.setText("[" + rptn_next + "/" + total_rptn_next + "]");

			// rptn_prev mirrors the forward count so that a later Prev knows which repetition is
			// showing.
			rptn_prev = rptn_next;
			System.out.println("VALUE" + rptn_prev);
		}
		// A pose counts as reached only on its first repetition, so the repeats of one pose do not
		// raise the pose number.
		if (rptn_prev == 1) 
		{
			poseno_next++;
		}
		asana_no2.setText("[" + poseno_next + "/" + pcount + "]");
		// Once the last repetition shows, the next forward step starts a new pose at 1.
		if (rptn_next >= total_rptn_next) 
		{
			rptn_next = 0;
		}
	}

	
	/**
	 * Moves the counters back onto entry id. Trace: from [2/2], rptn_prev becomes 1 and [1/2]
	 * shows. From repetition 1, the move lands on the previous pose's last repetition: rptn_prev
	 * takes that pose's total, such as 3, [3/3] shows, and the pose number drops by one.
	 */
	protected void prevCount(String id) {
		String rpt;
		int pcount;
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		if (db.IsDefaultProg(session_id, next_pname) != null) {
			String pname1 = next_pname + "modify";
			rpt = db.fetch_def_rptn_count(session_id, pname1, id);
			pcount = db.fetch_def_poses_count1(session_id, pname1);
		} else {
			String pname1 = next_pname + session_id;
			rpt = db.fetch_rptn_count(pname1, id);
			pcount = db.fetch_poses_count1(pname1);
		}
		db.close();
		try {
			total_rptn_prev = Integer.parseInt(rpt);
		} catch (NumberFormatException nfe) {
			System.out.println("Could not parse " + nfe);
		}

		if (rptn_prev > 1) {
			rptn_prev--;
			rpt2.setText("[" + rptn_prev + "/" + total_rptn_prev + "]");
			// Keeps the forward counter in step, so that Next from [1/2] counts 2 next.
			rptn_next = rptn_prev;
		} else if (rptn_prev == 1) 
		{
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			if (db.IsDefaultProg(session_id, next_pname) != null) {
				String pname1 = next_pname + "modify";
				rpt = db.fetch_def_rptn_count(session_id, pname1, id);
			} else {
				String pname1 = next_pname + session_id;
				rpt = db.fetch_rptn_count(pname1, id);
			}
			db.close();
			try {
				total_rptn_prev = Integer.parseInt(rpt);
			} catch (NumberFormatException nfe) {
				System.out.println("Could not parse " + nfe);
			}
			// Landing on the last repetition of the pose moved back onto, taken from the total
			// just read for id.
			rptn_prev = total_rptn_prev;
			rpt2.setText("[" + rptn_prev + "/" + total_rptn_prev + "]");
			poseno_next--;
		} 
		// At a pose's last repetition the forward counter restarts, so the next Next counts the
		// following pose from 1.
		if (rptn_prev == total_rptn_prev) {
			rptn_next = 0;
		}
		asana_no2.setText("[" + poseno_next + "/" + pcount + "]");
	}

	/**
	 * Shows entry id's name, main image and steps in the way cv selects: 1 and 4 take name and
	 * image from the server list and store the image; 2 takes the name from the server and the
	 * image from the database; 3 takes both from the database; 5 also updates the counters and
	 * builds the step list from server URLs.
	 */
	private void setUI(ArrayList<HashMap<String, String>> arraylist,
			final ArrayList<HashMap<String, String>> arraylist_steps, String id) 
	{
		if (cv == 1) 
		{
			String aname = arraylist.get(0).get("ANAME");
			popup_asana_name = aname;
			asana_name.setText(aname);
			String imgurl = arraylist.get(0).get("IMGURL");
			imgasync = new setimageasync();
			try {
				// get blocks the UI thread until setimageasync returns the bitmap; the result is
				// null when the download or decode failed.
				main_img = imgasync.execute(imgurl).get();
				main_img = getRoundedCornerBitmap(main_img, 10);
				imageView.setImageBitmap(main_img);
			} 
			catch (InterruptedException e1) 
			{
				e1.printStackTrace();
			} 
			catch (ExecutionException e1) 
			{
				e1.printStackTrace();
			}
			db = new Database(getApplicationContext(), "Yoga", null,1);
			// Stores the newly downloaded main image for the pose, so that later cv 2 and 3
			// displays read it from the database.
			db.update_main_img(id, main_img);
			db.close();
			stepThumbImgUi(id, arraylist_steps);

			// Tapping the main image restores it after a step image has replaced it in the same
			// view.
			imageView.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					main_img = getRoundedCornerBitmap(main_img, 10);
					imageView.setImageBitmap(main_img);
				}
			});

		} else if (cv == 2)
		{
			final String aname = arraylist.get(0).get("ANAME");
			asana_name.setText(aname);
			popup_asana_name = aname;
			bitmap1 = null;
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			byte[] blobimg1 = db.main_get_img(id);
			System.out.println("SAVED BB" + blobimg1);
			Options options1 = new Options();
			// The stored blob must be non-null, because its length is read; decodeByteArray
			// returns null for bytes that do not form an image, which the branch below handles.
			bitmap1 = BitmapFactory.decodeByteArray(blobimg1, 0,
					blobimg1.length, options1);

			if (bitmap1 != null) {
				bitmap1 = getRoundedCornerBitmap(bitmap1, 10);
				imageView.setImageBitmap(bitmap1);
				System.out.println("bitmap is not null");
			} else 
			{
				System.out.println("bitmap is null");
			}
			db.close();
			stepThumbImgUi(id, arraylist_steps);
			imageView.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					bitmap1 = getRoundedCornerBitmap(bitmap1, 10);
					imageView.setImageBitmap(bitmap1);
				}
			});

		} else if (cv == 3) // pose details and image come from the local database
		{
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			// cv 3 takes the name from the database, so it needs no server list and accepts null
			// lists.
			String aname = db.fetch_ypaname(id);
			asana_name.setText(aname);
			popup_asana_name = aname;
			bitmap1 = null;
			byte[] blobimg1 = db.main_get_img(id);
			System.out.println("SAVED BB" + blobimg1);
			Options options1 = new Options();
			bitmap1 = BitmapFactory.decodeByteArray(blobimg1, 0,blobimg1.length, options1);

			if (bitmap1 != null) {
				bitmap1 = getRoundedCornerBitmap(bitmap1, 10);
				imageView.setImageBitmap(bitmap1);
				System.out.println("bitmap is not null");
			} else {
				System.out.println("bitmap is null");
			}
			db.close();
			stepThumbImgUi(id, arraylist_steps);
			imageView.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					bitmap1 = getRoundedCornerBitmap(bitmap1, 10);
					imageView.setImageBitmap(bitmap1);
				}
			});
		} else if (cv == 4)
		{
			String aname = arraylist.get(0).get("ANAME");
			asana_name.setText(aname);
			popup_asana_name = aname;
			String imgurl = arraylist.get(0).get("IMGURL");
			imgasync = new setimageasync();
			try 
			{
				main_img = imgasync.execute(imgurl).get();

				main_img = getRoundedCornerBitmap(main_img, 10);
				imageView.setImageBitmap(main_img);
			} 
			catch (InterruptedException e1) 
			{
				e1.printStackTrace();
			} 
			catch (ExecutionException e1) 
			{
				e1.printStackTrace();
			}
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			db.update_main_img(id, main_img);
			db.close();
			stepThumbImgUi(id, arraylist_steps);
			imageView.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					main_img = getRoundedCornerBitmap(main_img, 10);
					imageView.setImageBitmap(main_img);
				}
			});

		} else if (cv == 5) 
		{
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			String rpt;
			int pcount;
			if (db.IsDefaultProg(session_id, next_pname) != null) 
			{
				String pname1 = next_pname + "modify";
				rpt = db.fetch_def_rptn_count(session_id, pname1, id);
				pcount = db.fetch_def_poses_count1(session_id, pname1);
			} 
			else 
			{
				String pname1 = next_pname + session_id;
				rpt = db.fetch_rptn_count(pname1, id);
				pcount = db.fetch_poses_count1(pname1);
			}
			try 
			{
				total_rptn_next = Integer.parseInt(rpt);
			} 
			catch (NumberFormatException nfe) 
			{
				System.out.println("Could not parse " + nfe);
			}

			// If the last Prev left the count on a pose's final repetition, counting restarts for
			// this pose.
			if (rptn_prev == total_rptn_prev)
				rptn_next = 0;
			if (rptn_next < total_rptn_next) 
			{
				rptn_next++;
				rpt2.setText("[" + rptn_next + "/" + total_rptn_next + "]");

				rptn_prev = rptn_next;
				System.out.println("VALUE" + rptn_prev);
			}
			// Unlike nextCount, the pose number never exceeds the program's pose count.
			if ((rptn_prev == 1) && (poseno_next < pcount)) 
			{
				poseno_next++;
			}
			asana_no2.setText("[" + poseno_next + "/" + pcount + "]");
			if (rptn_next >= total_rptn_next) 
			{
				rptn_next = 0;
			}
			System.out.println("WW" + arraylist);
			String aname = arraylist.get(0).get("ANAME");
			asana_name.setText(aname);
			popup_asana_name = aname;
			String imgurl = arraylist.get(0).get("IMGURL");
			imgasync = new setimageasync();
			try {
				main_img = imgasync.execute(imgurl).get();
				main_img = getRoundedCornerBitmap(main_img, 10);
				imageView.setImageBitmap(main_img);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			

			// The step list is rebuilt from scratch. Rows are indexed by position in jsonArray1,
			// the last parsed pose's steps, so that array and arraylist_steps must line up, which
			// holds when the response carries one pose.
			ll.removeAllViews();
			for (int z = 0; z < jsonArray1.length(); z++) 
			{
				LinearLayout ll1 = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 0, 10, 2);
				ll1.setLayoutParams(layoutParams);
				ll1.setOrientation(LinearLayout.VERTICAL);
				final ImageView im = new ImageView(getApplicationContext());
				// Each step is a 100 by 100 pixel thumbnail above a 100 pixel wide scrolling
				// description.
				ll1.addView(im, 100, 100);

				ScrollView scroll = new ScrollView(this);
				scroll.setLayoutParams(new LayoutParams(100, 100));
				TextView txt = new TextView(getApplicationContext());
				scroll.addView(txt, 100, 50);
				ll1.addView(scroll);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(Color.parseColor("#000000"));

				String step = arraylist_steps.get(z).get("STEP_DESC");
				txt.setText(step);
				ll.addView(ll1);

				String path = arraylist_steps.get(z).get("IMG_THUMB_URL");
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Picasso fetches the thumbnail asynchronously with a placeholder; skipMemoryCache
				// makes each load bypass its memory cache.
				Picasso.with(MyYogaPosesPlayer.this).load(path).skipMemoryCache()
						.placeholder(R.drawable.default_img).into(im);

				// Final copy of the loop index for the listener, so each thumbnail opens its own
				// step.
				final int a = z;
				im.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A tap loads that step's full image into the main view, centred without
						// scaling.
						String path = arraylist_steps.get(a).get(
								"STEP_IMG_URL");
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						Picasso.with(getApplicationContext()).load(path)
								.skipMemoryCache()
								.placeholder(R.drawable.default_img)
								.into(imageView);

					}
				});
			}
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					main_img = getRoundedCornerBitmap(main_img, 10);
					imageView.setImageBitmap(main_img);
				}
			});
		}
	}

	/**
	 * Enqueues a background download of an updated audio file and records it against pose id. The
	 * file name is the URL's last path segment, so ".../audio/pose12.mp3" is saved as "pose12.mp3"
	 * under "/CalroNexAudio/" in the app's external files directory.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void downloadNewFile(String id, String audiourl)
	{
		final String filename = audiourl.substring(audiourl.lastIndexOf('/') + 1);
		dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
		Request request = new Request(Uri.parse(audiourl));
		// Hidden from the system Downloads app.
		request.setVisibleInDownloadsUi(false);
		// enqueue1 then points at this download, so the completion receiver checks its status.
		enqueue1 = dm.enqueue(request.setDestinationInExternalFilesDir(
				getApplicationContext(), "/CalroNexAudio/", filename));
		// The database is updated only when enqueue returned a nonzero ID.
		if (enqueue1 != 0)
		{
			System.out.println("in db");
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			db.update_audio(id, enqueue1, filename);
			db.close();
		}
	}

	// builds the step list: from the server urls when cc == 1, otherwise
	// from the images stored on the device

	private void stepThumbImgUi(String id,
			ArrayList<HashMap<String, String>> arraylist_steps) 
	{ 
		// With cc 1 the step list is built from the server URLs and setthumbimageasync saves new
		// copies; otherwise every step is read from files the database points to.
		if (cc == 1) 
		{
			// sno receives the step numbers, but only this method's loop uses it.
			String[] sno = new String[jsonArray1.length()];

			ll.removeAllViews();
			for (int z = 0; z < jsonArray1.length(); z++) 
			{
				LinearLayout ll1 = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 0, 10, 2);
				ll1.setLayoutParams(layoutParams);
				ll1.setOrientation(LinearLayout.VERTICAL);
				final ImageView im = new ImageView(getApplicationContext());
				ll1.addView(im, 100, 100);

				ScrollView scroll = new ScrollView(this);
				scroll.setLayoutParams(new LayoutParams(100, 100));
				TextView txt = new TextView(getApplicationContext());
				scroll.addView(txt, 100, 50);
				ll1.addView(scroll);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(Color.parseColor("#000000"));

				String step = arraylist_steps.get(z).get("STEP_DESC");
				sno[z] = arraylist_steps.get(z).get("STEP_NO");
				txt.setText(step);
				ll.addView(ll1);

				String path = arraylist_steps.get(z).get("IMG_THUMB_URL");
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(MyYogaPosesPlayer.this).load(path).skipMemoryCache()
						.placeholder(R.drawable.default_img).into(im);
				final int a = z;
				im.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) 
					{
						String path = arraylist_steps.get(a).get("STEP_IMG_URL");
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						Picasso.with(getApplicationContext()).load(path)
								.skipMemoryCache()
								.placeholder(R.drawable.default_img)
								.into(imageView);
					}
				});
			}
			// Starts the chain that saves thumbnails and then step images; its last task stores
			// the paths, because cc is 1.
			thmbimgasync = new setthumbimageasync(arraylist_steps);
			thmbimgasync.execute();
		} 
		else
		{
			stepslist = new ArrayList<HashMap<String, String>>();
			thumbimg = new ArrayList<String>();
			stepimg = new ArrayList<String>();
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			// Step rows come back with an "stpdesc" key, not the server's "STEP_DESC";
			// thumb_get_img returns file paths in the same step order.
			stepslist = db.fetch_stepdetails(id);
			System.out.println("XXXX");
			thumbimg = db.thumb_get_img(id);
			db.close();
			System.out.println("TTT" + thumbimg);
			bitmap = null;
			bitmap2 = null;
			// Kept so that the click handler can find which thumbnail was tapped by comparing view
			// identity.
			final ImageView[] images = new ImageView[stepslist.size()];

			ll.removeAllViews();
			for (int i = 0; i < stepslist.size(); i++) {
				LinearLayout ll1 = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 0, 10, 2);
				ll1.setLayoutParams(layoutParams);
				ll1.setOrientation(LinearLayout.VERTICAL);

				// A missing or unreadable file is only logged.
				File f = new File(thumbimg.get(i));
				try {
					FileInputStream fis = new FileInputStream(f);
					// decodeStream returns null for data that is not an image; such a step gets no
					// picture and no tap handler below.
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				ImageView im = new ImageView(getApplicationContext());
				images[i] = im;
				System.out.println("IM" + images[i]);
				ll1.addView(im, 100, 100); // image and layout size

				// textview
				ScrollView scroll = new ScrollView(this);
				scroll.setLayoutParams(new LayoutParams(100, 100));
				String sdes = stepslist.get(i).get("stpdesc");
				TextView txt = new TextView(getApplicationContext());
				scroll.addView(txt, 100, 100);
				ll1.addView(scroll);
				txt.setText(sdes);
				txt.setGravity(Gravity.CENTER); // center position
				txt.setTextColor(Color.parseColor("#000000")); // Text
																// coloring
				ll.addView(ll1);
				if (bitmap != null) {
					// Thumbnails use a 5 pixel corner radius, and the main image uses 10.
					bitmap = getRoundedCornerBitmap(bitmap, 5);
					im.setImageBitmap(bitmap);
					im.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							// Finds the tapped view's position, which is also its index in the
							// database's list of step image paths.
							for (int a = 0; a < images.length; a++) 
							{
								if (v == images[a]) {
									db = new Database(getApplicationContext(),
											"Yoga", null, 1);
									// Step image paths are read again on each tap instead of being
									// kept from the list build.
									stepimg = db.step_get_img(id);
									db.close();
									File f = new File(stepimg.get(a));
									try {
										FileInputStream fis = new FileInputStream(f);
										bitmap2 = BitmapFactory.decodeStream(fis);
										fis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									bitmap2 = getRoundedCornerBitmap(bitmap2,
											10);
									imageView.setImageBitmap(bitmap2);
								}
							}
						}
					});
				} 
				else 
				{
					System.out.println("bitmap is null");
				}
			}

			db.close();
		}
	}

	/**
	 * Enqueues the first-load audio download and stores the pose's record. It uses the aud and
	 * fileName fields from the last parse, the main image and the saved step paths; it is called
	 * from setstepimageasync, after both image chains have filled tpath and spath.
	 */
	@SuppressLint("NewApi")
	public void downloadFile(String aI,
			ArrayList<HashMap<String, String>> arrayList) 
	{
		System.out.println("DJ");
		dm = (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);

		Request request = new Request(Uri.parse(aud));
		request.setVisibleInDownloadsUi(false);
		enqueue1 = dm.enqueue(request.setDestinationInExternalFilesDir(
				getApplicationContext(), "/CalroNexAudio/", fileName));
		if (enqueue1 != 0) 
		{
			System.out.println("TXX" + enqueue1 + fileName);
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			// Stores the download ID, the file name and main_img, which setUI loaded earlier.
			db.downloaded_asanas(aI, enqueue1, fileName, main_img);
			// Step rows are stored with the thumbnail and step image paths in the same order.
			db.downloaded_step_aimg(aI, arrayList, tpath, spath);
			db.close();
		}
	}

	/**
	 * Decides how to refresh pose id from the version maps the database provides. Entries keyed by
	 * id set cv, and any step value other than 3 sets cc to 1; then it redraws, reloads the audio
	 * and reports the outcome in a dialog.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void checkVersion(String id,
			ArrayList<HashMap<String, String>> arraylist_except_steps,
			ArrayList<HashMap<String, String>> arraylist_steps,
			ArrayList<HashMap<String, Integer>> list,
			ArrayList<HashMap<String, Integer>> newsteplist) 
	{
		for (HashMap<String, Integer> hashMap : list) 
		{
			for (Map.Entry<String, Integer> hashEntry : hashMap.entrySet()) 
			{
				String key = hashEntry.getKey();
				// Only the entry keyed by id changes cv; with no match cv keeps its previous value
				// and none of the branches below may run.
				if (key.equals(id)) 
				{
					cv = hashEntry.getValue();
					System.out.println("KV" + cv);
				}
			}
		}
		// Every step entry is read regardless of key. cc is never reset here, only after
		// setstepimageasync stores the step images.
		for (HashMap<String, Integer> hashMap : newsteplist) 
		{
			for (Map.Entry<String, Integer> hashEntry : hashMap.entrySet()) 
			{
				String key = hashEntry.getKey();
				csv = hashEntry.getValue();
				System.out.println("KV" + csv + key);
				if (csv != 3) 
				{
					cc = 1;
				}
			}
		}

		// cv 1 and 3 play the stored download again and differ only in how setUI draws the pose;
		// cv 2 and 4 stream the new audio URL and enqueue a fresh download.
		if (cv == 1)
		{
			setUI(arraylist_except_steps, arraylist_steps, id);
			long a;
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			a = db.poses_fetch_downloadID(aid);
			db.close();
			try {
				// dm must already hold the DownloadManager, as set by an earlier stored-audio path
				// in this screen.
				ParcelFileDescriptor file = dm.openDownloadedFile(a);
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getFileDescriptor());
				file.close();
				mediaPlayer.prepare();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			lengthOfAudio = mediaPlayer.getDuration();
			playAudio();
			showAlert(cv);

		} else if (cv == 2)
		{
			setUI(arraylist_except_steps, arraylist_steps, id);
			String audiourl = null;
			try {
				audiourl = arraylist_except_steps.get(0).get("AUDURL");
				mediaPlayer.reset();
				// Streams the new audio at once while downloadNewFile saves it for later offline
				// play.
				mediaPlayer.setDataSource(audiourl);// play from url
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			lengthOfAudio = mediaPlayer.getDuration();
			playAudio();
			downloadNewFile(id, audiourl);
			showAlert(cv);

		} else if (cv == 3)
		{
			setUI(arraylist_except_steps, arraylist_steps, id);
			long a;
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			a = db.poses_fetch_downloadID(aid);
			db.close();
			try {
				ParcelFileDescriptor file = dm.openDownloadedFile(a);
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getFileDescriptor());
				file.close();
				mediaPlayer.prepare();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			lengthOfAudio = mediaPlayer.getDuration();
			playAudio();
			showAlert(cv);

		} else if (cv == 4)
		{
			setUI(arraylist_except_steps, arraylist_steps, id);
			String audiourl = null;
			try {
				audiourl = arraylist_except_steps.get(0).get("AUDURL");
				mediaPlayer.reset();
				mediaPlayer.setDataSource(audiourl);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			lengthOfAudio = mediaPlayer.getDuration();
			playAudio();
			downloadNewFile(id, audiourl);
			showAlert(cv);
		}
	}

	/**
	 * The message reports that an update is running when any version needs refreshing (cv 1, 2 or
	 * 4, or cc 1), and a finished sync otherwise.
	 */
	private void showAlert(int cv) {
		String msg;
		if (cv == 1 || cv == 2 || cv == 4 || cc == 1) {
			msg = "Updating Please wait...";
		} else {
			msg = "Syncing with server successfull!";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the details loaded by ExpandJSON, with the benefits section first. If img is null the
	 * popup shows without an image.
	 */
	private void initiatePopupWindow() {
		try {
			// We need to get the instance of the LayoutInflater
			System.out.println("HERE");
			// Inflated from R.layout.popup; every text and button below is looked up within this
			// layout.
			LayoutInflater inflater = (LayoutInflater) 
					MyYogaPosesPlayer.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup, (ViewGroup) findViewById(R.id.popup_element));
			atxt = (TextView) layout.findViewById(R.id.textView1);
			popup_img = (ImageView) layout.findViewById(R.id.img);

			txtview1 = (TextView) layout.findViewById(R.id.txt1);
			txtview2 = (TextView) layout.findViewById(R.id.txt2);
			txtview3 = (TextView) layout.findViewById(R.id.txt3);

			txtview4 = (TextView) layout.findViewById(R.id.space);
			txtview5 = (TextView) layout.findViewById(R.id.space1);
			txtview6 = (TextView) layout.findViewById(R.id.space2);

			atxt.setText(popup_asana_name);
			// getRoundedCornerBitmap passes null through, so a missing image leaves the view
			// empty.
			img = getRoundedCornerBitmap(img, 10);
			popup_img.setImageBitmap(img);
			txtview1.setText(g_benefits);
			txtview2.setText(w_benefits);
			txtview3.setText(therapy_appln);

			txtview4.setText("General Benefits :");
			txtview5.setText("Benefits for Women :");
			txtview6.setText("Therapeutical Applications :");

			// focusable is false, so the popup is closed through its close button, not by outside
			// touches.
			pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			// set button
			benefit = (Button) layout.findViewById(R.id.button1);
			// Each section button swaps the same three text and heading pairs in place; empty
			// strings blank the rows a section does not use.
			benefit.setOnClickListener(benefit_button_click_listener);
			asana_pos = (Button) layout.findViewById(R.id.button2);
			asana_pos.setOnClickListener(asana_pos_button_click_listener);
			ana = (Button) layout.findViewById(R.id.button3);
			ana.setOnClickListener(ana_button_click_listener);
			b_dont = (Button) layout.findViewById(R.id.button4);
			b_dont.setOnClickListener(b_dont_button_click_listener);
			b_prec = (Button) layout.findViewById(R.id.button5);
			b_prec.setOnClickListener(b_prec_button_click_listener);
			more_info = (Button) layout.findViewById(R.id.button6);
			more_info.setOnClickListener(more_info_button_click_listener);
			btnClosePopup = (Button) layout.findViewById(R.id.button7);
			btnClosePopup.setOnClickListener(cancel_button_click_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text was loaded by ExpandJSON, yet a connection is still required before switching
	 * sections.
	 */
	private OnClickListener benefit_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();

			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(g_benefits);
				txtview2.setText(w_benefits);
				txtview3.setText(therapy_appln);
				txtview4.setText("General Benefits :");
				txtview5.setText("Benefits for Women :");
				txtview6.setText("Therapeutical Applications :");
			}
		}

	};

	private OnClickListener asana_pos_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();

			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(taking_pos);
				txtview2.setText(release_pos);
				txtview3.setText(" ");
				txtview4.setText("Taking The Position : ");
				txtview5.setText("Releasing The Position :");
				txtview6.setText("");
			}
		}

	};

	private OnClickListener ana_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();

			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(ana_focus);
				txtview2.setText(aware);
				txtview3.setText(" ");
				txtview4.setText("Anatomical Focus :");
				txtview5.setText("Awareness :");
				txtview6.setText("");
			}
		}

	};
	private OnClickListener b_dont_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();
			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(to_do);
				txtview2.setText(dont);
				txtview3.setText(" ");
				txtview4.setText("Do's :");
				txtview5.setText("Dont's :");
				txtview6.setText("");
			}
		}

	};
	private OnClickListener b_prec_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();

			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(prec);
				txtview2.setText(" ");
				txtview3.setText(" ");
				txtview4.setText("Precautions :");
				txtview6.setText("");
				txtview5.setText("");
			}
		}

	};
	private OnClickListener more_info_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Check Internet Connection
			isInternetPresent = cd.isConnectingToInternet();

			// Check for Internet Connection
			if (!isInternetPresent) {
				// Internet Connection is not present
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {
				txtview1.setText(tips);
				txtview2.setText(prep);
				txtview3.setText(folw);
				txtview4.setText("Variation Tips :");
				txtview5.setText("Preparatory Poses :");
				txtview6.setText("Follow-up Poses :");

			}
		}

	};
	private OnClickListener cancel_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			// Only hides the popup; the loaded detail fields stay in place for the next opening.
			pwindo.dismiss();
		}

	};

	/**
	 * Loads the extra details for one pose. Only the last array element's values remain in the
	 * fields the popup reads, and its imageurl supplies the popup image. f = 3 marks a null or
	 * unreadable response.
	 */
	private class ExpandJSON extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task replaces the shared mProgressDialog field, so onPostExecute closes the
			// dialog of whichever task set it last.
			mProgressDialog = new ProgressDialog(MyYogaPosesPlayer.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Getting more details...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A new list per run, so the emptiness check in onPostExecute reflects this response
			// only.
			arraylist1 = new ArrayList<HashMap<String, String>>();
			String ur = params[0];

			// Create a new HTTP Client
			HttpClient hClient = new DefaultHttpClient();

			// Setup the get request
			HttpGet hGet = new HttpGet(ur);
			// Execute the GET call and
			// obtain the response
			ResponseHandler<String> rHandler = new BasicResponseHandler();

			data1 = null;
			try {
				// BasicResponseHandler throws for statuses of 300 and above, so on any failure
				// data1 stays null.
				data1 = hClient.execute(hGet, rHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Data=" + data1);
			if (data1 == null) {
				// f is set here on the worker thread and read in onPostExecute on the UI thread.
				f = 3;
			} else {
				try {
					JSONObject jobj1 = new JSONObject(data1);
					// getJSONArray throws JSONException when the key is missing, which takes the f
					// = 3 path below.
					jsonarray1 = jobj1.getJSONArray("getmoredetailaboutasanas");
					// Each element overwrites the shared fields, and the map copies only fill
					// arraylist1.
					for (int i = 0; i < jsonarray1.length(); i++)
					{
						HashMap<String, String> map = new HashMap<String, String>();
						jsonobject1 = jsonarray1.getJSONObject(i);
						g_benefits = jsonobject1.getString(GENERAL_BENEFITS);
						w_benefits = jsonobject1.getString(BENEFITS_FOR_WOMEN);
						therapy_appln = jsonobject1
								.getString(THERAPEUTIC_APP);
						taking_pos = jsonobject1.getString(TAKING_POSITION);
						release_pos = jsonobject1.getString(RELEASING_POSITION);
						ana_focus = jsonobject1.getString(FOCUS);
						aware = jsonobject1.getString(AWARENESS);
						to_do = jsonobject1.getString(DOS);
						dont = jsonobject1.getString(DONTS);
						prec = jsonobject1.getString(PRECAUTIONS);
						tips = jsonobject1.getString(VARIATIONS_TIPS);
						prep = jsonobject1.getString(PREPARATORY);
						folw = jsonobject1.getString(FOLLOW);
						imgurl = jsonobject1.getString(IMGURL);

						map.put(GENERAL_BENEFITS, g_benefits);
						map.put(BENEFITS_FOR_WOMEN, w_benefits);
						map.put(THERAPEUTIC_APP, therapy_appln);
						map.put(TAKING_POSITION, taking_pos);
						map.put(RELEASING_POSITION, release_pos);
						map.put(FOCUS, ana_focus);
						map.put(AWARENESS, aware);
						map.put(DOS, to_do);
						map.put(DONTS, dont);
						map.put(PRECAUTIONS, prec);
						map.put(VARIATIONS_TIPS, tips);
						map.put(PREPARATORY, prep);
						map.put(FOLLOW, folw);
						map.put(IMGURL, imgurl);
						arraylist1.add(map);
					}
					// image; img stays null when it fails to download or decode
					img = null;
					// The image comes from the last element's imageurl. An IOException here is
					// only logged, so the popup still opens with the text.
					URL newurl = new URL(imgurl);
					img = BitmapFactory.decodeStream(newurl
							.openConnection().getInputStream());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					if (img != null)
						img.compress(Bitmap.CompressFormat.PNG, 100, stream);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					f = 3;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			// Failure is either the flag or an empty array; f is cleared so that the next request
			// starts clean.
			if (f == 3 || arraylist1.isEmpty()) {
				new AlertDialog.Builder(MyYogaPosesPlayer.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						}).create().show();
				f = 0;
			} else {
				initiatePopupWindow();
			}
		}
	}

	/**
	 * Re-downloads a pose's details, stores them, then compares versions via checkVersion. f = 2
	 * marks a null or unreadable response.
	 */
	private class CheckUpdates extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MyYogaPosesPlayer.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Checking for updates...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Fresh lists per run. arraylist_except_steps holds one row per pose, and
			// arraylist_steps holds every pose's steps in order.
			arraylist = new ArrayList<HashMap<String, String>>();
			arraylist_except_steps = new ArrayList<HashMap<String, String>>();
			arraylist_steps = new ArrayList<HashMap<String, String>>();
			String url = params[0];

			// Create a new HTTP Client
			HttpClient hClient = new DefaultHttpClient();

			// Setup the get request
			HttpGet hGet = new HttpGet(url);
			// Execute the GET call and
			// obtain the response
			ResponseHandler<String> rHandler = new BasicResponseHandler();

			data = null;
			try {
				data = hClient.execute(hGet, rHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("csk" + data);
			if (data == null) {
				f = 2;
			} else {
				try {
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getdetailsasanas");
					int i;
					String stepno, stepdescp, stepimg, stepimgver, thmbver,
							thmburl;
					for (i = 0; i < jsonarray.length(); i++) 
					{
						jsonobject = jsonarray.getJSONObject(i);
						String aname1 = jsonobject.getString("asananame");

						// Overwrites the activity's aid with the ID the server returned;
						// checkVersion and setstepimageasync use this value.
						aid = jsonobject.getString("asanaid");
						String duratn = jsonobject.getString("duration");
						String imgurl = jsonobject.getString("imageurl");
						String imgversn = jsonobject.getString("imageversion");
						String audiourl = jsonobject.getString("audiourl");
						aud = audiourl;
						// The name after the last '/' of the audio URL, used by downloadFile as
						// the saved file name.
						fileName = audiourl.substring(audiourl.lastIndexOf('/') + 1);
						String audversn = jsonobject.getString("audioversion");
						String vidversn = jsonobject.getString("videoversion");
						String vidurl = jsonobject.getString("videourl");
						jsonArray1 = jsonobject.getJSONArray("StepsForAsana");
						arrlength = jsonArray1.length();
						System.out.println("MMM" + arrlength);
						HashMap<String, String> arraydata = new HashMap<String, String>();
						arraydata.put("ANAME", aname1);
						arraydata.put("AID", aid);
						arraydata.put("DURATION", duratn);
						arraydata.put("IMGURL", imgurl);
						arraydata.put("IMGVERSN", imgversn);
						arraydata.put("AUDVERSN", audversn);
						arraydata.put("AUDURL", audiourl);
						arraydata.put("VIDVERSN", vidversn);
						arraydata.put("VIDURL", vidurl);
						arraylist_except_steps.add(arraydata);

						for (int j = 0; j < jsonArray1.length(); j++) 
						{
							stepno = jsonArray1.getJSONObject(j).getString("stepnumber");
							stepdescp = jsonArray1.getJSONObject(j).getString("stepdesc");
							stepimg = jsonArray1.getJSONObject(j).getString("stepimg");
							stepimgver = jsonArray1.getJSONObject(j).getString("stepimgeversion");
							thmbver = jsonArray1.getJSONObject(j).getString("imgethumbversion");
							thmburl = jsonArray1.getJSONObject(j).getString("imgethumburl");
							HashMap<String, String> arraydata_steps = new HashMap<String, String>();
							arraydata_steps.put("STEP_NO", stepno);
							arraydata_steps.put("STEP_DESC", stepdescp);
							arraydata_steps.put("STEP_IMG_URL", stepimg);
							arraydata_steps.put("STEP_IMG_VER", stepimgver);
							arraydata_steps.put("IMG_THUMB_VER", thmbver);
							arraydata_steps.put("IMG_THUMB_URL", thmburl);
							arraylist_steps.add(arraydata_steps);
						}
					}
					System.out.println("ARRSTEPS" + arraylist_steps);
					// arraylist holds the pose rows first and the step rows after them.
					arraylist.addAll(arraylist_except_steps);
					arraylist.addAll(arraylist_steps);
				} 
				catch (JSONException e) 
				{
					Log.e("Error", e.getMessage());
					f = 2;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			// A missing response, a parse error or a response with no poses all show the server
			// error dialog.
			if (f == 2 || arraylist_except_steps.isEmpty()) 
			{
				new AlertDialog.Builder(MyYogaPosesPlayer.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.cancel();

							}
						}).create().show();
				f = 0;
			} 
			else 
			{
				db = new Database(getApplicationContext(), "Yoga", null, 1);

				HashMap<String, String> result_relax = new HashMap<String, String>();
				// The check above leaves at least one pose in the parsed response.
				result_relax = arraylist_except_steps.get(0);
				// Only the first pose in the response is stored.
				String aI = result_relax.get("AID");
				String an = result_relax.get("ANAME");
				String dur = result_relax.get("DURATION");
				String imgurl = result_relax.get("IMGURL");
				String audurl = result_relax.get("AUDURL");
				String imver = result_relax.get("IMGVERSN");
				String audver = result_relax.get("AUDVERSN");

				// table 1 except steps
				db.put_ypdetails(aI, an, dur, imgurl, audurl, imver, audver);
				// table 2 string steps
				db.put_stepdetails(aI, arraylist_steps);
				db.close();

				// The static version lists are read after the put calls above; checkVersion
				// matches their keys against aid.
				newlist = Database.newypverlist;
				newsteplist = Database.newypstepverlist;
				checkVersion(aid, arraylist_except_steps, arraylist_steps,
						newlist, newsteplist);
			}
		}

	}

	/**
	 * First load of a pose not yet on the device: it parses, stores the details and steps, draws
	 * the UI and streams the audio. f = 1 marks a null or unreadable response.
	 */
	private class asanaDetails extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MyYogaPosesPlayer.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Same parse as CheckUpdates; only what happens in onPostExecute differs.
			arraylist = new ArrayList<HashMap<String, String>>();
			arraylist_except_steps = new ArrayList<HashMap<String, String>>();
			arraylist_steps = new ArrayList<HashMap<String, String>>();
			String url = params[0];

			// Create a new HTTP Client
			HttpClient hClient = new DefaultHttpClient();

			// Setup the get request
			HttpGet hGet = new HttpGet(url);
			// Execute the GET call and
			// obtain the response
			ResponseHandler<String> rHandler = new BasicResponseHandler();

			data = null;
			try {
				data = hClient.execute(hGet, rHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (data == null) 
			{
				f = 1;
			} else 
			{
				try 
				{
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getdetailsasanas");
					System.out.println("ZZZ"+jsonarray.length());
					int i;
					String stepno, stepdescp, stepimg, stepimgver, thmbver,
							thmburl;
					for (i = 0; i < jsonarray.length(); i++)
					{
						jsonobject = jsonarray.getJSONObject(i);
						String aname1 = jsonobject.getString("asananame");
						// Overwrites aid with the server's ID, which setUI and later downloadFile
						// use.
						aid = jsonobject.getString("asanaid");
						String duratn = jsonobject.getString("duration");
						String imgurl = jsonobject.getString("imageurl");
						String imgversn = jsonobject.getString("imageversion");
						String audiourl = jsonobject.getString("audiourl");
						// aud and fileName feed playAudiourl now and downloadFile at the end of
						// the image chain.
						aud = audiourl;
						fileName = audiourl.substring(audiourl.lastIndexOf('/') + 1);
						String audversn = jsonobject.getString("audioversion");
						String vidversn = jsonobject.getString("videoversion");
						String vidurl = jsonobject.getString("videourl");
						jsonArray1 = jsonobject.getJSONArray("StepsForAsana");
						arrlength = jsonArray1.length();
						System.out.println("MMM" + arrlength);
						HashMap<String, String> arraydata = new HashMap<String, String>();
						arraydata.put("ANAME", aname1);
						arraydata.put("AID", aid);
						arraydata.put("DURATION", duratn);
						arraydata.put("IMGURL", imgurl);
						arraydata.put("IMGVERSN", imgversn);
						arraydata.put("AUDVERSN", audversn);
						arraydata.put("AUDURL", audiourl);
						arraydata.put("VIDVERSN", vidversn);
						arraydata.put("VIDURL", vidurl);
						arraylist_except_steps.add(arraydata);

						for (int j = 0; j < jsonArray1.length(); j++) 
						{
							stepno = jsonArray1.getJSONObject(j).getString(
									"stepnumber");
							stepdescp = jsonArray1.getJSONObject(j).getString(
									"stepdesc");
							stepimg = jsonArray1.getJSONObject(j).getString(
									"stepimg");
							stepimgver = jsonArray1.getJSONObject(j).getString(
									"stepimgeversion");
							thmbver = jsonArray1.getJSONObject(j).getString(
									"imgethumbversion");
							thmburl = jsonArray1.getJSONObject(j).getString(
									"imgethumburl");
							HashMap<String, String> arraydata_steps = new HashMap<String, String>();
							arraydata_steps.put("STEP_NO", stepno);
							arraydata_steps.put("STEP_DESC", stepdescp);
							arraydata_steps.put("STEP_IMG_URL", stepimg);
							arraydata_steps.put("STEP_IMG_VER", stepimgver);
							arraydata_steps.put("IMG_THUMB_VER", thmbver);
							arraydata_steps.put("IMG_THUMB_URL", thmburl);
							arraylist_steps.add(arraydata_steps);
						}
					}
					System.out.println("ARRSTEPS" + arraylist_except_steps);
					arraylist.addAll(arraylist_except_steps);
					arraylist.addAll(arraylist_steps);
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					f = 1;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			// As in the other tasks, f is cleared after the error dialog so that the next request
			// starts clean.
			if (f == 1 || arraylist_except_steps.isEmpty()) 
			{
				new AlertDialog.Builder(MyYogaPosesPlayer.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) 
							{
								dialog.cancel();

							}
						}).create().show();
				f = 0;
			} else 
			{
				db = new Database(getApplicationContext(), "Yoga", null, 1);

				HashMap<String, String> result_relax = new HashMap<String, String>();
				// Safe to index, because the check above rejects an empty list.
				result_relax = arraylist_except_steps.get(0);
				String aI = result_relax.get("AID");
				String an = result_relax.get("ANAME");
				String dur = result_relax.get("DURATION");
				String imgurl = result_relax.get("IMGURL");
				String audurl = result_relax.get("AUDURL");
				String imver = result_relax.get("IMGVERSN");
				String audver = result_relax.get("AUDVERSN");

				// table 1 except steps
				db.put_ypdetails(aI, an, dur, imgurl, audurl, imver, audver);
				// table 2 string steps
				db.put_stepdetails(aI, arraylist_steps);

				db.close();
				System.out.println("SA" + arraylist_except_steps);
				// setUI runs before the audio starts; with cv 5 it blocks on the main image and
				// sets up the step list.
				setUI(arraylist_except_steps, arraylist_steps, aid);
				// Streams the audio at once; the permanent copy is enqueued only after both image
				// chains finish.
				playAudiourl(index, arraylist);
			}
		}
	}

	// loads the main asana image using asynctask
	class setimageasync extends AsyncTask<String, String, Bitmap> 
	{
		String url;
		Bitmap img;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// This dialog stays up across the thumbnail and step tasks, which add none of their
			// own, until setstepimageasync or the cc 0 branch below dismisses it.
			mProgressDialog = new ProgressDialog(MyYogaPosesPlayer.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Preparing asana step images for you...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			URL newurl = null;
			try 
			{
				// A malformed URL leaves newurl null.
				newurl = new URL(urls[0]);
			} catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}
			try 
			{
				// Requests garbage collection before decoding a possibly large bitmap.
				System.gc();
				img = BitmapFactory.decodeStream(newurl.openConnection()
						.getInputStream());
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// img stays null when the download fails or its bytes do not decode.
			if (img != null)
				img.compress(Bitmap.CompressFormat.PNG, 100, stream);
			// The bitmap goes back to setUI through execute(...).get().
			return img;
		}

		@Override
		protected void onPostExecute(final Bitmap result) 
		{
			super.onPostExecute(result);
			// Only the first-load path continues into the thumbnail and step image downloads. An
			// update with no step images to refresh (cc 0) starts no chain, so it closes the
			// progress here.
			if (cv == 5) 
			{
				thmbimgasync = new setthumbimageasync(arraylist_steps);
				thmbimgasync.execute();
			}
			else if (cc == 0)
				mProgressDialog.dismiss();
		}

	}

	/**
	 * Downloads each step's thumbnail, saves it as PNG in the private "YPimageDir" directory, and
	 * records its path in tpath; then it starts setstepimageasync.
	 */
	class setthumbimageasync extends AsyncTask<String, String, String> 
	{
		String url;
		Bitmap mIcon_val = null;
		ArrayList<HashMap<String, String>> arrayList;
		Bitmap[] bitmapArray;

		/**
		 * Keeps the step list it was built with.
		 */
		public setthumbimageasync(
				ArrayList<HashMap<String, String>> arraylist_steps) 
		{
			arrayList = arraylist_steps;
			bitmapArray = new Bitmap[arraylist_steps.size()];
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) 
		{
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse;
			InputStream in;
			Bitmap bmp = null;
			// tpath is rebuilt for each run so that its order matches this step list.
			tpath.clear();
			for (int j = 0; j < arrayList.size(); j++) 
			{
				String url = arrayList.get(j).get("IMG_THUMB_URL");
				// Saved under the URL's last path segment, so two steps with the same file name
				// overwrite each other's file.
				final String filename = url.substring(url.lastIndexOf('/') + 1);
				try {
					httpResponse = client.execute(new HttpGet(url));
					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					// Status 200 decodes the body; any other status stores the bundled default
					// image in its place.
					switch (responseCode) {
					case 200:
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) 
						{
							System.gc();
							bmp = null;
							in = entity.getContent();
							bmp = BitmapFactory.decodeStream(in);
							in.close();
						}
						break;
					default:
						bmp = null;
						bmp = BitmapFactory.decodeResource(
								getApplicationContext().getResources(),
								R.drawable.default_img);
						// frees the connection for the next step's request
						if (httpResponse.getEntity() != null)
							httpResponse.getEntity().consumeContent();
						break;
					}
				} catch (ClientProtocolException e) {
					// The client is replaced after a failed request so that the following steps do
					// not reuse its connection manager.
					client.getConnectionManager().shutdown();
					client = new DefaultHttpClient();
					e.printStackTrace();
				} catch (IOException e) {
					client.getConnectionManager().shutdown();
					client = new DefaultHttpClient();
					e.printStackTrace();
				}

				ContextWrapper cw = new ContextWrapper(
						getApplicationContext());
				File directory = cw.getDir("YPimageDir", Context.MODE_PRIVATE);
				File mypath = new File(directory, filename);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mypath);
					// Any exception here, including a null bitmap, is caught and only logged.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String path = mypath.getAbsolutePath();
				System.out.println("G" + mypath);
				System.out.println("GGG" + path);
				// The path is added even when the write failed, so tpath stays index-aligned with
				// the steps.
				tpath.add(path); // thumbnail
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Started from onPostExecute on the UI thread, so the step images download only after
			// every thumbnail.
			imgstepasync = new setstepimageasync(arraylist_steps);
			imgstepasync.execute(); // go to step image async urls are steps
									// image urls

		}
	}

	/**
	 * Same download-and-save loop for each step's full image, recording paths in spath. Its
	 * onPostExecute ends the chain: it closes the progress dialog, enqueues the audio for a first
	 * load, and stores refreshed step images.
	 */
	class setstepimageasync extends AsyncTask<String, String, Bitmap[]> 
	{
		String url;
		Bitmap mIcon_val = null;
		ArrayList<HashMap<String, String>> arrayList;
		Bitmap[] bitmapArray1;

		public setstepimageasync(
				ArrayList<HashMap<String, String>> arraylist_steps) 
		{
			arrayList = arraylist_steps;
			bitmapArray1 = new Bitmap[arraylist_steps.size()];
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected Bitmap[] doInBackground(String... urls) 
		{
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse;
			InputStream in;
			Bitmap bmp = null;
			// Cleared per run so that spath matches this step list index for index.
			spath.clear();
			for (int j = 0; j < arrayList.size(); j++) 
			{
				String url = arrayList.get(j).get("STEP_IMG_URL");
				final String filename = url.substring(url.lastIndexOf('/') + 1);
				try {
					httpResponse = client.execute(new HttpGet(url));
					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					switch (responseCode) {
					case 200:
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) 
						{
							System.gc();
							bmp = null;
							in = entity.getContent();
							bmp = BitmapFactory.decodeStream(in);
							in.close();
						}
						break;
					default:
						bmp = null;
						bmp = BitmapFactory.decodeResource(
								getApplicationContext().getResources(),
								R.drawable.default_img);
						// frees the connection for the next step's request
						if (httpResponse.getEntity() != null)
							httpResponse.getEntity().consumeContent();
						break;
					}
				} catch (ClientProtocolException e) {
					client.getConnectionManager().shutdown();
					client = new DefaultHttpClient();
					e.printStackTrace();
				} catch (IOException e) {
					client.getConnectionManager().shutdown();
					client = new DefaultHttpClient();
					e.printStackTrace();
				}

				ContextWrapper cw = new ContextWrapper(
						getApplicationContext());
				File directory = cw.getDir("YPimageDir", Context.MODE_PRIVATE);
				File mypath = new File(directory, filename); // last index of
																// filename
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mypath);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String path = mypath.getAbsolutePath();
				System.out.println("G" + mypath);
				System.out.println("GGG" + path);
				// Added whether or not the save succeeded, keeping spath aligned with tpath.
				spath.add(path); // step
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap[] result) 
		{
			super.onPostExecute(result);

			if (mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
			}
			// A first load finishes by enqueuing the audio; cv is then cleared so that a later
			// image chain does not enqueue it again.
			if (cv == 5) 
			{
				System.out.println("DJJ");
				downloadFile(aid, arrayList);
				cv = 0;

			}
			// After an update that flagged step images, the new paths are stored by step number
			// and cc is reset.
			if (cc == 1) 
			{
				String[] sno = new String[arrayList.size()];
				for (int i = 0; i < arrayList.size(); i++) 
				{
					sno[i] = arrayList.get(i).get("STEP_NO");
				}
				
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				System.out.println("SPAT" + spath);
				db.update_step_img(aid, sno, tpath, spath);
				db.close();
				cc = 0;
			}
		}
	}

	// convert bitmap to round shape; a missing image (null) stays null
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) 
	{
		// A null bitmap passes straight through, so callers can use the result even after a failed
		// download.
		if (bitmap == null)
			return null;
		// ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectf = new RectF(rect);
		final float roundpx = pixels;
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent before drawing the mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws the rounded mask; pixels is the corner radius, so 10 gives 10 pixel corners.
		canvas.drawRoundRect(rectf, roundpx, roundpx, paint);
		// SRC_IN keeps the source bitmap's pixels only where the mask was drawn, which removes the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// A new bitmap of the same size; the input bitmap is left as it was.
		return output;
	}
}
