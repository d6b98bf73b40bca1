/*
 * Shows the signed-in user's personal profile, loads it from a web service into a form, checks the
 * user's edits and sends them back as a GET query string. onCreate binds the views, reads the
 * session id and, when it is non-zero and a connection exists, starts GetPersonalDetails. That
 * task parses the reply into shared String fields on a background thread, then copies them into
 * the widgets on the UI thread. saveDetails reads the form, stops at the first missing or bad
 * required field and otherwise starts SaveDetails, which reports its outcome to onPostExecute
 * through the flag1 and msg fields. A connectivity receiver, registered from onResume to onPause,
 * closes the screen when the network drops.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * The activity is its own click listener only so the calendar button can open the birth date
 * picker through onClick.
 */
public class MyPersonalDetails extends Activity implements OnClickListener {

	Button back, save_details,save_details_bottom,cal_btn1;
	SessionManagement session;
	int session_id;
	ConnectionDetector cd;
	HashMap<String, Integer> userDetails = new HashMap<String, Integer>();
	CheckBox box;
	/**
	 * Of these flags the tasks use only two: flag1 carries the save outcome (0 success, 1 rejected
	 * by the server, 2 no reply or unreadable reply) and f is 1 when loading failed; both are
	 * reset to 0 after their dialog is shown.
	 */
	int flag = 0,flag1=0, f = 0,F1=0,F2=0;
	/**
	 * Sent as attendcourse: 0 when the attendance radio reads "No", 1 otherwise.
	 */
	int atnd;
	ProgressDialog mProgressDialog;
	RadioGroup gender,pye,doc_opinion,attend;
	RadioButton btn,btn1,btn2,btn3,male,female,pye_yes,pye_no,fit,unfit,atnd_yes,atnd_no;
	TextView header,tv_fname,tv_lname,tv_email,tv_pwd,tv_country,tv_addr,tv_bdate,tv_gen;
	EditText fname, lname, email, pass, cntctno, address, state, city,
			weight, qual, occup, height,bdate;
	Spinner country;
	/**
	 * Base of the load request; onCreate appends the session id to it once, e.g. id 42 gives a
	 * query ending in userid=42.
	 */
	String url = "http://api.studio.example/YPAndroid/api/getpersonaldetails?userid=";
	String exp, opinion, attnd;
	String firstname, last_name, mail, pwd, addr, cntry, st, cty, phno, gen, ht;
	String wt, qualif, occ,birth_date;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	JSONArray personaldetailsarr = null;
	JSONArray jArray = null;
	JSONObject jsonobject;
	ArrayList<HashMap<String, String>> personaldetailsList;
	JSONArray jsonarray;
	/**
	 * data holds the load reply and data1 the save reply; response_type1 and msg keep the values
	 * of the last element in the save reply's array.
	 */
	String data,data1,response_type,response_type1,msg;
	Boolean isInternetPresent = false;
	/**
	 * year, month and day hold today's date and seed the date picker; month is zero-based as
	 * Calendar returns it.
	 */
	private int year;
	private int month;
	private int day;
	private Calendar cal;
	/**
	 * Runs once per instance, so the session id is appended to url exactly once and the load task
	 * starts at most once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_personal_info);
		
		cd = new ConnectionDetector(getApplicationContext());
		
		cal_btn1=(Button)findViewById(R.id.cal_btn1);
		/** Get the current date */
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		cal_btn1.setOnClickListener(this);
		header = (TextView)findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		save_details = (Button) findViewById(R.id.btn);
		save_details_bottom = (Button) findViewById(R.id.save2);
		box = (CheckBox) findViewById(R.id.checkBox1);
		
		tv_fname = (TextView)findViewById(R.id.FirstName);
		tv_lname = (TextView)findViewById(R.id.LastName);
		tv_email = (TextView)findViewById(R.id.EmailId);
		tv_pwd = (TextView)findViewById(R.id.Password);
		tv_country = (TextView)findViewById(R.id.Country);
		tv_addr = (TextView)findViewById(R.id.Address);
		tv_bdate = (TextView)findViewById(R.id.BirthDate);
		tv_gen = (TextView)findViewById(R.id.gender);
		
		setAsterisk(tv_fname);
		setAsterisk(tv_lname);
		setAsterisk(tv_email);
		setAsterisk(tv_pwd);
		setAsterisk(tv_country);
		setAsterisk(tv_addr);
		setAsterisk(tv_bdate);
		setAsterisk(tv_gen);
		
		fname = (EditText) findViewById(R.id.editText1);
		lname = (EditText) findViewById(R.id.editText2);
		email = (EditText) findViewById(R.id.editText3);
		pass = (EditText) findViewById(R.id.editpwd);
		// Masks the password; the show-password checkbox switches between this type and plain
		// text.
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		bdate= (EditText) findViewById(R.id.editText4);
		// TYPE_NULL plus a null key listener stop the keyboard and typing, so the birth date only
		// changes through the date picker or the loaded profile.
		bdate.setInputType(InputType.TYPE_NULL);
		bdate.setKeyListener(null);
		gender = (RadioGroup) findViewById(R.id.radioGroup1);
		male = (RadioButton)findViewById(R.id.radio1);
		female = (RadioButton)findViewById(R.id.radio2);
		cntctno = (EditText) findViewById(R.id.editText5);
		address = (EditText) findViewById(R.id.editText6);
		country = (Spinner) findViewById(R.id.editText8);
		state = (EditText) findViewById(R.id.editText9);
		city = (EditText) findViewById(R.id.editText10);
		height = (EditText) findViewById(R.id.editText7);
		weight = (EditText) findViewById(R.id.editText11);
		qual = (EditText) findViewById(R.id.editText13);
		occup = (EditText) findViewById(R.id.editText14);
		pye = (RadioGroup) findViewById(R.id.radioGroup2);
		pye_yes = (RadioButton)findViewById(R.id.radio3);
		pye_no = (RadioButton)findViewById(R.id.radio4);
		doc_opinion = (RadioGroup) findViewById(R.id.radioGroup3);
		fit = (RadioButton)findViewById(R.id.radio5);
		unfit = (RadioButton)findViewById(R.id.radio6);
		attend = (RadioGroup)findViewById(R.id.radioGroup4);
		atnd_yes = (RadioButton)findViewById(R.id.radio7);
		atnd_no = (RadioButton)findViewById(R.id.radio8);

		// The custom font is applied only to the header title.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		header.setText("My Personal Details");
		header.setTypeface(tf);
		save_details.setText("Save");
		save_details_bottom.setText("Save");
		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		// A value of 0 means no user is signed in.
		session_id = userDetails.get("session_id");
		// In this branch the save, back and checkbox listeners are never attached and nothing is
		// loaded; the user can only register or leave.
		if (session_id == 0) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

			LayoutInflater inflater = getLayoutInflater();

			View v = inflater.inflate(R.layout.w_register, null);

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			builder1.setView(v)
			// Add action buttons

					.setPositiveButton("Register",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

									// CLEAR_TOP removes activities above an existing Account in
									// the stack, and NEW_TASK is needed because the start may come
									// from outside an activity context.
									Intent newActivity4 = new Intent(
											MyPersonalDetails.this,
											Account.class);
									newActivity4
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									newActivity4
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(newActivity4);

									dialog.dismiss();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Cancel closes this screen, since without a user there is
									// nothing to show.
									finish();
									dialog.dismiss();
								}
							});

			AlertDialog dialog1 = builder1.create();
			dialog1.show();
		}

		else {

			url = url + session_id;
			// When offline, a toast is shown and the form keeps its layout defaults, but the save
			// buttons are still wired, so a later save can still run once the network returns.
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent == false) {
				Toast.makeText(getApplicationContext(),
						"No internet connection", Toast.LENGTH_SHORT).show();
			} else {

				new GetPersonalDetails().execute(url);
			}
			box.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// When checked, the password is shown as plain text; when unchecked, it is
					// masked again.
					if (((CheckBox) v).isChecked()) {
						pass.setInputType(InputType.TYPE_CLASS_TEXT);
					} else {
						pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					}

				}
			});
			save_details.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					saveDetails();

				}
			});
			save_details_bottom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDetails();
				}
			});
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
	}

	/**
	 * Rechecks the network on each press, then reads every field, validates the required ones and
	 * builds the save request.
	 */
	protected void saveDetails() {
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent == false) {
			Toast.makeText(getApplicationContext(),
					"No internet connection", Toast.LENGTH_SHORT).show();
		}else{

		String firstname = fname.getText().toString();
		String lastname = lname.getText().toString();

		String email_id = email.getText().toString();
		String passwd = pass.getText().toString();
		String add = address.getText().toString();
		// The country comes from the spinner's selected item, so it is never typed text.
		String cntry = country.getSelectedItem().toString();
		String state1 = state.getText().toString();
		String city1 = city.getText().toString();
		String no = cntctno.getText().toString();

		String height1 = height.getText().toString();
		String weight1 = weight.getText().toString();
		String ql = qual.getText().toString();
		String occup1 = occup.getText().toString();
		String birth = bdate.getText().toString();
		
		// Each radio group's checked id is resolved to its button, and that button's label text
		// becomes the value sent for the field.
		int selectedId = gender.getCheckedRadioButtonId();
		btn = (RadioButton) findViewById(selectedId);
		String btn_chosen = (String) btn.getText();
		
		int selectedId1 = pye.getCheckedRadioButtonId();
		btn1 = (RadioButton) findViewById(selectedId1);
		String btn_chosen1 = (String) btn1.getText();
		
		int selectedId2 = doc_opinion.getCheckedRadioButtonId();
		btn2 = (RadioButton) findViewById(selectedId2);
		String btn_chosen2 = (String) btn2.getText();
		
		int selectedId3 = attend.getCheckedRadioButtonId();
		btn3 = (RadioButton) findViewById(selectedId3);
		String btn_chosen3 = (String) btn3.getText();
		System.out.println("QS"+btn_chosen3);
		
		// Any label other than "No", compared without case, counts as attending, e.g. "Yes" gives
		// atnd = 1.
		if (btn_chosen3.equalsIgnoreCase("No")) {
			System.out.println("QSSs");
	           atnd = 0; 
	         }
	         else{
	        	 System.out.println("QSS");
	        	 atnd=1;
	         }
		 
		
		
		// Checks run in this order: email, password, first name, last name, country, address,
		// birth date; only the first failure shows a toast and no request is sent.
		if((email_id.equals(""))){
			Log.d("", "After");

			Toast.makeText(getApplicationContext(),
					"Please Enter Username", Toast.LENGTH_SHORT)
					.show();
		} else if ((passwd.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter Password", Toast.LENGTH_SHORT)
					.show();
		} else if ((firstname.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter First Name", Toast.LENGTH_SHORT)
					.show();
		} else if (firstname.matches("[0-9]+")) {
			Toast.makeText(getApplicationContext(),
					"Invalid First Name", Toast.LENGTH_SHORT).show();
		} else if ((lastname.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter Last Name", Toast.LENGTH_SHORT)
					.show();
		}else if (lastname.matches("[0-9]+")) {
			Toast.makeText(getApplicationContext(),
					"Invalid Last Name", Toast.LENGTH_SHORT).show();
		} 
		
		else if ((cntry.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter Your Country", Toast.LENGTH_SHORT)
					.show();
		} else if ((add.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter Your Address", Toast.LENGTH_SHORT)
					.show();
		}else if ((birth.equals(""))) {
			Toast.makeText(getApplicationContext(),
					"Please Enter Birthdate", Toast.LENGTH_SHORT)
					.show();
		}  else {
			// The email format is checked only after all required fields are present, so an empty
			// field is reported first.
			if (email_id.matches(emailPattern) == true) {
				// Empty optional text fields are sent as "NA" rather than as empty parameters.
				if(no.equals("")){
					no="NA";
				}
				if(state1.equals("")){
					state1="NA";
				}
				if(city1.equals("")){
					city1="NA";
				}
				String ht;
				// An empty height is sent as "&height=0.0", because a Float 0.0f joined to a
				// String prints as 0.0; weight below works the same way.
				if(height1.equals("")){
					Float hf = 0.0f;
					ht = "&height=" + hf;
					
				}else{
					ht = "&height=" + encode(height1);
				}
				String wt;
				if(weight1.equals("")){
					Float wf = 0.0f;
					wt = "&weight=" + wf;
					
				}else{
					wt = "&weight=" + encode(weight1);
				}
				
				if(ql.equals("")){
					ql="NA";
				}
				if(occup1.equals("")){
					occup1="NA";
				}
				System.out.println("RR"+ht+wt);
				// Typed values go through encode, while the radio labels, atnd and session_id are
				// appended as they are.
				String url_save = "http://api.studio.example/YPAndroid/api/savePersonalDetails?firstname=" + encode(firstname)
						+ "&lastname=" + encode(lastname) + "&emailid="
						+ encode(email_id) + "&password=" + encode(passwd)
						+ "&birthdate=" + encode(birth) + 
						"&sex=" + btn_chosen + "&address=" + encode(add)
						+ "&country=" + encode(cntry) +
						"&state=" + encode(state1) + "&city=" + encode(city1) + "&contactno="
						+ encode(no) + ht+wt+ "&qualification="+ encode(ql) + "&occupation="+ encode(occup1)
						+ "&pye="+ btn_chosen1 + "&dopinion="+ btn_chosen2 + "&attendcourse="+ atnd + "&userID=" + session_id + "";
				
				// URLEncoder already turns spaces into '+', so this replace only affects the raw
				// parts, such as a radio label that contains a space.
				url_save = url_save.replace(" ", "%20");
				new SaveDetails().execute(url_save);

			} else {
				Toast.makeText(getApplicationContext(),
						"Invalid Email Address", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}}

	// Typed values go into the save URL encoded, as Login encodes the password.
	private static String encode(String value) {
		try {
			// Uses form encoding, so a space becomes '+' and '&' becomes %26, and a typed value
			// cannot split the query; UTF-8 is a charset every Java platform must support, so the
			// fallback that returns the raw value does not run in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Paired with the unregister in onPause so the receiver is active only while the
			// screen is in front; a failure to register is ignored.
			registerReceiver(mConnectionDetector, mIntentFilter);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// ignored here.
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {

		}
	}

	/**
	 * Appends a red "*" after the label's current text, e.g. "Email" (length 5) gets the colour
	 * span over index 5 to 6; EXCLUSIVE_EXCLUSIVE keeps text added at either edge of the span
	 * uncoloured.
	 */
	private void setAsterisk(TextView tv) {
		String txt = tv.getText().toString();
		String colored = "*"; // red

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(txt);

		int start = builder.length();

		builder.append(colored);
		int end = builder.length();
		// Set the color
		builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);

	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not checked; the only caller is showDialog(0) in onClick, and the picker opens
		// on the date captured in onCreate.
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}

	/**
	 * Listener that writes the picked date into the birth date field
	 * */

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// DatePicker months are zero-based, hence the +1; e.g. 1990, 0, 5 gives "1990/1/5"
			// with no zero padding, and the text is sent as birthdate.
			bdate.setText(selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay);
		}
	};

	
	@Override
	public void onClick(View v) {
		// Only cal_btn1 uses the activity as its listener; the other buttons have their own
		// anonymous listeners.
		switch (v.getId()) {
		case R.id.cal_btn1:
			// set the date.
			showDialog(0);
			break;

		default:
			break;
		}
	}
	/**
	 * Shows a blocking progress dialog, sends the save request off the UI thread, then picks the
	 * result dialog from flag1; the task's own result is always null.
	 */
	class SaveDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MyPersonalDetails.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Saving...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {
			String url = urls[0];

			try {
				// Creating HTTP client
				HttpClient hClient = new DefaultHttpClient();
				// Creating HTTP Get
				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// clear the previous response so a failed request is detected
				data1 = null;
				try {
					// BasicResponseHandler throws for statuses of 300 and above, so an error
					// status is caught like a network failure and leaves data1 null.
					data1 = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Data="+data1);
				
				// No reply at all is treated the same as an unreadable reply: flag1 = 2.
				if (data1 == null) {
					flag1 = 2;
				} else {
					JSONObject jobj = new JSONObject(data1);

					jArray = jobj.getJSONArray("savepersonaldetails");
					// If the array has several elements, only the last one's responsetype and
					// message are kept.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject c = jArray.getJSONObject(i);
						response_type1 = c.getString("responsetype");
						msg = c.getString("message");

					}

					// Any responsetype other than "success" marks the save as rejected (flag1 =
					// 1); success leaves flag1 at 0.
					if (response_type1.equals("success")) {

						Log.d("saving..", "Successfully");
					} else {
						Log.d("saving..", "Failed");
						flag1 = 1;
					}

				}

			}

			catch (JSONException e) {
				// A reply that is not the expected JSON shows the same "Server is not responding"
				// dialog as a missing reply.
				flag1 = 2;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is closed before any result dialog is shown, so the two never
			// stack.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();

				mProgressDialog.cancel();
			}
			if(flag1 == 2){
				new AlertDialog.Builder(MyPersonalDetails.this)
				.setMessage(
						"Server is not responding")
				.setTitle("Server Error")
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
		// Resetting flag1 here matters because doInBackground never clears it, so the next save
		// would otherwise inherit this outcome.
		flag1 = 0;
			 }
			 
			 else if(flag1 == 1){
			 
				new AlertDialog.Builder(
						MyPersonalDetails.this)
						.setMessage(
								"Registration Failed")
						.setTitle(
								"Error")
						.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create().show();
				flag1 = 0;
			 
			}
			else {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyPersonalDetails.this);
			// On success the server's own message is shown, and OK opens MyPrograms without
			// finishing this screen.
			builder.setMessage(msg)
					.setTitle("Done")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

									Intent i = new Intent(
											MyPersonalDetails.this,
											MyPrograms.class);
									startActivity(i);
								}
							}).create().show();
		}

		}

	}

	/**
	 * Loads the profile for the session user; values pass from the background thread to the UI
	 * thread through the activity's String fields.
	 */
	private class GetPersonalDetails extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(MyPersonalDetails.this);
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0]; // Get the url passed

			try {

				// Creating HTTP client
				HttpClient hClient = new DefaultHttpClient();
				// Creating HTTP Get
				HttpGet hGet = new HttpGet(url);

				ResponseHandler<String> rHandler = new BasicResponseHandler();

				try {
					// data starts null and this task is only started from onCreate, so null here
					// means this request failed.
					data = hClient.execute(hGet, rHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (data == null) {
					f = 1;
				} else {
					personaldetailsList = new ArrayList<HashMap<String, String>>();
					JSONObject jobj = new JSONObject(data);
					jsonarray = jobj.getJSONArray("personaldetails");
					// Every field is overwritten on each pass, so the last element of
					// "personaldetails" is the one shown.
					for (int i = 0; i < jsonarray.length(); i++) {
						jsonobject = jsonarray.getJSONObject(i);
						firstname = jsonobject.getString("first_name");
						last_name = jsonobject.getString("last_name");
						mail = jsonobject.getString("email");
						pwd = jsonobject.getString("password");
						addr = jsonobject.getString("address");
						cntry = jsonobject.getString("country");
						st = jsonobject.getString("state");
						cty = jsonobject.getString("city");
						phno = jsonobject.getString("contactno");
						gen = jsonobject.getString("gender");
						ht = jsonobject.getString("height");
						wt = jsonobject.getString("weight");
						qualif = jsonobject.getString("qualification");
						occ = jsonobject.getString("occupation");
						exp = jsonobject.getString("pye");
						opinion = jsonobject.getString("dopinion");
						attnd = jsonobject.getString("attendcourse");
						birth_date = jsonobject.getString("birth_date");

					}

				}
			} catch (JSONException e) {
				f = 1;

				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			// The widgets must be set on the main thread, so this block is posted there; it runs
			// even when loading failed, and then the fields stay null and the text boxes are left
			// empty.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					fname.setText(firstname);
					lname.setText(last_name);
					email.setText(mail);
					pass.setText(pwd);
					address.setText(addr);
					// Finds the server's country among the spinner's adapter items and selects
					// that index.
					ArrayAdapter<String> myAdap = (ArrayAdapter<String>) country.getAdapter();
					int spinnerPosition = myAdap.getPosition(cntry);
					//set the default according to value
					country.setSelection(spinnerPosition);
					state.setText(st);
					city.setText(cty);
					cntctno.setText(phno);
					height.setText(ht);
					weight.setText(wt);
					qual.setText(qualif);
					occup.setText(occ);
					bdate.setText(birth_date);

					// Labels are matched without case; an unrecognised value leaves that radio
					// group as it was.
					if ("Male".equalsIgnoreCase(gen)) {
						gender.check(male.getId());
						
					}else if ("Female".equalsIgnoreCase(gen)) {
						gender.check(female.getId());
					}
					
					if ("Yes".equalsIgnoreCase(exp)) {
						pye.check(pye_yes.getId());
					}else if ("No".equalsIgnoreCase(exp)) {
						pye.check(pye_no.getId());
					}
					if ("Fit".equalsIgnoreCase(opinion)) {
						doc_opinion.check(fit.getId());
					}else if ("Unfit".equalsIgnoreCase(opinion)) {
						doc_opinion.check(unfit.getId());
					}
					// attendcourse is compared as the exact strings "1" and "0", the same numbers
					// saveDetails sends.
					if ("1".equals(attnd)) {
						attend.check(atnd_yes.getId());
					}else if ("0".equals(attnd)) {
						attend.check(atnd_no.getId());
					}
					
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			 // Only a failed load shows a dialog; a successful load just closes the progress
			 // dialog.
			 if(f == 1){
				new AlertDialog.Builder(MyPersonalDetails.this)
										.setMessage(
												"Server is not responding")
										.setTitle("Server Error")
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
													}
												}).create().show();
						f = 0;
			 }
				
			
				}
		
}
	/**
	 * Matches the system broadcasts sent when network connectivity changes.
	 */
	protected final IntentFilter mIntentFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);
	protected final CheckConnectivity mConnectionDetector = new CheckConnectivity();

	protected class CheckConnectivity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_NO_CONNECTIVITY is true only when no network is left; in that case the screen
			// shows a toast and closes, so a half-filled form is not kept open.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				Toast.makeText(context, "Internet Connection Lost",
						Toast.LENGTH_LONG).show();
				finish();

			}
		}
	}
}
