/*
 * Collects and checks the new user's details, then sends them as one GET request on a background
 * task and shows the outcome. The register button validates the form and builds the request URL.
 * Register runs the request, parses the "savepersonaldetails" array into the response_type and msg
 * fields and records the result in flag. onPostExecute turns flag into an error dialog, or a toast
 * plus a jump to Login. The birthdate field is filled only by the date picker, which starts on
 * today's date.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//CREATE NEW ACCOUNT: REGISTERS THE USER AND OPENS LOGIN
public class Account extends Activity {
	/**
	 * Set to 1 on every successful registration and never reset here.
	 */
	static int flag1 = 0;

	Button back, register, cal_btn;
	TextView header;
	EditText fname, lname, email, pass, bdate;
	ConnectionDetector cd;
	ProgressDialog mProgressDialog;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	String response_type, msg;
	/**
	 * Outcome of the last request: 0 for success, 1 when the server answered with something other
	 * than "success", 2 when no response came back; onPostExecute resets the error values to 0.
	 */
	int flag = 0;
	private int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		cd = new ConnectionDetector(getApplicationContext());

		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		register = (Button) findViewById(R.id.share_btn);
		cal_btn = (Button) findViewById(R.id.cal_btn);
		fname = (EditText) findViewById(R.id.fname);
		lname = (EditText) findViewById(R.id.lname);
		email = (EditText) findViewById(R.id.em);
		pass = (EditText) findViewById(R.id.pwd);
		bdate = (EditText) findViewById(R.id.bdate);
		// With no input type and no key listener, the keyboard cannot edit the birthdate, so it
		// only ever holds text set by datePickerListener.
		bdate.setInputType(InputType.TYPE_NULL);
		bdate.setKeyListener(null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("Create New Account");
		header.setTypeface(tf);
		register.setTypeface(tf);

		// Today's date becomes the date the picker first shows.
		Calendar cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		cal_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is not read by onCreateDialog, which always builds the date picker.
				showDialog(0);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String firstname = fname.getText().toString();
				String lastname = lname.getText().toString();
				String email_id = email.getText().toString();
				String passwd = pass.getText().toString();
				String birth = bdate.getText().toString();
				// Checks run in this order and only the first failure is reported, so an empty
				// form without a network shows only "No internet connection".
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
				} else if (email_id.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Username", Toast.LENGTH_SHORT).show();
				} else if (passwd.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_SHORT).show();
				} else if (firstname.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter First Name", Toast.LENGTH_SHORT).show();
				} else if (lastname.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Last Name", Toast.LENGTH_SHORT).show();
				} else if (birth.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Birthdate", Toast.LENGTH_SHORT).show();
				} else if (!email_id.matches(emailPattern)) {
					Toast.makeText(getApplicationContext(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Only the password is URL-encoded; the other fields get just the space
						// replacement below.
						passwd = URLEncoder.encode(passwd, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					String url_save = "http://api.studio.example/YPAndroid/api/savePersonalDetails?firstname=" + firstname
							+ "&lastname=" + lastname + "&emailid=" + email_id + "&password=" + passwd
							+ "&birthdate=" + birth + "&sex=&address=&country=&state=NA&city=NA&contactno=NA"
							+ "&height=0.0&weight=0.0&qualification=NA&occupation=NA"
							+ "&pye=&dopinion=&attendcourse=&userID=0";
					// Turns any remaining spaces into %20, e.g. a first name "Mary Ann" becomes
					// "Mary%20Ann".
					url_save = url_save.replace(" ", "%20");
					new Register().execute(url_save);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, so 5 January 2000 arrives as (2000, 0, 5) and is
			// shown as "2000/1/5".
			bdate.setText(selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay);
		}
	};

	class Register extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Account.this);
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Stays null when the request throws, which is what selects flag 2 below.
			String data = null;
			try {
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(urls[0]);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				try {
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (data == null) {
					flag = 2;
				} else {
					// Each element overwrites response_type and msg, so only the last element's
					// values decide the outcome.
					JSONArray jArray = new JSONObject(data).getJSONArray("savepersonaldetails");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject c = jArray.getJSONObject(i);
						response_type = c.getString("responsetype");
						msg = c.getString("message");
					}
					if (response_type.equals("success")) {
						Log.d("Register", "Successfully");
					} else {
						flag = 1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result travels through flag, response_type and msg instead of the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// onPostExecute runs on the UI thread, so the flag set in doInBackground is read only
			// after the request has finished.
			if (flag == 2) {
				new AlertDialog.Builder(Account.this).setMessage("Server is not responding").setTitle("Server Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
				flag = 0;
			} else if (flag == 1) {
				new AlertDialog.Builder(Account.this).setMessage(msg).setTitle("Error")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
				flag = 0;
			} else {
				// On success the message is toasted, Login is started with CLEAR_TOP so it is
				// reused if already on the back stack, and this screen closes.
				flag1 = 1;
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				Intent i = new Intent(Account.this, Login.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
	}
}
