/*
 * Shows the signed-in user's medical-history questions, each with four radio options, and records
 * which option the user picks. The activity loads the questions over HTTP with GetDetails, which
 * fills detailsList, problem_id and problem_status and then attaches a RadioAdapter to the list.
 * The static save_map collects answers keyed by problem id: nonzero statuses from the server go in
 * during loading, and every radio click adds to it afterwards. The Save button only opens
 * UpdateYogaPoses once a connection is present. A connectivity receiver, registered while the
 * activity is resumed, closes the screen when the network drops.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMedicalHistory extends Activity {

	Button reset, back, save;
	TextView header;
	ListView listview;
	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> detailsList;
	String data, data1;
	RadioAdapter adapter;
	JSONArray jArray;
	/**
	 * Not read or written anywhere in this class.
	 */
	int flag;
	ArrayList<Integer> problem_id;
	/**
	 * After loading, problem_id and problem_status are parallel lists whose indexes match
	 * detailsList positions. problem_status is also changed in place by radio clicks, because the
	 * adapter's tmp_status refers to this same list.
	 */
	ArrayList<Integer> problem_status; // store initially.
	String response_type;
	JSONObject jsonobject;
	JSONArray jsonarray;
	String msg;
	ArrayList<HashMap<String, String>> personaldetailsList;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Error flag set to 1 by GetDetails when there was no response or the JSON failed to parse.
	 * onPostExecute reads it and puts it back to 0.
	 */
	int fl=0;


	protected final IntentFilter mIntentFilter = new IntentFilter(
			"android.net.conn.CONNECTIVITY_CHANGE");
	protected final CheckConnectivity mConnectionDetector = new CheckConnectivity();
	// Session Manager Class
	SessionManagement session;

	// User Details
	HashMap<String, Integer> userDetails;

	JSONArray detailsarr = null;
	
	// url to get all details list
	private static String url = "http://www.wellness-app.example/ypandroid/api/getmedicaldetails?userid=";
	

	// JSON Node names
	private static final String TAG_MEDICALDETAILS = "getmedicaldetails";
	private static final String TAG_NAME = "problemname";
	private static final String TAG_OPTION1 = "option1";
	private static final String TAG_OPTION2 = "option2";
	private static final String TAG_OPTION3 = "option3";
	private static final String TAG_OPTION4 = "option4";
	private static final String TAG_PROBLEM_ID = "problemid";
	private static final String TAG_PROBLEM_STATUS = "problemstatus";

	@SuppressLint("UseSparseArrays")
	static Map<Integer, Integer> save_map = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_medical_details_list);
		cd = new ConnectionDetector(getApplicationContext());
		reset = (Button) findViewById(R.id.reset);
		back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.btn);
		header = (TextView) findViewById(R.id.header_title);
		listview = (ListView) findViewById(R.id.list);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");

		header.setText("My Medical History");
		header.setTypeface(tf);
		save.setText("Save");

		// Session class instance
		session = new SessionManagement(getApplicationContext());
		// get user data from session
		userDetails = session.getUserDetails();
		// get session_id
		int session_id = userDetails.get("session_id");
		Log.d("tag", "session id " + session_id);
		String url1 = url + session_id;
		Log.d("url tag", "url: " + url1);
		detailsList = new ArrayList<HashMap<String, String>>();
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Toast.makeText(getApplicationContext(), "No internet connection",
					Toast.LENGTH_SHORT).show();
		} else {
			// Answers are only cleared when a reload is about to refill them. With no connection,
			// the previous contents of save_map stay.
			save_map.clear();
			new GetDetails().execute(url1);
		}
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(),
							"No internet connection", Toast.LENGTH_SHORT)
							.show();
				} else {
						
						// The intent carries no extras. Any answers travel only through the static
						// save_map.
						Intent intent = new Intent(MyMedicalHistory.this,
								UpdateYogaPoses.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in, 0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog's window from outliving the activity if it is
		// destroyed mid-load.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Exceptions are swallowed, so a registration failure leaves the screen without the
			// connection-loss check.
			registerReceiver(mConnectionDetector, mIntentFilter);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws an exception, which is
			// ignored here.
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {

		}

	}

	protected class CheckConnectivity extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			// EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without that extra is
			// treated as still connected.
			boolean isConnected = !arg1.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (isConnected) {
			} else {
				Toast.makeText(context, "Internet Connection Lost",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	public class RadioAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> data;
		ArrayList<Integer> prob_id;
		ArrayList<Integer> prob_status;
		ArrayList<Integer> tmp_status; // will update according to click

		LayoutInflater inflater;

		public RadioAdapter(Context context,
				ArrayList<HashMap<String, String>> detailsList,
				ArrayList<Integer> problem_id,
				ArrayList<Integer> problem_status) {
			this.context = context;
			this.data = detailsList;
			this.prob_id = problem_id;
			this.prob_status = problem_status;
			// tmp_status and prob_status point to the same list object. Writes through tmp_status
			// are therefore also visible through prob_status and the activity's problem_status.
			this.tmp_status = problem_status;
		}

		public int getCount() {
			// Row count comes only from detailsList. If the load failed and the list is empty,
			// getView is never called, even though the id and status lists may be null.
			return data.size();
		}

		@SuppressLint("UseSparseArrays")
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, and convertView is ignored. Because of this,
			// each row gets a new RadioGroup with no listener attached before the checks below.
			View itemView = inflater.inflate(R.layout.medical_details, parent,
					false);
			resultp = data.get(position);
			// Reads the activity's problem_id list, not prob_id. The number is shown as a label,
			// so id 12 displays as "12. ".
			pid = problem_id.get(position);
			TextView probidtxt = (TextView) itemView.findViewById(R.id.probid);
			TextView que = (TextView) itemView.findViewById(R.id.medical_textview1);
			RadioButton btn1 = (RadioButton) itemView.findViewById(R.id.radio0);
			RadioButton btn2 = (RadioButton) itemView
					.findViewById(R.id.radio1);
			RadioButton btn3 = (RadioButton) itemView
					.findViewById(R.id.radio2);
			RadioButton btn4 = (RadioButton) itemView
					.findViewById(R.id.radio3);
			RadioGroup group=(RadioGroup) itemView.findViewById(R.id.radioGroup1);

			probidtxt.setText(pid+". ");
			que.setText(resultp.get(TAG_NAME));
			btn1.setText(resultp.get(TAG_OPTION1));
			btn2.setText(resultp.get(TAG_OPTION2));
			btn3.setText(resultp.get(TAG_OPTION3));
			btn4.setText(resultp.get(TAG_OPTION4));
			// Both branches map status to a button in the same way: 0 to the first, 1 to the
			// second, 2 to the third, and any other value (3, or even 7) to the fourth.
			if(hack)
			{
				int status=tmp_status.get(position);
				Log.d("tag", "true status "+status);
				if(status==0)	
				{
					group.check(btn1.getId());
				}else if(status==1)
				{
					group.check(btn2.getId());
				}else if(status==2)
				{
					group.check(btn3.getId());
				}else{
					group.check(btn4.getId());
				}
			}
			else
			{
				int status=prob_status.get(position);
				Log.d("tag", "false status "+status);
				if(status==0)	
				{
					group.check(btn1.getId());
				}else if(status==1)
				{
					group.check(btn2.getId());
				}else if(status==2)
				{
					group.check(btn3.getId());
				}else{
					group.check(btn4.getId());
				}
			}
			// The listener is attached only after the initial check. Restoring a saved status
			// therefore never reaches save_map; only real user changes do.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		        @Override
		        public void onCheckedChanged(RadioGroup grp, 
		                      int checkedId) {
		              // Each case stores the option index for this row's position and puts the
		              // same value into save_map under the row's problem id. For example, choosing
		              // the third option on a row with problem id 5 sets save_map to 5=2.
		              switch (checkedId) 
		              {
	                     case R.id.radio0:
	                            // do operations specific to this selection
	                    	 tmp_status.set(position, 0);
	         				save_map.put(prob_id.get(position), 0);
	         				hack=true;
	                            break;

	                     case R.id.radio1:
	                     {
	                            // do operations specific to this selection
	                     		 tmp_status.set(position, 1);
	         					save_map.put(prob_id.get(position), 1);
	         					hack=true;
	         					Log.d("tag", "2nd radio button ");
	         					break;
	                     }
	                     case R.id.radio2:
	                            // do operations specific to this selection
	                     {
	                     	
	                    	 tmp_status.set(position, 2);
	         				save_map.put(prob_id.get(position), 2);
	         				hack=true;
	                     	break;
	                     } 
	                     case R.id.radio3:
	                            // do operations specific to this selection
	                     	{
	                    	 tmp_status.set(position, 3);
	         				save_map.put(prob_id.get(position), 3);
	         				hack=true;
	                     	break;
	                     	}
	      }

		        }
		    });
			return itemView;
		}

		public final class ViewHolder {
			TextView question;
			RadioGroup radioG;
		}

		/**
		 * Shared scratch fields that getView overwrites for each row, so they only hold the values
		 * of the row most recently built.
		 */
		HashMap<String, String> resultp = new HashMap<String, String>();
		int pid;
		/**
		 * Set to true by the first radio click. It only chooses which of the two aliased lists
		 * getView reads the status from.
		 */
		Boolean hack=false;
	}

	private class GetDetails extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(
					MyMedicalHistory.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Please Wait");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			// setCanceledOnTouchOutside(false) keeps a tap outside the dialog from dismissing it
			// while loading.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Show progressdialog
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(url);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					// BasicResponseHandler throws HttpResponseException, a
					// ClientProtocolException, for HTTP status codes of 300 and above. Those
					// failures, like IO errors, are only printed. data then keeps its previous
					// value, which is null on the first load.
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Data=" + data);
				if (data == null) {	
					
					fl = 1;
				
				} else {
					// Fresh id and status lists are created for each load. detailsList, however,
					// is only created in onCreate, so rows are appended to it.
					personaldetailsList = new ArrayList<HashMap<String, String>>();
					problem_id = new ArrayList<Integer>();
					problem_status = new ArrayList<Integer>();
					// A body that is not JSON, or one that lacks the getmedicaldetails array or
					// any field read below, throws a JSONException. That sets fl. Rows parsed
					// before the failing entry stay in the lists.
					JSONObject jobj = new JSONObject(data);

					// Getting Array of others
					jsonarray = jobj.getJSONArray(TAG_MEDICALDETAILS);

					// looping through all healthyissues
					for (int i = 0; i < jsonarray.length(); i++) {
						jsonobject = jsonarray.getJSONObject(i);
						String name = jsonobject.getString(TAG_NAME);
						String option1=jsonobject.getString(TAG_OPTION1);
						String option2=jsonobject.getString(TAG_OPTION2);
						String option3=jsonobject.getString(TAG_OPTION3);
						String option4=jsonobject.getString(TAG_OPTION4);
						Integer probid1 = jsonobject.getInt(TAG_PROBLEM_ID);
						Integer probstatus = jsonobject.getInt(TAG_PROBLEM_STATUS);
						HashMap<String, String> details = new HashMap<String, String>();
						details.put(TAG_NAME, name);
						details.put(TAG_OPTION1, option1);
						details.put(TAG_OPTION2, option2);
						details.put(TAG_OPTION3, option3);
						details.put(TAG_OPTION4, option4);
						// A status of 0 is not added to save_map. For example, problem 3 with
						// status 0 is skipped, while problem 5 with status 2 adds 5=2.
						if(probstatus!=0)
						{
							save_map.put(probid1, probstatus);
						}
						detailsList.add(details);
						problem_id.add(probid1);
						problem_status.add(probstatus);
					}

				}

			} catch (JSONException e) {
				fl = 1;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// The adapter is built even after a failure, because views may only be touched on the
			// UI thread. With an empty detailsList the list simply shows no rows.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter = new RadioAdapter(MyMedicalHistory.this,
							detailsList, problem_id, problem_status);
					listview.setAdapter(adapter);
				}

			});

			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			// Close progressdialog
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			// Only the error flag is checked here. The null result from doInBackground is ignored.
			if(fl==1)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MyMedicalHistory.this);
				alert.setMessage("Server is not responding");
				alert.setTitle("Server Error");

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alert.create().show();
				// Clearing the flag keeps a stale error from showing the alert again on a later
				// successful load.
				fl=0;
			}
		}

	}
}
