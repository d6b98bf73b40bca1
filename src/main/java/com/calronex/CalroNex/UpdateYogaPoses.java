package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateYogaPoses extends Activity {
	Database db;
	String msg;
	TextView header;
	ProgressDialog mProgressDialog;
	String data;
	/**
	 * JSON keys read from each entry of the asana feeds; the parsed maps store values under
	 * separate upper-case keys such as "ASANA_ID".
	 */
	static String ASANA_ID = "AsanaId";
	static String ASANA_NAME = "asananame";
	static String ASANA_LEVEL = "asanalevel";
	static String IMAGE = "thumbimage";
	static String REPEATATION = "repeatation";
	ListView list;
	ImageView tick1, tick2, tick3, tick4;
	Button close;
	ProgressBar prog1, prog2, prog3, prog4;
	LinearLayout l1, l2, l3;
	Typeface tf;
	/**
	 * Static, so it outlives this activity instance; GetDefaultProg replaces it with a new list on
	 * each run and its onPostExecute loops over it.
	 */
	static ArrayList<HashMap<String, String>> defaultlist;
	ArrayList<HashMap<String, String>> defaultdetlist;
	/**
	 * Thumbnail URLs in the same order as alisttodo, so index j of the decoded bitmap array
	 * belongs to alisttodo entry j.
	 */
	ArrayList<String> imagelist;
	ArrayList<String> imagelistNot;
	ArrayList<HashMap<String, String>> alistnottodo;
	ArrayList<HashMap<String, String>> alisttodo;
	SaveMedicalDetails details;
	GetAsanasToDo todo1;
	GetAsanasNotToDo nottodo;
	GetDefaultProg dp;
	GetDefaultProgDetails dpd;
	JSONObject jsonobject;
	JSONArray jArray;
	JSONArray jsonarray;
	/**
	 * Endpoints: url and url1 get the session id appended, url3 gets a program id, and url2 is
	 * used as is.
	 */
	String url = "http://www.studio-app.example/mobile/api/getasanastodo?userid=";
	String url1 = "http://www.studio-app.example/mobile/api/getasanasnottodo?userid=";
	String url2 = "http://www.studio-app.example/mobile/api/getdefaultprograms";
	String url3 = "http://www.studio-app.example/Mobile/api/getprograms?programid=";
	String colorA = "#007EC5";
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	int session_id;
	String response_type;
	/**
	 * fl is 1 when there are no medical changes to upload; flag is 1 when the server rejects the
	 * save; vflag lets validatingAsana run only once; f holds the code of the failing stage (1 to
	 * 6) and is reset to 0 after its dialog; i counts GetDefaultProgDetails tasks that have
	 * finished.
	 */
	int a=0,i=0,fl=0,flg=0,flag=0,vflag=0,f = 0;
	ArrayList<HashMap<String, String>> newYPoses;
	/**
	 * Registered in onResume and unregistered in onPause together with the receiver below.
	 */
	protected final IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	protected final CheckConnectivity mConnectionDetector = new CheckConnectivity();
	ArrayList<String> array_b = new ArrayList<String>();
	ArrayList<String> array_i = new ArrayList<String>();
	ArrayList<String> array_a = new ArrayList<String>();
	ArrayList<String> totlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_yoga_poses);
		list = (ListView) findViewById(R.id.list);
		close = (Button) findViewById(R.id.train_btn);
		header = (TextView) findViewById(R.id.header_title);
		tick1 = (ImageView) findViewById(R.id.tick1);
		prog1 = (ProgressBar) findViewById(R.id.prog1);
		tick2 = (ImageView) findViewById(R.id.tick2);
		prog2 = (ProgressBar) findViewById(R.id.prog2);
		tick3 = (ImageView) findViewById(R.id.tick3);
		prog3 = (ProgressBar) findViewById(R.id.prog3);
		tick4 = (ImageView) findViewById(R.id.tick4);
		prog4 = (ProgressBar) findViewById(R.id.prog4);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		l3 = (LinearLayout) findViewById(R.id.l3);
		tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		header.setText("My Medical History");
		header.setTypeface(tf);
		header.setText("Update");
		close.setText("Close");
		session = new SessionManagement(getApplicationContext());
		
		userDetails = session.getUserDetails();
		session_id = userDetails.get("session_id");
		Log.d("tag", "session id "+ session_id);
        // Returns to MyPrograms; CLEAR_TOP removes activities above an existing MyPrograms in the
        // task instead of stacking another copy on top.
        close.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View arg0) {
				Intent intent = new Intent(UpdateYogaPoses.this, MyPrograms.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_out, 0);
				
			}
		});
		System.out.println("SM"+MyMedicalHistory.save_map);
        // An empty save_map means there is nothing to upload, so the save step is skipped.
        if(MyMedicalHistory.save_map.isEmpty()){
        	fl = 1;
        }
   		// Ids and statuses are appended in the same pass over the keys, so the nth id lines up
   		// with the nth status whatever order the map yields. Example: save_map {4=1, 7=0} gives
   		// "&problemid=4,7," and "&problemstatus=1,0," before trimming.
   		Set<Integer> keys = MyMedicalHistory.save_map.keySet();
   		StringBuilder pid = new StringBuilder();
   		StringBuilder pstatus = new StringBuilder();
   		pid.append("&problemid=");
   		pstatus.append("&problemstatus=");
   		
   		for(Iterator<Integer> i = keys.iterator(); i.hasNext();) {
   		    Integer key_id = i.next();
   		    Integer value_status = MyMedicalHistory.save_map.get(key_id);
   		    pid.append(key_id + ",");
   		    pstatus.append(value_status + ",");
   		  }
   		// Drops the trailing comma, giving "&problemid=4,7"; when the map is empty these values
   		// are computed but only the fl == 1 branch runs, and it does not use them.
   		String pid1 = (pid.substring(0, pid.length() - 1)) ;
   		String pstatus1 = (pstatus.substring(0, pstatus.length() - 1));
   		
   		if(fl == 1){
			Account.flag1=3;
			
			String urll = url + session_id ;
			flg = 1;
			todo = new ToDo();
			todo.execute(urll); 
		}
		else{
			Account.flag1=3;
			
			// With the example above the query becomes userID=<session
			// id>&problemid=4,7&problemstatus=1,0.
			String url_save = "http://www.studio-app.example/mobile/api/savemedicalDetails?userID="
					+ session_id 
					+ pid1
					+ pstatus1;
			// Only a success response lets SaveMedicalDetails start GetAsanasToDo; either failure
			// stops the chain at this stage.
			details = new SaveMedicalDetails();
			details.execute(url_save);
			
		}

   		
		
	}

	/**
	 * Last stage, called once from GetDefaultProgDetails after every program task has returned. It
	 * fills l1, l2 and l3 with one TextView per entry of Database.newPoses, Database.updated_prog
	 * and Database.removed_poses, or with a single message when a list is empty, then clears all
	 * three lists.
	 */
	public void validatingAsana(){
       
		
		tick4.setVisibility(View.VISIBLE);
		prog4.setVisibility(View.INVISIBLE);
		
		newYPoses = new ArrayList<HashMap<String, String>>();
		// newYPoses now refers to the same list object as Database.newPoses, so the clear at the
		// end of this method empties it as well.
		newYPoses = Database.newPoses;
		int N = newYPoses.size();
		
		if(N == 0){
			TextView rowTextView = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 60);
			rowTextView.setLayoutParams(params);
			rowTextView.setPadding(0, 3, 0, 3);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor(colorA));
			rowTextView.setText("No newly added yoga poses for you");
			l1.addView(rowTextView);	
		}
		else{
			for (int i = 0; i < N; i++) {
				TextView rowTextView = new TextView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 60);
				rowTextView.setLayoutParams(params);
				rowTextView.setPadding(0, 3, 0, 3);
				// Each new-pose entry is a map whose display name is stored under "ANAME".
				String txt = newYPoses.get(i).get("ANAME");
				rowTextView.setText(txt);
				rowTextView.setTextSize(16);
				rowTextView.setTextColor(Color.parseColor(colorA));
				l1.addView(rowTextView);
			}
		}
		
		// updated_prog is read only after get_Updated_Prog has run with the current to-do list, so
		// what appears in l2 depends on alisttodo from GetAsanasToDo.
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// Each to-do map also gets its id under "AID", copied from "ASANA_ID", before the maps are
		// handed to get_Updated_Prog.
		for (HashMap<String, String> m : alisttodo) m.put("AID", m.get("ASANA_ID"));
		db.get_Updated_Prog(alisttodo,session_id);
		db.close();
		int us = Database.updated_prog.size();
		if(us == 0){
			TextView rowTextView = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 70);
			rowTextView.setLayoutParams(params);
			rowTextView.setPadding(0, 3, 0, 3);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor(colorA));
			rowTextView.setText("None of your personal programs have been updated.");
			l2.addView(rowTextView);	
			
		}
		else{
		for (int i = 0; i < us; i++) {
			TextView rowTextView = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 60);
			rowTextView.setLayoutParams(params);
			rowTextView.setPadding(0, 3, 0, 3);
			String txt = Database.updated_prog.get(i);
			rowTextView.setText(txt);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor(colorA));
			l2.addView(rowTextView);
		}}
		
		// removed_poses is only read here; nothing in this method adds to it.
		int rs = Database.removed_poses.size();
		if(rs == 0){
			TextView rowTextView = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 70);
			rowTextView.setLayoutParams(params);
			rowTextView.setPadding(0, 3, 0, 3);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor(colorA));
			rowTextView.setText("No Yoga Poses have been removed from any of your personal programs.");
			l3.addView(rowTextView);	
			
		}
		else{
		for (int i = 0; i < rs; i++) {
			TextView rowTextView = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 60);
			rowTextView.setLayoutParams(params);
			rowTextView.setPadding(0, 3, 0, 3);
			String txt = Database.removed_poses.get(i);
			rowTextView.setText(txt);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor(colorA));
			l3.addView(rowTextView);
		}}
		
		 // Clearing the static lists after display means a later call starts from empty lists
		 // instead of showing these entries again.
		 Database.removed_poses.clear();
		 Database.updated_prog.clear();
		 Database.newPoses.clear();
		
	}
	
	
	
/**
 * Second download: fetches the user's to-do asanas with thumbnails, orders them by level, stores
 * them with insert_asana_todo and then starts GetAsanasNotToDo. Uses error code 3.
 */
private class GetAsanasToDo extends AsyncTask<String, String, String> {
		
		Bitmap[] bitmapArray;
		Bitmap mIcon_val = null;
        
		protected void onPreExecute() {

			super.onPreExecute();
		}
      
		protected String doInBackground(String ... params) {
			// Fresh lists per run; alisttodo is read later by GetDefaultProgDetails and
			// validatingAsana.
			imagelist = new ArrayList<String>();
			alisttodo = new ArrayList<HashMap<String, String>>();
			
			// Marker entries that head each level's block in totlist.
			array_b.add("B");
			array_i.add("I");
			array_a.add("A");
			
			String url = params[0];
			
			
			try {
				HttpClient hClient = new DefaultHttpClient();

				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data = null;
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				

				// A null response, after a network or HTTP error caught above, sets error code 3
				// so onPostExecute shows the dialog and stops the chain.
				if (data == null) {

					f = 3;

				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanatodo");

					
					
				
						/*************** B **********************/
					for (int i = 0; i < jsonarray.length(); i++) {

						// Three passes over the same array, one per level, so alisttodo and
						// imagelist come out ordered B, then I, then A. Example: feed levels [A,
						// B, I, B] give the order B, B, I, A. Entries with any other level are
						// skipped by all three passes.
						HashMap<String, String> map = new HashMap<String, String>();

						jsonobject = jsonarray.getJSONObject(i);

						String level = jsonobject.getString(ASANA_LEVEL);
						if(level.equals("B")){
						String asanaid = jsonobject.getString(ASANA_ID);
						String name = jsonobject.getString(ASANA_NAME);
						String rptn = jsonobject.getString(REPEATATION);
						String img = jsonobject.getString(IMAGE);
						// The thumbnail URL is added in the same branch as the map, so imagelist
						// index matches alisttodo index.
						imagelist.add(img);

						

						map.put("ASANA_ID", asanaid);
						map.put("ASANA_NAME", name);
						map.put("ASANA_LEVEL", level);
						map.put("REPEATATION", rptn);

						alisttodo.add(map);
						array_b.add(asanaid);
						}
						
						}

						
					/************ I********************/
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();

						jsonobject = jsonarray.getJSONObject(i);

							String level = jsonobject.getString(ASANA_LEVEL);
							if(level.equals("I")){
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String rptn = jsonobject.getString(REPEATATION);
							String img = jsonobject.getString(IMAGE);
							imagelist.add(img);

							

							map.put("ASANA_ID", asanaid);
							map.put("ASANA_NAME", name);
							map.put("ASANA_LEVEL", level);
							map.put("REPEATATION", rptn);

							alisttodo.add(map);
							array_i.add(asanaid);
							}
						}

							/************* A *********************/
							for (int i = 0; i < jsonarray.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();

								jsonobject = jsonarray.getJSONObject(i);

								
									String level = jsonobject.getString(ASANA_LEVEL);
									if(level.equals("A")){
									String asanaid = jsonobject.getString(ASANA_ID);
									String name = jsonobject.getString(ASANA_NAME);
									String rptn = jsonobject.getString(REPEATATION);
									String img = jsonobject.getString(IMAGE);
									imagelist.add(img);

									

									map.put("ASANA_ID", asanaid);
									map.put("ASANA_NAME", name);
									map.put("ASANA_LEVEL", level);
									map.put("REPEATATION", rptn);

									alisttodo.add(map);
									array_a.add(asanaid);
									}
								
								
							}
						
					

					// One slot per thumbnail; a download that fails leaves its slot null, which
					// keeps each later image at the same index as its asana.
					bitmapArray = new Bitmap[imagelist.size()];

					for (int j = 0 ; j < imagelist.size() ; j++) {
						String urls = imagelist.get(j);
						URL newurl;
						try {
							newurl = new URL(urls);
							InputStream in = newurl.openConnection().getInputStream();
							// decodeStream gives null for data it cannot decode, and that null is
							// stored as is.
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

			}

			catch (JSONException e) {
				// A malformed body or a missing key is reported with the same code as no response.
				f = 3;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Runs on the UI thread: either reports error 3, or stores the list with its bitmaps,
		 * marks stage 2 done and starts the not-to-do download.
		 */
		protected void onPostExecute(String args) {
			if (f == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				// f is cleared once its dialog is up; nothing further is started from this branch.
				f = 0;

			} else {

				db = new Database(getApplicationContext(), "Yoga", null, 1);
				
				// bitmapArray lines up index by index with alisttodo, as built in doInBackground.
				db.insert_asana_todo(alisttodo, session_id,bitmapArray);
				db.close();
				
				tick2.setVisibility(View.VISIBLE);
				prog2.setVisibility(View.INVISIBLE);
				
				String url11 = url1+session_id;	
				nottodo = new GetAsanasNotToDo();
				nottodo.execute(url11);
				
			}
		}
	}
	

	/**
	 * Third download: asanas the user should not do, with thumbnails, stored by
	 * insert_asana_not_todo before GetDefaultProg starts. Uses error code 4. Unlike the to-do
	 * feed, entries keep feed order with no level filter and no repetition value.
	 */
	private class GetAsanasNotToDo extends AsyncTask<String, String, String> {
		
		Bitmap[] bitmapArrayNot;
		Bitmap mIcon_valNot = null;
          
		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected String doInBackground(String ... params) {
			imagelistNot = new ArrayList<String>();
			alistnottodo = new ArrayList<HashMap<String, String>>();
			
			
			String url1 = params[0];
			
			
			try {
				HttpClient hClient = new DefaultHttpClient();

				HttpGet hGet = new HttpGet(url1);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data = null;
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				

				if (data == null) {

					f = 4;

				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanasnottodo");

					
							for (int i = 0; i < jsonarray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							jsonobject = jsonarray.getJSONObject(i);

							String level = jsonobject.getString(ASANA_LEVEL);
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String img = jsonobject.getString(IMAGE);
							// imagelistNot stays index-aligned with alistnottodo because both grow
							// once per entry.
							imagelistNot.add(img);
							Log.d("tag", "test "+img);

							

							map.put("ASANA_ID", asanaid);
							map.put("ASANA_NAME", name);
							map.put("ASANA_LEVEL", level);

							alistnottodo.add(map);

						}

					

					// Slots for thumbnails that fail to download stay null, keeping the rest
					// aligned with alistnottodo.
					bitmapArrayNot = new Bitmap[imagelistNot.size()];

					for (int j = 0 ; j < imagelistNot.size() ; j++) {
						String urls1 = imagelistNot.get(j);
						URL newurl1;
						try {
							newurl1 = new URL(urls1);
							InputStream in = newurl1.openConnection().getInputStream();
							mIcon_valNot = BitmapFactory.decodeStream(in);
							in.close();
							bitmapArrayNot[j] = mIcon_valNot;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					
					
					
				}

			}

			catch (JSONException e) {
				f = 4;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * On success marks stage 3 done and starts the default-program download.
		 */
		protected void onPostExecute(String args) {
			if (f == 4) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				f = 0;

			} else {

				db = new Database(getApplicationContext(), "Yoga", null, 1);
				db.insert_asana_not_todo(alistnottodo, session_id,bitmapArrayNot);
				db.close();
				
				tick3.setVisibility(View.VISIBLE);
				prog3.setVisibility(View.INVISIBLE);

		
				dp = new GetDefaultProg();
				dp.execute(url2);

				
				
				
			}
		}
	}
	
	
	/**
	 * Fourth download: the list of default programs, stored with insert_def_prog, then one
	 * GetDefaultProgDetails task per program. Uses error code 5.
	 */
	private class GetDefaultProg extends AsyncTask<String, String, String> {
		
		
		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected String doInBackground(String ... params) {
			
			// Assigned to the static field that onPostExecute loops over to start the per-program
			// tasks.
			defaultlist = new ArrayList<HashMap<String, String>>();
			

			String url = params[0];
			
			
			try {
				HttpClient hClient = new DefaultHttpClient();

				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data = null;
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				System.out.println("Data="+data);
				if (data == null) {

					f = 5;

				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getdefaultprogram");

					
							for (int i = 0; i < jsonarray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							jsonobject = jsonarray.getJSONObject(i);

							String prog_id = jsonobject.getString("programid");
							String prog_name = jsonobject.getString("programname");
							
							

							map.put("PROG_ID", prog_id);
							map.put("PROG_NAME", prog_name);

							defaultlist.add(map);

						}
							
							System.out.println("DP"+defaultlist);
						}

				}

			

			catch (JSONException e) {
				f = 5;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}

		protected void onPostExecute(String args) {
			if (f == 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				f = 0;

			} else {

				// The program list is stored before any details task is started.
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				db.insert_def_prog(session_id,defaultlist);
				db.close();
				
				
					for (int i = 0 ; i < defaultlist.size() ; i++) {
						
						String pid = defaultlist.get(i).get("PROG_ID");
						String pname = defaultlist.get(i).get("PROG_NAME");
						

						String url33 = url3 + pid;
						
						// Each task gets the program name and the total program count;
						// onPostExecute compares that count with the shared counter i. Example:
						// three programs start three tasks, each built with count 3.
						dpd = new GetDefaultProgDetails(pname,defaultlist.size());
						dpd.execute(url33);
						// Only logged; the loop does not wait for a task to finish before starting
						// the next.
						AsyncTask.Status s = dpd.getStatus();
						System.out.println("SX"+s);
						
					}
				
			}
		}
	}
	
	
	 /**
	  * Fetches the asana list of one default program by id and, still in doInBackground, creates
	  * and fills that program's details in the database. Uses error code 6.
	  */
	 public class GetDefaultProgDetails extends AsyncTask<String, String, String> {
			
		 String prog_name;
		 int count;
		 public GetDefaultProgDetails(String pname,int count) {
			 this.prog_name = pname;
			 this.count = count;
			 
		}
		 
		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected String doInBackground(String ... params) {
			
			// defaultdetlist is an activity field that each details task replaces at the start of
			// its doInBackground.
			defaultdetlist = new ArrayList<HashMap<String, String>>();
			
			String url = params[0];
			
			try {
				HttpClient hClient = new DefaultHttpClient();

				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data = null;
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				System.out.println("Data="+data);
				if (data == null) {

					f = 6;

				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getprograms");

					
							for (int i = 0; i < jsonarray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							jsonobject = jsonarray.getJSONObject(i);

							// Keys in this feed differ from the asana feeds in case and spelling:
							// "Asananame" and "repetation".
							String a_id = jsonobject.getString("AsanaId");
							String a_name = jsonobject.getString("Asananame");
							String a_dur = jsonobject.getString("duration");
							String a_rptn = jsonobject.getString("repetation");
							
							map.put("A_ID", a_id);
							map.put("A_NAME", a_name);
							map.put("A_DUR", a_dur);
							map.put("A_RPTN", a_rptn);

							defaultdetlist.add(map);
						}
							System.out.println("DPD"+defaultdetlist);
							// Database work here happens in doInBackground, unlike the other
							// stages, which write in onPostExecute; create_def_prog_details runs
							// before the inserts for the same prog_name.
							db = new Database(getApplicationContext(), "Yoga", null, 1);
							db.create_def_prog_details(prog_name);
							// alisttodo is passed in, so this step relies on GetAsanasToDo having
							// filled it earlier in the chain.
							db.insert_def_prog_details(prog_name,session_id, defaultdetlist,alisttodo);
							db.insert_duplicate_def_progdetails(prog_name,session_id);
							db.close();
							
												}

				}

			

			catch (JSONException e) {
				f = 6;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// counts finished program downloads, failed ones too, in the activity's field
			i++;
			return null;

		}

		/**
		 * The error dialog does not end this method: the counter check below runs either way, so
		 * validatingAsana still runs once all tasks have returned. Example: with count 3, the task
		 * that brings i to 3 triggers it, and vflag stops a second call.
		 */
		protected void onPostExecute(String args) {
			if (f == 6) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				f = 0;

			}

								
				System.out.println("PO"+count+i);
				if(count == i && vflag == 0){
					System.out.println("ASQ");
					
					vflag = 1;
					validatingAsana();

				
				}
				
		}
	}
		 
		
	/**
	 * Receiver for connectivity broadcasts: when the extra reports no connectivity it shows a
	 * toast and finishes the activity; other broadcasts are ignored.
	 */
	protected class CheckConnectivity extends BroadcastReceiver {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Defaults to false when the extra is absent, so only an explicit no-connectivity flag
			// closes the screen.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if(noConnectivity){
				Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	
	/**
	 * First stage when medical changes exist: sends them to savemedicalDetails and, on a success
	 * response, starts GetAsanasToDo. Uses error code 1 for no response or bad JSON, and flag 1
	 * when the server answers with another response type.
	 */
	class SaveMedicalDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {

			String url = arg0[0];

			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (data == null) {
					// Server error
					f = 1;
				} else {
					JSONObject jobj = new JSONObject(data);
					jArray = jobj.getJSONArray("savemedicaldetails");
					// If the array holds several entries, the last entry's responsetype and
					// message are the ones kept.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject c = jArray.getJSONObject(i);
						response_type = c.getString("responsetype");
						msg = c.getString("message");
					}

					// Any responsetype other than "success" is treated as a rejection, and its
					// message is shown in onPostExecute.
					if (response_type.equals("success")) {
						Log.d("saving..", "Successfully");
						
					} else {
						
						Log.d("saving..", "Failed");
						flag = 1;
					}
					
				}
			} catch (JSONException e) {
				f = 1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Checks run in order: server error, then rejection, then success; both failure
			// branches reset their flag and start nothing.
			if (f == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				f = 0;
			}  else if (flag == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage(msg)
						.setTitle("Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				flag = 0;
			}
		
			else {
				// Stage 1 done; continue with the full to-do download.
				tick1.setVisibility(View.VISIBLE);
				prog1.setVisibility(View.INVISIBLE);
				String urlll = url + session_id ;
				todo1 = new GetAsanasToDo();
				todo1.execute(urlll);
			}

		}

	}
		
	
 /**
  * Used only when there are no medical changes to upload.
  */
 ToDo todo;	
	/**
	 * Fetches the same getasanatodo feed as GetAsanasToDo, with the same B, I, A ordering but no
	 * thumbnails, and stores nothing; on success it starts GetAsanasToDo, which downloads the feed
	 * again with images. Uses error code 2.
	 */
	private class ToDo extends AsyncTask<String, String, String> {
		
		
		
        
		protected void onPreExecute() {

			super.onPreExecute();
		}
      
		protected String doInBackground(String ... params) {
			
			// alisttodo is replaced again by GetAsanasToDo in the next stage.
			alisttodo = new ArrayList<HashMap<String, String>>();
			
			array_b.add("B");
			array_i.add("I");
			array_a.add("A");
			
			String url = params[0];
			
			
			try {
				HttpClient hClient = new DefaultHttpClient();

				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();

				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				

				if (data == null) {

					f = 2;

				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanatodo");

					
					
				
						/*************** B **********************/
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();

						jsonobject = jsonarray.getJSONObject(i);

						String level = jsonobject.getString(ASANA_LEVEL);
						if(level.equals("B")){
						String asanaid = jsonobject.getString(ASANA_ID);
						String name = jsonobject.getString(ASANA_NAME);
						String rptn = jsonobject.getString(REPEATATION);
						

						

						map.put("ASANA_ID", asanaid);
						map.put("ASANA_NAME", name);
						map.put("ASANA_LEVEL", level);
						map.put("REPEATATION", rptn);

						alisttodo.add(map);
						array_b.add(asanaid);
						}
						
						}

						
					/************ I********************/
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();

						jsonobject = jsonarray.getJSONObject(i);

							String level = jsonobject.getString(ASANA_LEVEL);
							if(level.equals("I")){
							String asanaid = jsonobject.getString(ASANA_ID);
							String name = jsonobject.getString(ASANA_NAME);
							String rptn = jsonobject.getString(REPEATATION);
							

							

							map.put("ASANA_ID", asanaid);
							map.put("ASANA_NAME", name);
							map.put("ASANA_LEVEL", level);
							map.put("REPEATATION", rptn);

							alisttodo.add(map);
							array_i.add(asanaid);
							}
						}

							/************* A *********************/
							for (int i = 0; i < jsonarray.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();

								jsonobject = jsonarray.getJSONObject(i);

								
									String level = jsonobject.getString(ASANA_LEVEL);
									if(level.equals("A")){
									String asanaid = jsonobject.getString(ASANA_ID);
									String name = jsonobject.getString(ASANA_NAME);
									String rptn = jsonobject.getString(REPEATATION);
									

									

									map.put("ASANA_ID", asanaid);
									map.put("ASANA_NAME", name);
									map.put("ASANA_LEVEL", level);
									map.put("REPEATATION", rptn);

									alisttodo.add(map);
									array_a.add(asanaid);
									}
								
								
							}
						
					
					
					 totlist.addAll(array_b);
					 totlist.addAll(array_i);
					 totlist.addAll(array_a);
					 
					 System.out.println("A"+totlist);
					
				}

			}

			catch (JSONException e) {
				f = 2;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Shares stage 1's tick with SaveMedicalDetails, since only one of the two runs.
		 */
		protected void onPostExecute(String args) {
			if (f == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdateYogaPoses.this);
				builder.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				f = 0;

			} else {
				tick1.setVisibility(View.VISIBLE);
				prog1.setVisibility(View.INVISIBLE);
				String urlll = url + session_id ;
				todo1 = new GetAsanasToDo();
				todo1.execute(urlll);
			}
		}
	}
	
	/**
	 * super finishes this activity; MyPrograms is then started without the flags the Close button
	 * uses.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(UpdateYogaPoses.this, MyPrograms.class);
		startActivity(intent);
	}
	
	/**
	 * The receiver is registered only while the activity is in the foreground; registration errors
	 * are swallowed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			registerReceiver(mConnectionDetector, mIntentFilter);
		} catch (Exception ex) {

		}
	}

	/**
	 * Unregister errors, such as for a receiver that was never registered, are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			unregisterReceiver(mConnectionDetector); 
		} catch (Exception ex) {

		}
	}
	
	
}
