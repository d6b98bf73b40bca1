/*
 * Refreshes the signed-in user's asana lists from a server and stores them locally, one step after
 * another. onCreate reads the session id and starts GetAsanasToDo. That task's onPostExecute
 * writes its results to Database and only then starts GetAsanasNotToDo, whose onPostExecute writes
 * its own results and calls validatingAsana to list Database.newPoses. The tasks share the fields
 * data, jsonarray and f. A failure sets f, shows a dialog and stops the chain, so later steps
 * never run. Each tick/progress pair switches from spinner to tick as its step finishes.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YogaPosesUpdate extends Activity {

	String data;
	JSONArray jsonarray, jArray;
	ProgressDialog mProgressDialog;
	JSONObject jsonobject;
	ArrayList<String> imagelist,imagelistNot;
	ArrayList<String> array_b = new ArrayList<String>();
	ArrayList<String> array_i = new ArrayList<String>();
	ArrayList<String> array_a = new ArrayList<String>();
	ArrayList<String> totlist = new ArrayList<String>();
	static ArrayList<HashMap<String, String>> defaultlist;
	HashMap<String, Integer> userDetails;
	ArrayList<HashMap<String, String>> alisttodo;
	ArrayList<HashMap<String, String>> alistnottodo;
	ArrayList<HashMap<String, String>> defaultdetlist;
	ArrayList<HashMap<String, String>> newYPoses;
	/**
	 * JSON field names read from each server object; the maps stored in the database use
	 * different, upper-case literal keys such as "ASANA_ID".
	 */
	static String ASANA_ID = "AsanaId";
	static String ASANA_NAME = "asananame";
	static String ASANA_LEVEL = "asanalevel";
	static String IMAGE = "thumbimage";
	static String REPEATATION = "repeatation";
	TextView header;
	ListView list;
	String response_type, msg;
	Button close, back;
	/**
	 * Error flag shared by both tasks: 1 marks a failed to-do fetch, 2 a failed not-to-do fetch,
	 * and each task's onPostExecute resets it to 0 after showing its dialog.
	 */
	int f = 0;
	SessionManagement session;
	Database db;
	int session_id;
	LinearLayout l1, l2, l3;
	Typeface tf;
/**
 * tick2/prog2 complete when the to-do list is stored, tick3/prog3 when the not-to-do list is
 * stored, and tick4/prog4 when validatingAsana runs.
 */
ImageView tick2, tick3,tick4;
ProgressBar prog2,prog3,prog4;
	String url = "http://www.asana-service.example/android/api/getasanastodo?userid=";
	String url1 = "http://www.asana-service.example/android/api/getasanasnottodo?userid=";
GetAsanasToDo todo1;
GetAsanasNotToDo nottodo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yoga_poses_update);

		list = (ListView) findViewById(R.id.list);
		close = (Button) findViewById(R.id.train_btn);
		back = (Button) findViewById(R.id.back);
		header = (TextView) findViewById(R.id.header_title);
		tick2=(ImageView)findViewById(R.id.tick2);
		prog2=(ProgressBar)findViewById(R.id.prog2);
		tick3=(ImageView)findViewById(R.id.tick3);
		prog3=(ProgressBar)findViewById(R.id.prog3);
		tick4=(ImageView)findViewById(R.id.tick4);
		prog4=(ProgressBar)findViewById(R.id.prog4);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		l3 = (LinearLayout) findViewById(R.id.l3);
		tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("My Medical History");
		header.setTypeface(tf);
		header.setText("Update");

		/*
		 * GETTING DETAILS FROM SESSION
		 */
		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		// Unboxed from the session map, so getUserDetails must hold an int under "session_id"; the
		// value is appended to both request URLs.
		session_id = userDetails.get("session_id");


		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {


				// CLEAR_TOP removes activities stacked above an existing MyYogaPoses in the task
				// instead of piling another copy on top.
				Intent i = new Intent(YogaPosesUpdate.this, MyYogaPoses.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				overridePendingTransition(R.anim.push_up_out, 0);

			}
		});

		/*
		 * STARTING ASYNCTASK
		 */
		new GetAsanasToDo().execute(url+session_id);

	}


	/**
	 * Runs only after both lists were stored successfully. It adds one row per entry of
	 * Database.newPoses, read under the "ANAME" key, or a single placeholder row when the list is
	 * empty, and then clears the shared list.
	 */
	private void validatingAsana(){
		/*
		 * RETRIEVING FROM DATABASE
		 */
		tick4.setVisibility(View.VISIBLE);
		prog4.setVisibility(View.INVISIBLE);
		newYPoses = new ArrayList<HashMap<String,String>>();

		// newYPoses now refers to the same list object as Database.newPoses, so the clear at the
		// end empties it as well.
		newYPoses=Database.newPoses;
		int N=newYPoses.size();
		if(N==0){
			TextView rowTextView = new TextView(YogaPosesUpdate.this);
			rowTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60));
			rowTextView.setPadding(0, 3, 0, 3);
			rowTextView.setTextSize(16);
			rowTextView.setTextColor(Color.parseColor("#007EC5"));
			rowTextView.setText("No newly added yoga poses for you");
			l1.addView(rowTextView);
			
		}else{
			for(int i=0;i<N;i++){
				TextView rowTextView = new TextView(YogaPosesUpdate.this);
				rowTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60));
				rowTextView.setPadding(0, 3, 0, 3);
				String txt=newYPoses.get(i).get("ANAME");
				rowTextView.setText(txt);
				rowTextView.setTextSize(16);
				rowTextView.setTextColor(Color.parseColor("#007EC5"));
				l1.addView(rowTextView);
			}
		}

		// The rows already added hold their own text, so clearing the list afterwards does not
		// affect what is displayed.
		Database.newPoses.clear();
	}


	/* Async Task to get data from server and store into array list */
	public class GetAsanasToDo extends AsyncTask<String, String, String> {

		Bitmap mIcon_val = null;
		Bitmap[] bitmapArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			imagelist = new ArrayList<String>();
			alisttodo = new ArrayList<HashMap<String, String>>();
			String level;

			// Each level list begins with its level letter, followed by matching ids; for levels
			// I, B, B with ids 1, 2, 3 this gives array_b [B, 2, 3] and array_i [I, 1].
			array_b.add("B");
			array_i.add("I");
			array_a.add("A");

			String url = params[0];


			try {

				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					// BasicResponseHandler returns the body only for a 2xx status; any other
					// status throws a ClientProtocolException, leaving data unassigned.
					data = hClient.execute(hGet, rHandler);

				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();

				} catch (IOException cpe) {

					cpe.printStackTrace();
				}

			

				// A missing body sets f to 1, which leads onPostExecute to the error dialog
				// instead of the database insert.
				if (data == null) {
					f =1;
				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanatodo");

					// Three passes over the same array, one per level, order alisttodo as B, then
					// I, then A, keeping server order within each level; objects with any other
					// level are skipped. imagelist is filled in the same order, so index i of
					// imagelist belongs to entry i of alisttodo; for example, levels [A, B, I]
					// produce entries in the order B, I, A.
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);

						level = jsonobject.getString(ASANA_LEVEL);
						if (level.equals("B")) {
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
							array_b.add(asanaid);

						}

					}
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);

						level = jsonobject.getString(ASANA_LEVEL);

						if (level.equals("I")) {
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

					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);

						level = jsonobject.getString(ASANA_LEVEL);
						if (level.equals("A")) {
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
					// Sized to imagelist, so slots stay aligned with alisttodo; a failed download
					// or undecodable image leaves that slot null rather than shifting later
					// images.
					bitmapArray = new Bitmap[imagelist.size()];
					for (int i = 0; i < imagelist.size(); i++) {
						String urls = imagelist.get(i);
						try {
							URL newurl = new URL(urls);
							InputStream in = newurl.openConnection().getInputStream();
							mIcon_val = BitmapFactory.decodeStream(in);
							in.close();
							bitmapArray[i] = mIcon_val;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					// Concatenates the three level lists, giving for example [B, 2, 3, I, 1, A].
					totlist.addAll(array_b);
					totlist.addAll(array_i);
					totlist.addAll(array_a);

				}

			} catch (JSONException e) {
				f = 1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {

			// On failure the chain stops here: the not-to-do task is never started, and tick3 and
			// tick4 stay hidden.
			if (f == 1) {
				new AlertDialog.Builder(YogaPosesUpdate.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create().show();

				
				f = 0;

			} else {

				/* Inserting into database */
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				// The list and bitmap array are passed as parallel collections, and the database
				// is closed straight after the insert.
				db.insert_asana_todo(alisttodo, session_id, bitmapArray);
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
	 * Same flow as GetAsanasToDo, but with a single pass in server order, no level grouping, no
	 * repetition field, and 2 as its error value.
	 */
	private class GetAsanasNotToDo extends AsyncTask<String, String, String> {

		Bitmap mIcon_valNot = null;
		Bitmap[] bitmapArrayNot;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			imagelistNot = new ArrayList<String>();
			alistnottodo = new ArrayList<HashMap<String, String>>();

			String url = params[0];



		

			try {

				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data = null;
				try {
					data = hClient.execute(hGet, rHandler);

				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();

				} catch (IOException cpe) {

					cpe.printStackTrace();
				}

				

				if (data == null) {
					f = 2;
				} else {

					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("getasanasnottodo");

					// Every object is kept regardless of its level; a missing level, id, name or
					// image key throws JSONException and sets f to 2.
					for (int i = 0; i < jsonarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						jsonobject = jsonarray.getJSONObject(i);

						String level = jsonobject.getString(ASANA_LEVEL);
						String asanaid = jsonobject.getString(ASANA_ID);
						String name = jsonobject.getString(ASANA_NAME);
						String img = jsonobject.getString(IMAGE);

						imagelistNot.add(img);

						map.put("ASANA_ID", asanaid);
						map.put("ASANA_NAME", name);
						map.put("ASANA_LEVEL", level);

						alistnottodo.add(map);

					}

					// As in the to-do task, a failed image leaves a null slot, so
					// bitmapArrayNot[j] stays paired with alistnottodo entry j.
					bitmapArrayNot = new Bitmap[imagelistNot.size()];
					for (int j = 0; j < imagelistNot.size(); j++) {
						String urls1 = imagelistNot.get(j);
						try {
							URL newurl1 = new URL(urls1);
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

			} catch (JSONException e) {
				f = 2;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {

			// On failure validatingAsana is never reached, so the new-poses list is neither shown
			// nor cleared.
			if (f == 2) {
				new AlertDialog.Builder(YogaPosesUpdate.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create().show();

				

				f = 0;

			} else {

				/* Inserting into database */
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				db.insert_asana_not_todo(alistnottodo, session_id,
						bitmapArrayNot);
				db.close();
				tick3.setVisibility(View.VISIBLE);
				prog3.setVisibility(View.INVISIBLE);
				// Reached only after both lists have been inserted.
				validatingAsana();
			}

		}

	}


	/**
	 * super finishes this activity, then MyYogaPoses is started with a plain intent, unlike the
	 * close button's CLEAR_TOP intent and the header back button, which only finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(YogaPosesUpdate.this,
				MyYogaPoses.class);
		startActivity(intent);
	}
}
