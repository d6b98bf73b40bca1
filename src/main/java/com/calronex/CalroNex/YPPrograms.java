/*
 * Lists the YogaPoint program categories fetched from the server. onCreate checks connectivity
 * and, if online, starts getListofYPCategories. That task shows a progress dialog, downloads and
 * parses the category JSON on a background thread, then posts a runnable to the UI thread that
 * fills the list and wires item taps. Category ids and names are kept in lists indexed like the
 * list rows, so a tap at position i opens YPSubProgramslist with entry i of each. The flag f
 * carries a failure from the background step to onPostExecute, which shows a Server Error dialog
 * and resets it.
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

//YOGAPOINT PROGRAMS: CATEGORIES FROM THE SERVER, A TAP OPENS THE CATEGORY'S PROGRAMS
public class YPPrograms extends Activity {

	ListView yplist;
	ArrayList<HashMap<String, String>> YPProgramList;
	/**
	 * Parallel to YPProgramList: index i of each list holds the id and the name of list row i.
	 */
	ArrayList<String> cat_id, cat_name;
	ProgressDialog mProgressDialog;
	/**
	 * 1 when the fetch returned nothing or the JSON could not be parsed; onPostExecute shows the
	 * error and puts it back to 0.
	 */
	int f = 0;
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
		setContentView(R.layout.ypprograms);
		cd = new ConnectionDetector(getApplicationContext());

		yplist = (ListView) findViewById(R.id.yp_list);
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");

		//set Header in the screen
		header.setText("YogaPoint Programs");
		header.setTypeface(tf);

		String url = "http://api.studio.example/ypandroid/api/getlistofyogapointcategories";

		// Offline, only a toast shows and no task starts, so the list stays empty until the screen
		// is opened again.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Toast.makeText(getApplicationContext(),
					"No internet connection", Toast.LENGTH_SHORT).show();
		}
		else {
			//call AsyncTask
			new getListofYPCategories().execute(url);
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	//send url to server and get YP categories
	class getListofYPCategories extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(YPPrograms.this);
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
					// BasicResponseHandler returns the body as a string and throws
					// HttpResponseException, a ClientProtocolException, for a status of 300 or
					// more, which is caught below and leaves data unset.
					data = hClient.execute(hGet, rHandler);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Data=" + data);
				// No body means the request failed; f = 1 makes onPostExecute show the Server
				// Error dialog.
				if (null == data) {
					f = 1;
				}

				else {
					YPProgramList = new ArrayList<HashMap<String, String>>();
					cat_id = new ArrayList<String>();
					cat_name = new ArrayList<String>();
					String id, name;
					// The body must be an object whose getlistofyogapointcategories array holds
					// objects with categoryid and categoryname; a missing key throws
					// JSONException, which also sets f.
					JSONObject jobj = new JSONObject(data);

					// Getting Array of categories
					jArray = jobj.getJSONArray("getlistofyogapointcategories");

					// looping through all categories
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject c = jArray.getJSONObject(i);

						id = c.getString("categoryid");
						cat_id.add(id);

						name = c.getString("categoryname");
						cat_name.add(name);

						Log.d("tag", "id: " + id);
						Log.d("tag", "name: " + name);

						// Each row map carries only the name under NAME, the key the SimpleAdapter
						// below binds to R.id.name1.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("NAME", name);
						YPProgramList.add(map);
					}
				}
			} catch (JSONException e) {
				f = 1;
				e.printStackTrace();
			}
			// The list is filled through runOnUiThread because views may only be changed on the UI
			// thread, and this code runs in the background.
			runOnUiThread(new Runnable() {
				public void run() {
					// nothing to show when the server gave no data
					if (YPProgramList == null) {
						return;
					}
					ListAdapter adapter = new SimpleAdapter(
							getApplicationContext(),
							YPProgramList,
							R.layout.category_list_item,
							new String[] { "NAME" }, new int[] { R.id.name1 });

					// updating listview
					yplist.setAdapter(adapter);

					yplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							// Connectivity is checked again on each tap, as it may have dropped
							// since the list loaded.
							isInternetPresent = cd.isConnectingToInternet();
							if (!isInternetPresent) {
								Toast.makeText(getApplicationContext(),
										"No internet connection", Toast.LENGTH_SHORT).show();
							}

							else {
								Intent in = new Intent(getApplicationContext(), YPSubProgramslist.class);
								// position indexes cat_id and cat_name directly; this holds
								// because the adapter rows were built in the same loop, in the
								// same order.
								in.putExtra("id", cat_id.get(position));
								in.putExtra("name", cat_name.get(position));
								startActivity(in);
							}
						}
					});
				}
			});

			// The result is not used; onPostExecute reacts only to f.
			return null;
		}

		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all categories
			super.onPostExecute(result);
			// The dialog is dismissed whether the fetch succeeded or not.
			mProgressDialog.dismiss();
			if (f == 1) {
				// Creating Alert Dialog Box
				AlertDialog.Builder ad = new AlertDialog.Builder(YPPrograms.this)
						.setMessage("Server is not responding").setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				AlertDialog alert = ad.create();
				alert.show();
				// Reset so a later run of the task starts with no error recorded.
				f = 0;
			}
		}
	}
}
