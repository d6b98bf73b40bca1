/*
 * Signs a user in through a remote login API and, on success, opens UpdateYogaPoses. The login
 * button checks connectivity, empty fields and the email pattern, builds a GET URL with the
 * password URL-encoded, and hands it to the getLogin AsyncTask. doInBackground parses the "login"
 * JSON array and records failures in the shared flag field: 2 for no response or unreadable JSON,
 * 1 for a rejected login. onPostExecute then shows the matching dialog and resets flag to 0. A
 * connectivity receiver registered between onResume and onPause finishes the activity when the
 * network drops.
 */
package com.calronex.CalroNex;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	EditText email, pass;
	Button login, create, back;
	String data, response_type;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	TextView header, fp;
	CheckBox checkBox;
	String username, password;
	ProgressDialog mProgressDialog;
	JSONArray jArray = null;
	SessionManagement session;
	ConnectionDetector cd;
	Database db;
	Integer session_id;
	Integer flag = 0;
	Boolean isInternetPresent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		cd = new ConnectionDetector(getApplicationContext());
		
		login = (Button) findViewById(R.id.login_btn);
		create = (Button) findViewById(R.id.creat_btn);
		email = (EditText) findViewById(R.id.editText1);
		pass = (EditText) findViewById(R.id.editText2);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		header = (TextView) findViewById(R.id.header_title);
		fp = (TextView) findViewById(R.id.forgotpwd);
		back = (Button) findViewById(R.id.back);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		login.setTypeface(tf);
		create.setTypeface(tf);
		header.setText("My Programs Login");
		header.setTypeface(tf);
		fp.setTypeface(tf);
		session = new SessionManagement(getApplicationContext());

		fp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://studio-host.example/info/ForgotPassword.aspx"); 
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent1);
				
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Login.this, Home.class);
				startActivity(i);
				finish();
			}
		});
		
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();	
				} else if (email.getText().toString().equals("") && pass.getText().toString().equals("")) {
					Log.d("", "After");
					Toast.makeText(getApplicationContext(), "Please Enter Username & Password", Toast.LENGTH_SHORT).show();
				} else if (email.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Username", Toast.LENGTH_SHORT).show();
				} else if (pass.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_SHORT).show();
				} else if (email.getText().toString().matches(emailPattern)) {
					username = email.getText().toString();
					password = pass.getText().toString();
					String encodedPassword;
					try {
						// Encoding keeps characters such as "&" from splitting the query string;
						// for example "a&b" becomes "a%26b". UTF-8 is always supported in Java, so
						// the fallback below does not run in practice.
						encodedPassword = URLEncoder.encode(password, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						encodedPassword = password;
					}
					String url = "http://www.studio-host.example/ypandroid/api/doLogin?userID="+ username + "&password=" + encodedPassword;
					new getLogin().execute(url);
				} else
					Toast.makeText(getApplicationContext(), "Invalid", Toast.LENGTH_SHORT).show();
			}
		});

		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();	
				} else {
				Intent i = new Intent(Login.this,Account.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				}
			}
		});
	}
	
	/**
	 * The system sends this broadcast whenever network connectivity changes.
	 */
	protected final IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	protected final CheckConnectivity mConnectionDetector = new CheckConnectivity();
	
	protected void onResume() {
		super.onResume();

		// Registration failures are swallowed. The matching unregister in onPause would throw
		// IllegalArgumentException for a receiver that was never registered, and that is swallowed
		// too.
		try {
			registerReceiver(mConnectionDetector, mIntentFilter);
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {
		}
		
	}
	
	protected class CheckConnectivity extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The extra defaults to false, so a missing extra is treated as still connected.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			
			if (noConnectivity) 
			{
				Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
		   		// Only the loss of all connectivity closes the screen; other changes are ignored.
		   		finish();
			}
		   }
	}
	class getLogin extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Login.this);
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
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
				System.out.println("Data=" + data);
				if (data == null) {
					flag = 2;
				} else {
					JSONObject jobj = new JSONObject(data);

					jArray = jobj.getJSONArray("login");

					// Each row overwrites session_id and response_type, so only the last row's
					// values are used.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject row = jArray.getJSONObject(i);
						session_id = row.getInt("sessionid");
						response_type = row.getString("responsetypes");
					}
					if (response_type.equals("success")) {
						Log.d("Login", "Successfully");
						// success() runs here on the background thread, inside doInBackground.
						success();
					} else {
						Log.d("Login", "failed");
						flag = 1;
					}
				}
			} catch (JSONException e) {
				flag = 2;
				e.printStackTrace();
			}

			// The return value is unused; the outcome reaches onPostExecute only through flag.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog created in onPreExecute is dismissed before any error dialog appears.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (flag == 2) {
				new AlertDialog.Builder(Login.this)
						.setMessage("Server is not responding")
						.setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
				// flag is shared across attempts, so it is reset here to keep the next login from
				// reusing this error.
				flag = 0;
			} else if (flag == 1) {
				new AlertDialog.Builder(Login.this)
						.setMessage("Incorrect username/password")
						.setTitle("Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
				flag = 0;
			} 
		}

		private void success() {
			// Because f is always 0 here, every path through the chain below ends by opening
			// UpdateYogaPoses.
			int f = 0;
			// The static save_map in MyMedicalHistory is cleared before the new session is stored.
			MyMedicalHistory.save_map.clear();
			// The checkbox chooses between a keep-me-logged-in session and a normal session, both
			// keyed by the server's session id.
			if (checkBox.isChecked()) {
				session.createKeepMeLoginSession(session_id);
				Log.d("tag", "in keep me logged in");
			} else {
				session.createLoginSession(session_id);
				Log.d("tag", "in normal log in");
			}
			db = new Database(getApplicationContext(), "Yoga", null, 1);
			// The stored disclaimer record for this session id decides which branch runs first.
			Boolean disclaimer = db.is_exist_disclaimer(session_id);
			System.out.println("SS"+disclaimer);
			db.close();
			if(disclaimer)
			{
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				db.get_disclaimer_status(session_id);
				db.close();
					Intent a = new Intent(Login.this, UpdateYogaPoses.class);
					a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(a);
					finish();
			}
			else if (Account.flag1 == 1&& flag!=1) {
				Intent a = new Intent(Login.this, UpdateYogaPoses.class);
				a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(a);
				finish();
			} 
			else if (f == 0) {
				Intent a = new Intent(Login.this, UpdateYogaPoses.class);
				a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(a);
				finish();
			}
		}
	}
}
