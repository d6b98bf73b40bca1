/*
 * Shows the programs of one category, fetched over HTTP as JSON on a background task and listed by
 * name. onCreate reads the category id and name from the launching intent, checks connectivity and
 * starts getSubListofYPPrograms with the request URL. The task fills the shared lists and then
 * queues a Runnable that binds them to the ListView. The flag f is set in the background when no
 * body arrives or parsing fails, and onPostExecute reads it to show an error dialog. Tapping a row
 * opens WebDetails with that row's name and source URL.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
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

public class YPSubProgramslist extends Activity {

	ListView ypsublist;
	/**
	 * Rows for the SimpleAdapter, each map holding only the "NAME" key. Index i lines up with
	 * index i of prog_id, prog_name and src_url, because all four are appended in the same loop
	 * iteration.
	 */
	ArrayList<HashMap<String, String>> YPSubProgramList;
	ArrayList<String> prog_id,prog_name,src_url;
	ProgressDialog mProgressDialog;
	ProgressBar bar;
	/**
	 * Is 0 normally and 1 after a missing body or a JSON error. It is written on the background
	 * thread, then read and reset to 0 in onPostExecute.
	 */
	int f = 0;
	/**
	 * Raw response body. It stays null when the HTTP call throws, since those exceptions are only
	 * printed.
	 */
	String data;
	TextView header;
	Button back;
	JSONArray jArray = null;
	Boolean isInternetPresent = false;
	ConnectionDetector cd; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ypsubprolist);
		cd = new ConnectionDetector(getApplicationContext());
	
		ypsublist = (ListView)findViewById(R.id.yp_sublist);
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		
		//get category id and name from previous activity
		Intent intent = getIntent();
		String cat_id = intent.getStringExtra("id");
		String cat_name = intent.getStringExtra("name");
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		
		//set Header in the screen
		header.setText(cat_name);
		header.setTypeface(tf);
		
		// The task receives this string as params[0].
		String url = "http://api.studio.example/ypandroid/api/getlistofyogapointprograms?categoryID="+cat_id;
		
		Log.d("tag","cat id: "+cat_id);
			
		Log.d("tag","url: "+url);
		
		// Without a connection no task runs, so the list stays empty and no progress or error
		// dialog appears.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Toast.makeText(getApplicationContext(),
					"No internet connection", Toast.LENGTH_SHORT).show();
		} 
		else {
			//call AsyncTask
			
			new getSubListofYPPrograms().execute(url);
		}
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
			
	}

	//send url to server and get YP programs
		class getSubListofYPPrograms extends AsyncTask<String, String, String> {

			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Kept in a field so onPostExecute can dismiss it.
				mProgressDialog = new ProgressDialog(YPSubProgramslist.this);
				mProgressDialog.setMessage("Please Wait...");
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {

				String url1 = params[0];
				
				try {
					/* Build and address httpclient get-request to web-server */
					HttpClient hClient = new DefaultHttpClient();
					HttpGet hGet = new HttpGet(url1);
					ResponseHandler<String> rHandler = new BasicResponseHandler();
					try {
						// BasicResponseHandler returns the body as a string and throws for a
						// status of 300 or above. Either failure leaves data null, which the check
						// below turns into f = 1.
						data = hClient.execute(hGet, rHandler);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("Data=" + data);
					if (null == data) {
						f = 1;
					}

					else {
						// The lists are created only when a body arrived, so on a failed fetch
						// YPSubProgramList stays null and the Runnable returns early. If parsing
						// fails partway, the rows added so far are still shown and the error
						// dialog also appears.
						YPSubProgramList = new ArrayList<HashMap<String, String>>();
						prog_id = new ArrayList<String>();
						prog_name = new ArrayList<String>();
						src_url = new ArrayList<String>();
						String id,name,srcurl;
						JSONObject jobj = new JSONObject(data);

						// Getting Array of programs
						jArray = jobj.getJSONArray("getlistofyogapointprograms");

						// looping through all programs
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject c = jArray.getJSONObject(i);

							// All three keys are required. getString throws on a missing one,
							// which stops the loop at that item.
							id = c.getString("programid");
							prog_id.add(id);
							
							name = c.getString("programname");
							prog_name.add(name);
							
							srcurl = c.getString("sourceurl");
							src_url.add(srcurl);
							
							Log.d("tag", "id: " + id);
							Log.d("tag", "name: " + name);

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap
							map.put("NAME", name);

							// adding HashList to ArrayList
							YPSubProgramList.add(map);
							
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					f = 1;
				}
				// The adapter and listener must be set on the UI thread. This Runnable is only
				// queued, so it runs on the main thread separately from onPostExecute.
				runOnUiThread(new Runnable() {
					public void run() {
						// nothing to show when the server gave no data
						if (YPSubProgramList == null) {
							return;
						}
						/**
						 * Updating parsed JSON data into ListView
						 * */
						ListAdapter adapter = new SimpleAdapter(
								getApplicationContext(),
										YPSubProgramList,
										R.layout.category_list_item,
										new String[] { "NAME" }, new int[] {R.id.name1 });
														
							// updating listview
							ypsublist.setAdapter(adapter);
							
							ypsublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent,
										final View view, int position, long id) {

								// Connectivity is checked again on every tap, since it may have
								// changed since onCreate.
								isInternetPresent = cd.isConnectingToInternet();
								if (!isInternetPresent) {
									Toast.makeText(getApplicationContext(),
											"No internet connection", Toast.LENGTH_SHORT).show();
								}
								
								else{
									//get the name of selected item
									String name = ((TextView) view.findViewById(R.id.name1)).getText().toString();
								
									Intent in = new Intent(getApplicationContext(), WebDetails.class);
									in.putExtra("name", name);
									// position indexes src_url directly, which holds because rows
									// and URLs were appended in the same order.
									in.putExtra("srcurl", src_url.get(position));
									startActivity(in);
								}
							}
													
						});
							
					}
				});
					
				// The result is unused. The outcome travels through f and the shared lists
				// instead.
				return null;
			}
			
			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			protected void onPostExecute(String result) {
				// dismiss the dialog after getting all programs
				super.onPostExecute(result);
					mProgressDialog.dismiss();
				// Covers both a null body and a JSON parse error, shown with the same message.
				if (f == 1) {
					// Creating Alert Dialog Box
					AlertDialog.Builder ad =  new AlertDialog.Builder(YPSubProgramslist.this)
							.setMessage("Server is not responding").setTitle("Server Error")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});AlertDialog alert = ad.create();
					alert.show();
							
							
							// Reset so that a later run does not show a stale error.
							f = 0;
						}
			}	

		}

}
