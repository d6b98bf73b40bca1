/*
 * Lists relaxation programs and starts YogaPlayer for the row tapped, passing its displayed name.
 * With a connection, GetRelaxationProg fetches the list from the web service, shows it, and then
 * stores every entry in the local Database. Without a connection, the screen falls back to the
 * list the database returns. The field f carries a failure flag from the background step to
 * onPostExecute, which shows a server error and resets it. EventList is shared the same way
 * between the UI runnable and the database write.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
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

public class Relaxation extends Activity {

	ListView list;
	private static String data;
	private static String audurl;
	private static String imgurl;
	static String img;
	static String audio;
	ConnectionDetector cd;
	JSONArray jArray=null;
	String asana_id;
	TextView header;
	Button back;
	ArrayList<HashMap<String, String>> EventList;
	ArrayList<HashMap<String, String>> relaxation_list;
	Database db;
	ProgressDialog mProgressDialog;
	private static String url = "http://service-host.example/ypandroid/api/getlistofrelaxationprograms";
	ProgressBar bar;
	int f=0;
	Boolean isInternetPresent = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relaxation);
		cd = new ConnectionDetector(getApplicationContext());
		list = (ListView) findViewById(R.id.list);
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		registerForContextMenu(list);
		Typeface tf   = Typeface.createFromAsset(getAssets(),"Philosopher-Regular.ttf");
   		header.setText("Relaxation");
   		header.setTypeface(tf);
   		
   		// Offline path: a null result from get_relaxation_list means there is nothing to show, so
   		// only a toast appears and the list stays empty.
   		isInternetPresent = cd.isConnectingToInternet();
   		if(!isInternetPresent)
   		{
   			relaxation_list = new ArrayList<HashMap<String,String>>();
   			 db = new Database(getApplicationContext(), "Yoga", null, 1);
   	   		  relaxation_list = db.get_relaxation_list();
   	   		  if(relaxation_list == null)
   	   		  {
   	   			  Toast.makeText(getApplicationContext(), "No internet connection",Toast.LENGTH_SHORT).show();
   	   		  }
   	   		  else
   	   		  {
   	   			ListAdapter adapter = new SimpleAdapter(getApplicationContext(),
   							relaxation_list, R.layout.relaxation_list_item, new String[] {
   									"NAME", "DURATION" }, new int[] {
   									R.id.name1, R.id.duration1});
   					list.setAdapter(adapter);
   	   		  }
   		}
   		else
   		{
   			 // Online path: onPreExecute shows the progress dialog, doInBackground fetches, parses
   			 // and fills the list, and onPostExecute dismisses the dialog and saves the entries.
   			 new GetRelaxationProg().execute(url);
   		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				  // The name is read from the tapped row's view rather than from a list, so it
				  // works for both the offline and the online adapter, which both bind NAME to
				  // name1.
				  String name = ((TextView) view.findViewById(R.id.name1)).getText().toString();
				  System.out.println("VVV"+name);
				  Intent in = new Intent(getApplicationContext(),YogaPlayer.class);
				  in.putExtra("Aname" , name);
				  startActivity(in);

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Takes the URL as its only parameter and reports only through the fields data, EventList and
	 * f; its result is always null.
	 */
	class GetRelaxationProg extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Relaxation.this);
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url1 = params[0];
			data = null; // a failed request must not leave an earlier list
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url1);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// Network and protocol errors are only printed, which leaves data null; the check
				// below turns that into f=1.
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				System.out.println("Data="
								+ data);
				if(data==null){
					f=1;
				}
				else{
				EventList = new ArrayList<HashMap<String, String>>();
				// The response must be a JSON object with a "program" array whose elements carry
				// all seven keys read below, or getString throws JSONException and f is set; a
				// duration of "10" is shown as "10 min".
				JSONObject jobj = new JSONObject(data);
				jArray=jobj.getJSONArray("program");
				for(int i=0;i<jArray.length();i++){
					JSONObject c = jArray.getJSONObject(i);
					asana_id = c.getString("asanaid");
					String name = c.getString("asananame");
					String time = c.getString("duration");
					String time1 = time+" min";
					img = c.getString("imgeversion");
					imgurl = c.getString("imgeurl");
					audio = c.getString("audioversion");
					audurl = c.getString("audiourl");
					Log.d("tag", "id: " + asana_id );
					Log.d("tag", "name: " + name);
					Log.d("tag", "time: " + time);
					// onPostExecute reads these same keys back for the database insert, and NAME
					// and DURATION also fill the list rows.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID",asana_id);
					map.put("NAME",name);
					map.put("DURATION", time1);
					map.put("imgurl", imgurl);
					map.put("IMG", img);
					map.put("audiourl", audurl);
					map.put("AUDIO", audio);
					EventList.add(map);
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				f=1;
			}

			// The adapter is swapped on the UI thread because views may not be touched from the
			// background thread; a null EventList means no response has ever been parsed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (EventList == null)
						return;
					ListAdapter adapter = new SimpleAdapter(getApplicationContext(),
							EventList, R.layout.relaxation_list_item, new String[] {
									"NAME", "DURATION" }, new int[] {
									R.id.name1, R.id.duration1});
					list.setAdapter(adapter);
				}
			});
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			// f is reset after the alert so the next run of the task starts without a stale
			// failure.
			if(f==1)
			{
				new AlertDialog.Builder(Relaxation.this)
				.setMessage("Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel();
					}
				})
				.create().show();
				f=0;
			}
			else
			{
				// Each fetched entry goes to insert_relaxation in list order; the database is
				// opened just for this loop and closed after it.
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				for(int i=0;i<EventList.size();i++)
				{
					String a = EventList.get(i).get("ID");
					String n =  EventList.get(i).get("NAME");
					String d= EventList.get(i).get("DURATION");
					String ur = EventList.get(i).get("imgurl");
					String iv = EventList.get(i).get("IMG");
					String aur = EventList.get(i).get("audiourl");
					String av = EventList.get(i).get("AUDIO");
					System.out.println("YYY"+a+n+d+ur+iv+aur+av);
					db.insert_relaxation(a,n,d,ur,iv,aur,av);
				}
				db.close();
				
			}
		}
	}

}
