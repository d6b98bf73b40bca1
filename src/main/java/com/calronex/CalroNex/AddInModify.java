/*
 * Filters the user's to-do poses against the poses already in the chosen program, and keeps the
 * user's choices in two arrays, checked and rptn, that run parallel to alist. PoseAdapter writes
 * into those arrays from each row's checkbox and spinner. Done then reads them back to insert
 * rows. The database is opened and closed once while building the list and again for the inserts.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Activity that lists the user's to-do poses not yet in the program named by the "table_name"
 * extra, each with a checkbox and a repetition spinner. Done adds the checked poses to the
 * program's "modify" copy (default programs) or to its own table, and reopens ListOfModify.
 */
public class AddInModify extends Activity {
	Database db;
	ListView list;
	Button cancel,done;
	TextView header;
	String pname,defaultProg;
	ArrayList<HashMap<String, String>> alist;
	String[] repetition;
	boolean[] checked;
	int[] rptn;
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	int session_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_in_modify);
		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		session_id = userDetails.get("session_id");
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		header = (TextView)findViewById(R.id.header_title);
		header.setText("Add Poses");
		header.setTypeface(tf);
		list = (ListView)findViewById(R.id.savedpinnedListView);
		cancel = (Button)findViewById(R.id.cancel);
		done = (Button)findViewById(R.id.done);
		pname = getIntent().getExtras().getString("table_name");
		repetition = getResources().getStringArray(R.array.repetition);

		// poses already in the program are left out of the list
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// A non-null result marks a default program, whose editable rows live under
		// pname+"modify". Other programs use a table named pname followed by the session id, e.g.
		// "Morning" with session 7 gives "Morning7".
		defaultProg = db.IsDefaultProg(session_id, pname);
		ArrayList<HashMap<String, String>> inprog;
		if (defaultProg != null)
			inprog = db.fetch_def_poses(session_id, pname+"modify");
		else
			inprog = db.fetch_poses(pname+session_id);
		ArrayList<String> ids = new ArrayList<String>();
		// Program rows carry the pose id as A_ID, while to-do rows carry it as id; the two are
		// matched as strings.
		for (HashMap<String, String> m : inprog)
			ids.add(m.get("A_ID"));
		alist = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> m : db.fetch_programs(session_id))
			if (!ids.contains(m.get("id")))
				alist.add(m);
		db.close();
		// Both arrays follow alist by index and start all unchecked.
		checked = new boolean[alist.size()];
		rptn = new int[alist.size()];
		for (int i = 0; i < alist.size(); i++)
			rptn[i] = Math.max(0, Arrays.asList(repetition).indexOf(alist.get(i).get("repetition")));
		list.setAdapter(new PoseAdapter());

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int n = 0;
				// A new handle is opened because the one from onCreate was closed after building
				// the list.
				db = new Database(getApplicationContext(), "Yoga", null, 1);
				for (int i = 0; i < alist.size(); i++) {
					if (!checked[i])
						continue;
					HashMap<String, String> m = alist.get(i);
					if (defaultProg != null)
						db.insert_default_details(session_id, pname+"modify", m.get("id"), m.get("aname"), repetition[rptn[i]]);
					else
						db.insert_prog_details(pname+session_id, m.get("id"), m.get("aname"), repetition[rptn[i]], m.get("alevel"));
					n++;
				}
				db.close();
				// When nothing was checked the database was not touched, and the screen stays open
				// so the user can pick a pose.
				if (n == 0) {
					Toast.makeText(getApplicationContext(), "Please select at least one pose", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(AddInModify.this, ListOfModify.class);
				i.putExtra("name", pname);
				// CLEAR_TOP reuses an existing ListOfModify, which is started again with the same
				// program name.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * One row per pose: a checkbox with its name and a repetition spinner. The choices are kept in
	 * checked and rptn by position.
	 */
	public class PoseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alist.size();
		}

		@Override
		public Object getItem(int position) {
			return alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is built on every call and convertView is ignored, so each listener's
			// captured position always matches its row.
			LinearLayout row = new LinearLayout(AddInModify.this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			CheckBox box = new CheckBox(AddInModify.this);
			box.setText(alist.get(position).get("aname"));
			box.setChecked(checked[position]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					checked[position] = isChecked;
				}
			});
			Spinner spinner = new Spinner(AddInModify.this);
			spinner.setAdapter(new ArrayAdapter<String>(AddInModify.this,
					android.R.layout.simple_spinner_dropdown_item, repetition));
			spinner.setSelection(rptn[position]);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
					rptn[position] = pos;
				}

				@Override
				public void onNothingSelected(AdapterView<?> p) {
				}
			});
			row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(spinner);
			return row;
		}
	}
}
