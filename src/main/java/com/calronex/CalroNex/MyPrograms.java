/*
 * Shows the "My Programs" screen, which has a fixed five-row menu list, a text banner that
 * advances on its own every few seconds, and a settings popup that opens other screens or logs the
 * user in or out. On creation it reads the session id and the programs already stored locally,
 * then starts a background fetch of the user's to-do asanas. For a guest (session id 0) with no
 * stored programs, the first two rows download data from the server before opening their screens:
 * either the to-do asanas with thumbnail images, or the default programs followed by one detail
 * download per program, all written to the local database. The background tasks share the
 * activity's fields (the response text, JSON arrays, id lists and the flag f). Each task reports
 * failure by setting f to its own code, which its onPostExecute turns into an error dialog.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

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
 * Inner tasks, adapters and listeners read and write this activity's fields directly, so these
 * fields are state shared between the UI thread and background threads.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyPrograms extends Activity {

	/**
	 * It is created after the first fetch has started, so it is used only from listeners and
	 * onResume, never by that fetch.
	 */
	ConnectionDetector cd;
	/**
	 * Holds the latest result of cd.isConnectingToInternet(), refreshed just before each check.
	 */
	Boolean isInternetPresent = false;
	ListView list;
	/**
	 * Raw response body of the most recent HTTP request; every task writes it here and then parses
	 * it.
	 */
	String data;
	JSONArray jsonarray, jsonarray1;
	JSONObject jsonobject, jsonobject1;
	/**
	 * Static list of default programs as maps with keys PROG_ID and PROG_NAME, filled by
	 * GetDefaultProg and walked in its onPostExecute.
	 */
	static ArrayList<HashMap<String, String>> defaultlist;
	ArrayList<HashMap<String, String>> defaultdetlist;
	static final String[] menu= {"Create New Program","My Saved Program", "Modify Saved Program","Modify Medical Details","Modify Personal Details","Register Now"};
	Database db;
	ArrayList<String> imagelist;
	ToDo todo;
	GetAsanasToDo todo1;
	/**
	 * alisttodo holds parsed to-do asanas as maps keyed by the literal strings ASANA_ID,
	 * ASANA_NAME, ASANA_LEVEL and REPEATATION; check_db holds the programs stored locally for this
	 * session and decides whether a guest must download data first.
	 */
	ArrayList<HashMap<String, String>> alisttodo,check_db;
	GetDefaultProg dp;
	GetDefaultProgDetails dpd;
	ProgressDialog mProgressDialog;
	TextView header,popup;
	Button back,settings;	
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	/**
	 * Id of the current user; 0 is treated as a guest throughout this screen.
	 */
	int session_id;
	String username;
	static int fl=1, flag=0;
	/**
	 * f carries the failure code of the last task (2, 3, 5 or 6, one per task type, reset to 0
	 * once its dialog is shown); i counts finished program-detail downloads; vflag becomes 1 when
	 * the last detail download completes.
	 */
	int f=0,i=0,vflag=0;
	long startTime,estimatedTime;
	/**
	 * JSON field names read by GetAsanasToDo; the maps it builds use different, uppercase literal
	 * keys, not these values.
	 */
	static String ASANA_ID = "AsanaId";
	static String ASANA_NAME = "asananame";
	static String ASANA_LEVEL = "asanalevel";
	static String IMAGE = "thumbimage";
	static String REPEATATION = "repeatation";
	/**
	 * The first address asks for user 0; the next two have the session id or a program id appended
	 * when they are used.
	 */
	String url0 = "http://www.app-backend.example/mobile/api/getasanastodo?userid=0";
	String url = "http://www.app-backend.example/mobile/api/getasanastodo?userid=";
	String url2 = "http://www.app-backend.example/mobile/api/getdefaultprograms";
	String url3 = "http://www.app-backend.example/mobile/api/getprograms?programid=";
	/**
	 * Banner texts, one pager page per string.
	 */
	ArrayList<String> text = new ArrayList<String>();
	/**
	 * Asana ids grouped by level; each list first receives a marker string "B", "I" or "A" before
	 * parsing, and totlist joins them in B, I, A order.
	 */
	ArrayList<String> array_b = new ArrayList<String>();
	ArrayList<String> array_i = new ArrayList<String>();
	ArrayList<String> array_a = new ArrayList<String>();
	ArrayList<String> totlist = new ArrayList<String>();
	DetailOnPageChangeListener listener;
	ViewPager viewPager;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or the framework rejects
		// it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_programs);

		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		session_id = userDetails.get("session_id");
		check_db=new ArrayList<HashMap<String, String>>();
		// Stored programs are read once here; onResume reads them again because other screens may
		// have saved programs in the meantime.
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		check_db=db.fetch_programs(session_id);
		System.out.println("*****CHECK"+check_db);
		db.close();
		todo = new ToDo();

		//get todo list from server for the session user
		String urll=url+session_id;
		// Session 42, for example, yields the base address ending in userid=42; the results land
		// only in shared fields, and a failure shows a dialog.
		todo.execute(urll);
		cd = new ConnectionDetector(getApplicationContext());

		list = (ListView) findViewById(R.id.list);
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		settings = (Button) findViewById(R.id.settings);	
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The banner stays visible only for guests; signed-in users get it hidden.
		if(session_id!=0)
			viewPager.setVisibility(View.INVISIBLE);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		header.setText("My Programs");
		header.setTypeface(tf);

		text.add("The App suggests Personalized Yoga Poses for you");
		text.add("You can Update your Medical History to get Yoga Poses for you");
		text.add("The User can Update the Health Profile to get the Suitable Asanas");
		text.add("Medical History will give Yoga Poses suitable to you and Yoga poses not suitable for you");

		// Swaps the pager's private scroller through reflection so page changes animate in
		// FixedSpeedScroller's fixed time; if the field is missing or inaccessible, the exception
		// is swallowed and the default scroller stays.
		try {
			Interpolator sInterpolator = new DecelerateInterpolator();
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewPager.getContext(), sInterpolator);
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}

		// Rows are built in a fixed order, positions 0 to 4, that the item-click switch below
		// relies on.
		ArrayList<ItemDetails> image_details = GetSearchResults();

		final ListView lv1 = (ListView) findViewById(R.id.list);
		lv1.setAdapter(new ProgramsListAdapter(this, image_details));

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(MyPrograms.this,
						Home.class);
				startActivity(i);
				finish();
			}
		});

		settings.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(MyPrograms.this,settings);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu,popup.getMenu());
				// The Login or Logout entry is added without an item id, so a tap on it falls into
				// the switch's default branch.
				if(!session.isLoggedIn()){
					popup.getMenu().add("Login");
				}
				else
					popup.getMenu().add("Logout");
				popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch(item.getItemId()) {

						case R.id.item2:
							Intent intent2 = new Intent(MyPrograms.this,Relaxation.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent2);
							break;

						case R.id.item3:
							// This entry opens a screen only when a connection is reported;
							// otherwise it shows a short toast.
							isInternetPresent = cd.isConnectingToInternet();
							if (!isInternetPresent) {
								Toast t = Toast.makeText(getApplicationContext(),
										"No internet connection", Toast.LENGTH_SHORT);
								t.show();
							}
							else
							{
								Intent intent3 = new Intent(MyPrograms.this,YPPrograms.class);
								intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent3);
							}
							break;

						case R.id.item4:
							Intent intent4 = new Intent(MyPrograms.this,CalroNexCoursesWebView.class);
							intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent4);
							break;

						case R.id.item5:
							Intent intent5 = new Intent(MyPrograms.this,AboutCalroNex.class);
							intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent5);
							break;

						case R.id.item6:
							Intent intent6 = new Intent(MyPrograms.this,Account.class);
							intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent6);
							break;

						case R.id.item7:			
							Intent intent7 = new Intent(MyPrograms.this,Advantages.class);
							intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent7);
							break;

						// Handles the added Login/Logout entry and any item id not listed above: a
						// guest is sent to Login, and a signed-in user who is online must confirm
						// before session.logoutUser() and finish() run.
						default:
							if(!session.isLoggedIn()){
								item.setTitle("logout");
								Intent intent = new Intent(MyPrograms.this,Login.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							else
							{
								isInternetPresent = cd.isConnectingToInternet();
								if (!isInternetPresent) {
									Toast t = Toast.makeText(getApplicationContext(),
											"No internet connection", Toast.LENGTH_SHORT);
									t.show();
								}
								else
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(MyPrograms.this);
									builder.setTitle("Confirm");
									builder.setMessage("Are you sure?");
									builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											session.logoutUser();
											finish();
										}

									});

									builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
									AlertDialog alert = builder.create();
									alert.show();
								}
								// show() does not block, so the title changes before the user has
								// answered the dialog.
								item.setTitle("Login");
							}
						}
						return true;
					}
				});
				popup.show();
			}
		});

		list.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the row order built in GetSearchResults.
				switch (position) {
				case 0:
					// A guest with nothing stored downloads the to-do asanas first; GetAsanasToDo
					// opens MyYogaPoses itself when it finishes, so this branch starts no screen.
					if  (session_id==0 && check_db.isEmpty()) {
						System.out.println("****if true***");
						System.out.println("****check_db.isEmpty()="+check_db.isEmpty());
						todo1 = new GetAsanasToDo();
						todo1.execute(url0);
					}
					else{
						System.out.println("****else true***");
						Intent newActivity0 = new Intent(MyPrograms.this,MyYogaPoses.class);
						newActivity0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newActivity0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newActivity0);
					}
					break;
				case 1:
					db = new Database(getApplicationContext(), "Yoga", null, 1);
					// Same guest rule: GetDefaultProg downloads and stores the default programs,
					// then opens MySavedPrograms.
					if  (session_id==0 && check_db.isEmpty()) {
						//get default programs from server 
						dp = new GetDefaultProg();
						dp.execute(url2);						
					}
					else{
						Intent newActivity1 = new Intent(MyPrograms.this,MySavedPrograms.class);
						newActivity1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newActivity1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newActivity1);
					}
					break;
				case 2:
					Intent newActivity2= new Intent(MyPrograms.this,ModifySavedPrograms.class);
					newActivity2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newActivity2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newActivity2);
					break;
				case 3:
					// Guests are sent to Account instead of the medical history screen.
					if(session_id==0){
						Intent newActivity4= new Intent(MyPrograms.this,Account.class);
						newActivity4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newActivity4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newActivity4);
					}
					else{	Intent newActivity3= new Intent(MyPrograms.this,MyMedicalHistory.class);
					newActivity3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newActivity3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newActivity3);
					}
					break;
				case 4:
					Intent newActivity4 = new Intent(MyPrograms.this,MyPersonalDetails.class);
					newActivity4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newActivity4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newActivity4);
					break;				

				default:
					break;
				}		
			}
		});

		// The listener only records the selected page; the timer drives the page changes.
		viewPager.setAdapter(new ImagePagerAdapter(text));

		listener = new DetailOnPageChangeListener();
		viewPager.setOnPageChangeListener(listener);
	}

	public void onBackPressed() {
		super.onBackPressed();		
	}	

	/**
	 * Hides the soft keyboard from the window that owns the given view, identified by its window
	 * token.
	 */
	public static void hide_keyboard_from(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Warning dialog whose only button opens MyMedicalHistory and then dismisses the dialog.
	 */
	public void show_dialog() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage("Please Enter your medical history");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which) {
				Intent newActivity3 = new Intent(MyPrograms.this,MyMedicalHistory.class);
				startActivity(newActivity3);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the five list rows; image numbers 1 to 5 go to ProgramsListAdapter together with each
	 * name.
	 */
	private ArrayList<ItemDetails> GetSearchResults() {
		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
		ItemDetails item_details = new ItemDetails();
		item_details.setName("My Yoga Poses");
		item_details.setImageNumber(1);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("My Saved Program");
		item_details.setImageNumber(2);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("Modify Saved Program");
		item_details.setImageNumber(3);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("My Medical History");
		item_details.setImageNumber(4);
		results.add(item_details);

		item_details = new ItemDetails();
		item_details.setName("My Personal Details");
		item_details.setImageNumber(5);
		results.add(item_details);
		return results;
	}		

	@Override
	protected void onResume() {
		super.onResume();
		// Stopping before starting keeps a single timer running even when onResume runs several
		// times without onStop.
		stopTimer();
		startTimer();
		check_db=new ArrayList<HashMap<String, String>>();
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		check_db=db.fetch_programs(session_id);
		System.out.println("*****onResume CHECK"+check_db);
		db.close();
		// A missing connection is only logged here; each action checks again on its own.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Log.d("tag", "no connection");
		}
	}	

	@Override
	protected void onStop() {
		// Cancels the banner timer so no page changes are posted while the activity is stopped.
		stopTimer();
		super.onStop();
	}

	/**
	 * Records the selected page index; the scroll callbacks pass straight through to the base
	 * class.
	 */
	public class DetailOnPageChangeListener extends
	SimpleOnPageChangeListener {

		private int currentPage;

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position) {
			Log.e("position", "" + position);
			currentPage = position;
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}

	/**
	 * Banner adapter built on the View-based PagerAdapter callbacks; each page is an inflated
	 * viewpager_item layout whose text view shows one string.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater1;
		ArrayList<String> text;
		Context con;

		public ImagePagerAdapter(ArrayList<String> text) {
			this.text = text;
			inflater1 = getLayoutInflater();
		}

		/**
		 * The page object is the view itself, so removal only detaches what instantiateItem
		 * returned.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return text.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// A fresh page is inflated on every call and inserted as child 0; the returned view is
			// the key that isViewFromObject compares with equals.
			View imageLayout = inflater1.inflate(R.layout.viewpager_item,
					null);
			TextView txt = (TextView) imageLayout.findViewById(R.id.text);
			txt.setText(text.get(position));

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved, since the pages can be rebuilt from text.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// code for handler and timer services
	private int BannerCounter = 0;
	/**
	 * Time between banner advances, in milliseconds.
	 */
	private int interval = 3000;
	/**
	 * Created on the main thread with the activity, and used to move timer ticks onto that thread.
	 */
	final Handler handler = new Handler();

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * run() executes on the Timer's own thread, so it posts the page change through handler
	 * instead of touching the ViewPager directly.
	 */
	public class MyTimerTask extends TimerTask {

		private Runnable runnable = new Runnable() {
			public void run() {

				try {
					// The counter advances one page per tick and resets to 0 once it reaches
					// the last page, text.size() - 1.
					if (BannerCounter == text.size() - 1) {
						BannerCounter = 0;
					} else {
						BannerCounter = BannerCounter + 1;
					}
					// With four texts, the counter goes 0, 1, 2, 3, 0; the first tick fires at
					// once, so the first visible change is to page 1.
					viewPager.setCurrentItem(BannerCounter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		@Override
		public void run() {
			handler.post(runnable);
		}

	}

	/**
	 * A timer is created only when none exists; the first tick runs with no delay, then one
	 * follows every interval milliseconds.
	 */
	private void startTimer() {


		if (timer == null) {
			timer = new Timer();
			timerTask = new MyTimerTask();

			timer.schedule(timerTask, 0, interval);
		}
	}

	private void stopTimer() {
		// A cancelled Timer cannot be scheduled again, so the reference is cleared and startTimer
		// builds a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Forces every scroll to last mDuration milliseconds, whatever duration the caller asks for.
	 */
	public class FixedSpeedScroller extends Scroller {

		/**
		 * Fixed scroll time in milliseconds, used for every page change.
		 */
		private int mDuration = 600;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public FixedSpeedScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	/**
	 * Fetches the user's to-do asanas when the screen starts, fills the shared lists, and signals
	 * failure with f=2.
	 */
	private class ToDo extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The markers go in before any ids, so each level list begins with its letter even
			// when the server returns nothing for that level.
			alisttodo = new ArrayList<HashMap<String, String>>();
			array_b.add("B");
			array_i.add("I");
			array_a.add("A");
			String url1 = params[0];
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url1);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A null body means the request threw above and nothing was read.
				if(data == null)
				{
					f=2;
				}

				else{
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanatodo");
					// Three passes over the same array group the entries by level, B first, then
					// I, then A, whatever the server order; levels A, B, I, B come out as B, B, I,
					// A.
					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String level = jsonobject.getString("asanalevel");
						if(level.equals("B")){
							String asanaid = jsonobject.getString("AsanaId");
							String name = jsonobject.getString("asananame");
							String rptn = jsonobject.getString("repeatation");

							map1.put("ASANA_ID", asanaid);
							map1.put("ASANA_NAME", name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION", rptn);
							alisttodo.add(map1);
							array_b.add(asanaid);
						}
					}

					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String level = jsonobject.getString("asanalevel");
						if(level.equals("I")){
							String asanaid = jsonobject.getString("AsanaId");
							String name = jsonobject.getString("asananame");
							String rptn = jsonobject.getString("repeatation");

							map1.put("ASANA_ID",asanaid);
							map1.put("ASANA_NAME", name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION", rptn);
							alisttodo.add(map1);
							array_i.add(asanaid);
						}
					}

					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String level = jsonobject.getString("asanalevel");
						if(level.equals("A")){
							String asanaid = jsonobject.getString("AsanaId");
							String name = jsonobject.getString("asananame");
							String rptn = jsonobject.getString("repeatation");

							map1.put("ASANA_ID", asanaid);
							map1.put("ASANA_NAME",name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION",rptn);
							alisttodo.add(map1);
							array_a.add(asanaid);
						}
					}

					totlist.addAll(array_b);
					totlist.addAll(array_i);
					totlist.addAll(array_a);
					System.out.println("A"+totlist);
				}	
			} catch (JSONException e) {
				// A malformed body or a missing field also leads to f=2; entries parsed before the
				// error stay in the lists.
				f=2;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			// The dialog is shown, and f is reset so the next task does not report this failure
			// again.
			if(f==2)
			{
				new AlertDialog.Builder(MyPrograms.this)
				.setMessage("Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create().show();
				f=0;
			}
		}
	}

	/**
	 * Downloads the guest to-do asanas with their thumbnails behind a horizontal progress dialog,
	 * then stores everything and opens MyYogaPoses.
	 */
	private class GetAsanasToDo extends AsyncTask<String, Integer, Integer> {
		/**
		 * Thumbnails in the same order as imagelist; an entry stays null when its download or
		 * decode fails.
		 */
		Bitmap[] bitmapArray;
		Bitmap mIcon_val = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MyPrograms.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Getting Yoga Poses details...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			// The back key cannot close this dialog, so the user waits for the task to finish.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			imagelist = new ArrayList<String>();
			alisttodo = new ArrayList<HashMap<String, String>>();
			array_b.add("B");
			array_i.add("I");
			array_a.add("A");
			String url1 = params[0];
			data = null; // a failed request must not leave an earlier task's answer
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url1);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if(data!=null){
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanatodo");
					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String level = jsonobject.getString(ASANA_LEVEL);
						// Progress is computed before the current item is handled: with 10 asanas,
						// item 3 reports 30 and the last reports 90, never 100.
						publishProgress((int) (((i / (float)jsonarray.length()) * 100)));
						// On cancellation the loop stops, leaving only the items parsed so far in
						// the lists and in imagelist.
						if(isCancelled()){
							break;
						}
						if(level.equals("B")){
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String rptn = jsonobject.getString(REPEATATION);
							String img = jsonobject.getString(IMAGE);
							imagelist.add(img);
							map1.put("ASANA_ID", asanaid);
							map1.put("ASANA_NAME", name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION", rptn);
							alisttodo.add(map1);
							array_b.add(asanaid);
						}
						else if(level.equals("I")){
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String rptn = jsonobject.getString(REPEATATION);
							String img = jsonobject.getString(IMAGE);
							imagelist.add(img);
							map1.put("ASANA_ID",asanaid);
							map1.put("ASANA_NAME", name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION", rptn);
							alisttodo.add(map1);
							array_i.add(asanaid);
						}
						else if(level.equals("A")){
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String rptn = jsonobject.getString(REPEATATION);
							String img = jsonobject.getString(IMAGE);
							imagelist.add(img);
							map1.put("ASANA_ID", asanaid);
							map1.put("ASANA_NAME",name);
							map1.put("ASANA_LEVEL",level);
							map1.put("REPEATATION",rptn);
							alisttodo.add(map1);
							array_a.add(asanaid);
						}
					}
					// The image phase restarts the bar from 0; four images report 0, 25, 50 and
					// 75.
					bitmapArray = new Bitmap[imagelist.size()];
					for (int j = 0; j < imagelist.size(); j++) {
						String urls = imagelist.get(j);
						publishProgress((int) (((j / (float)imagelist.size()) * 100)));
						try {
							URL newurl = new URL(urls);
							// Each image is opened and decoded in turn on this background thread;
							// a failure leaves null at index j and the loop moves on.
							InputStream in = newurl.openConnection().getInputStream();
							mIcon_val = BitmapFactory.decodeStream(in);
							in.close();
							bitmapArray[j] = mIcon_val;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					totlist.addAll(array_b);
					totlist.addAll(array_i);
					totlist.addAll(array_a);
					System.out.println("A"+totlist);
				}	
				else
				{
					f=3;}
			} catch (JSONException e) {
				f=3;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// Returns the JSON array length, or 0 if jsonarray is still null.
			return jsonarray == null ? 0 : jsonarray.length();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println("***Progress="+values);
			if (mProgressDialog != null) {
				System.out.println("***Progress="+values);
				// Only the first published value is used.
				mProgressDialog.setProgress(values[0]);
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Integer args) {
			// onPostExecute runs on the UI thread, so the dialog created in onPreExecute can be
			// closed here.
			if (mProgressDialog.isShowing())
				mProgressDialog.cancel();

			if(f==3)
			{
				new AlertDialog.Builder(MyPrograms.this)
				.setMessage("Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create().show();
				f=0;}

			// This also runs after the error dialog, so the parsed asanas (an empty list if
			// nothing was read) are stored and MyYogaPoses is still opened.
			db= new Database(getApplicationContext(),"Yoga",null,1);
			db.insert_asana_todo(alisttodo,session_id,bitmapArray);	
			db.close();

			Intent newActivity0 = new Intent(MyPrograms.this,MyYogaPoses.class);
			newActivity0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newActivity0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newActivity0);

		}
	}

	/**
	 * Downloads the default program list for a guest; on success it stores the list, starts one
	 * GetDefaultProgDetails per program, and opens MySavedPrograms without waiting for those
	 * downloads.
	 */
	private class GetDefaultProg extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MyPrograms.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Getting saved program...");
			mProgressDialog.setIndeterminate(false);
			// Touches outside the dialog do not close it; setCancelable is left at its default.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// A new list is created for every run, replacing the static field.
			defaultlist = new ArrayList<HashMap<String, String>>();			
			String url1 = params[0];
			data = null; // a failed request must not leave an earlier task's answer
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url1);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				System.out.println("Data="+data);
				if(data == null)
				{
					f=5;
				}

				else{
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getdefaultprogram");

					// Each entry becomes a map with PROG_ID and PROG_NAME.
					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String prog_id = jsonobject.getString("programid");
						String prog_name = jsonobject.getString("programname");

						map1.put("PROG_ID", prog_id);
						map1.put("PROG_NAME", prog_name);
						defaultlist.add(map1);
					}
					System.out.println("DP"+defaultlist);
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				f=5;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			if (mProgressDialog.isShowing())
				mProgressDialog.cancel();

			if(f==5)
			{
				new AlertDialog.Builder(MyPrograms.this)
				.setMessage("Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create().show();
				f=0;}
			else{
				// Runs only when no failure code was set.
				db= new Database(getApplicationContext(),"Yoga",null,1);
				db.insert_def_prog(session_id,defaultlist);
				db.close();

				// Each detail task gets its program name and the total count, so a finishing task
				// can tell when all are done; three programs start three tasks, each built with
				// count 3.
				for(int i=0;i<defaultlist.size();i++)
				{
					HashMap<String, String> map1 = defaultlist.get(i);
					String pid = map1.get("PROG_ID");
					String pname = map1.get("PROG_NAME");
					String url33 = url3+pid;
					dpd = new GetDefaultProgDetails(pname,defaultlist.size());					
					dpd.execute(url33);	
					Status s = dpd.getStatus();
					System.out.println("SX"+s);
				}

				Intent newActivity1 = new Intent(MyPrograms.this, MySavedPrograms.class);
				newActivity1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newActivity1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newActivity1);				
			}
		}
	}

	/**
	 * Downloads the asanas of one default program and writes them to the local database from the
	 * background thread, then counts itself as finished in i.
	 */
	private class GetDefaultProgDetails extends AsyncTask<String, String, String> {	
		String prog_name;
		int count;
		public GetDefaultProgDetails(String pname,int count) {
			prog_name = pname;
			this.count=count;
		}
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Replaces the shared mProgressDialog with a new dialog that this task never shows.
			mProgressDialog = new ProgressDialog(MyPrograms.this);
		}	

		@Override
		protected String doInBackground(String... params) {
			defaultdetlist = new ArrayList<HashMap<String, String>>();			
			String url1 = params[0];
			data = null; // a failed request must not leave an earlier task's answer
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url1);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}


				System.out.println("Data="+data);
				if(data == null)
				{
					f=6;
				}

				else{
					JSONObject jobj = new JSONObject(data);
					// Entries become maps with keys A_ID, A_NAME, A_DUR and A_RPTN; these JSON
					// field names differ in case and spelling from the to-do list's ("Asananame",
					// "repetation").
					jsonarray = jobj.getJSONArray("getprograms");

					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map1 = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);
						String a_id = jsonobject.getString("AsanaId");
						String a_name = jsonobject.getString("Asananame");
						String a_dur = jsonobject.getString("duration");
						String a_rptn = jsonobject.getString("repetation");

						map1.put("A_ID", a_id);
						map1.put("A_NAME", a_name);		
						map1.put("A_DUR", a_dur);
						map1.put("A_RPTN", a_rptn);
						defaultdetlist.add(map1);
					}				

					System.out.println("DPD"+defaultdetlist);
					db= new Database(getApplicationContext(),"Yoga",null,1);
					// Database calls run in this order: create by program name, insert the parsed
					// asanas together with the current alisttodo, then
					// insert_duplicate_def_progdetails for the same name and session.
					db.create_def_prog_details(prog_name);
					db.insert_def_prog_details(prog_name, session_id, defaultdetlist,alisttodo);
					db.insert_duplicate_def_progdetails(prog_name,session_id);
					// count of finished program downloads
					i = i+1;
					db.close();

				}
			} catch (JSONException e) {
				// A parse failure sets f=6, and i is not incremented for this program.
				f=6;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {

			if (mProgressDialog.isShowing())
			{

			}
			// On failure the dialog is shown and f is reset to 0, and the count check below is
			// skipped.
			if(f==6)
			{
				new AlertDialog.Builder(MyPrograms.this)
				.setMessage("Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create().show();
				f=0;}			
			else{
				System.out.println("PO"+count+i);					
				// Only the task whose increment brings i up to count sets vflag; with count 3 and
				// i starting at 0, the third completed download does it.
				if(count==i){
					System.out.println("ASQ");
					vflag=1;
					// The UpdateYogaPoses instance is built here, and no reference to it is kept.
					new UpdateYogaPoses();
				}

			}
		}
	}
}
