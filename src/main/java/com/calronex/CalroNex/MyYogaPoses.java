/*
 * Builds one flat row list from the database: to-do poses grouped under Beginner, Intermediate and
 * Advanced headers, then not-to-do poses marked with "NOT". The images, checked and rptn lists all
 * follow rows by index. PosesAdapter draws the rows and writes checkbox and spinner changes back
 * into checked and rptn. createProgram then saves the checked to-do poses with their repetitions
 * as a new program table.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//MY YOGA POSES: THE USER'S POSES BY LEVEL, THE CHECKED ONES BECOME A NEW PROGRAM
public class MyYogaPoses extends Activity {

	ListView list;
	TextView header;
	Button back, create, update;
	CheckBox checkall;
	Database db;
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	int session_id;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Level codes and their header titles are paired by index.
	 */
	String[] levels = { "B", "I", "A" };
	String[] titles = { "Beginner", "Intermediate", "Advanced" };
	String[] repetition;
	// one entry per list row: a header row holds only "HEADER", a not-to-do row has "NOT"
	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	/**
	 * Runs parallel to rows; header rows hold null, and so do poses without a stored image.
	 */
	ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * Sized once the rows are built, indexed like rows.
	 */
	boolean[] checked;
	String[] rptn;
	PosesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_yoga_poses);

		list = (ListView) findViewById(R.id.pinnedListView);
		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		create = (Button) findViewById(R.id.create_new_program);
		update = (Button) findViewById(R.id.btn);
		checkall = (CheckBox) findViewById(R.id.checkall);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("My Yoga Poses");
		header.setTypeface(tf);
		cd = new ConnectionDetector(getApplicationContext());
		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		session_id = userDetails.get("session_id");
		repetition = getResources().getStringArray(R.array.repetition);

		/*
		 * RETRIEVING THE POSES FROM DATABASE
		 */
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// Copied so the loops below read a list of their own.
		ArrayList<HashMap<String, String>> todolist = new ArrayList<HashMap<String, String>>(db.fetch_programs(session_id));
		// Levels form the outer loop, so rows come out grouped B, then I, then A, whatever order
		// the database returns. A level with no poses gets no header. A to-do pose whose alevel is
		// none of the three is never listed.
		for (int l = 0; l < levels.length; l++) {
			boolean first = true;
			for (HashMap<String, String> pose : todolist) {
				if (!levels[l].equals(pose.get("alevel")))
					continue;
				if (first) {
					addHeader(titles[l]);
					first = false;
				}
				rows.add(pose);
				images.add(toBitmap(db.todo_get_img(pose.get("id"))));
			}
		}
		// Not-to-do poses follow all to-do groups under one header, which is added only when there
		// is at least one such pose.
		ArrayList<HashMap<String, String>> notlist = db.fetch_Not_programs(session_id);
		if (!notlist.isEmpty())
			addHeader("Not suitable for you");
		for (HashMap<String, String> pose : notlist) {
			// The NOT marker goes on a copy, not on the map the database returned.
			HashMap<String, String> map = new HashMap<String, String>(pose);
			map.put("NOT", "1");
			rows.add(map);
			images.add(toBitmap(db.nottodo_get_img(pose.get("id"))));
		}
		db.close();

		checked = new boolean[rows.size()];
		rptn = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String r = rows.get(i).get("repetition");
			// Any stored repetition that is not one of the choices falls back to the first choice,
			// so every rptn entry is a valid choice.
			rptn[i] = Arrays.asList(repetition).contains(r) ? r : repetition[0];
		}
		adapter = new PosesAdapter(this);
		list.setAdapter(adapter);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		checkall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only to-do rows are ever set; unchecking the box clears every row.
				for (int i = 0; i < rows.size(); i++)
					checked[i] = isToDo(i) && checkall.isChecked();
				adapter.notifyDataSetChanged();
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked only when the button is pressed.
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(MyYogaPoses.this, YogaPosesUpdate.class));
				}
			}
		});

		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View prompt = LayoutInflater.from(MyYogaPoses.this).inflate(R.layout.create_new_program, null);
				final EditText progname = (EditText) prompt.findViewById(R.id.progname);
				new AlertDialog.Builder(MyYogaPoses.this)
						.setTitle("Create New Program")
						.setView(prompt)
						.setPositiveButton("Create", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The name is trimmed, so a name of only spaces counts as empty.
								createProgram(progname.getText().toString().trim());
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
		});
	}

	private void addHeader(String title) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("HEADER", title);
		rows.add(map);
		images.add(null);
	}

	private Bitmap toBitmap(byte[] b) {
		return b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	private boolean isToDo(int position) {
		HashMap<String, String> row = rows.get(position);
		return !row.containsKey("HEADER") && !row.containsKey("NOT");
	}

	/* Stores the checked poses with their repetitions under the new name, then shows the saved programs */
	private void createProgram(String name) {
		// True when at least one row is checked.
		boolean any = false;
		for (boolean c : checked)
			any = any || c;
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		// Checks run in order: empty name, then a name used by a saved or a default program, then
		// no pose checked; only the first failure is shown.
		if (name.length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter a program name", Toast.LENGTH_SHORT).show();
		} else if (db.is_prog_exist(name, session_id) || db.is_prog_exist_def(name, session_id)) {
			Toast.makeText(getApplicationContext(), "A program with this name already exists", Toast.LENGTH_SHORT).show();
		} else if (!any) {
			Toast.makeText(getApplicationContext(), "Please select at least one yoga pose", Toast.LENGTH_SHORT).show();
		} else {
			// The table name is the program name followed by the session id, e.g. "Evening" with
			// session 3 gives "Evening3"; the bare name is also stored with the session id.
			db.create_prog_table(name + session_id);
			db.insert_prog_name(name, session_id);
			// Only to-do rows can be true here, because header and NOT rows have no visible
			// checkbox and check-all skips them.
			for (int i = 0; i < rows.size(); i++) {
				if (checked[i]) {
					HashMap<String, String> pose = rows.get(i);
					db.insert_prog_details(name + session_id, pose.get("id"), pose.get("aname"), rptn[i], pose.get("alevel"));
				}
			}
			db.close();
			Intent i = new Intent(MyYogaPoses.this, MySavedPrograms.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP reuses an existing MySavedPrograms on the back stack; NEW_TASK is added as
			// well.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return;
		}
		// Closes the handle opened above on every failing branch; the success branch closed it
		// before leaving.
		db.close();
	}

	public class PosesAdapter extends BaseAdapter {
		private LayoutInflater l_Inflater;
		private ArrayAdapter<String> rptnAdapter;

		public PosesAdapter(Context context) {
			l_Inflater = LayoutInflater.from(context);
			// One spinner adapter serves every pose row, since all rows offer the same repetition
			// choices.
			rptnAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, repetition);
			rptnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Headers and pose rows use different layouts; two view types keep a header view from
			// being recycled into a pose row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position).containsKey("HEADER") ? 0 : 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers and not-to-do rows cannot be selected; only to-do rows can.
			return isToDo(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> row = rows.get(position);
			if (row.containsKey("HEADER")) {
				if (convertView == null)
					convertView = l_Inflater.inflate(R.layout.pinned_header_item, parent, false);
				((TextView) convertView.findViewById(R.id.textItem)).setText(row.get("HEADER"));
				return convertView;
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = l_Inflater.inflate(R.layout.my_yoga_poses_list, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.my_yoga_poses_imageView1);
				holder.name = (TextView) convertView.findViewById(R.id.my_yoga_poses_textView1);
				holder.note = (TextView) convertView.findViewById(R.id.my_yoga_poses_textView2);
				holder.spinner = (Spinner) convertView.findViewById(R.id.my_yoga_poses_spinner1);
				holder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.spinner.setAdapter(rptnAdapter);
				holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Recycled views serve different rows, so the row index is read from the
						// tag at event time instead of being captured.
						rptn[(Integer) parent.getTag()] = repetition[pos];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				holder.check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checked[(Integer) v.getTag()] = ((CheckBox) v).isChecked();
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(row.get("aname"));
			if (images.get(position) != null)
				holder.image.setImageBitmap(images.get(position));
			else
				holder.image.setImageResource(R.drawable.default_img);
			boolean todo = !row.containsKey("NOT");
			holder.note.setVisibility(todo ? View.GONE : View.VISIBLE);
			holder.check.setVisibility(todo ? View.VISIBLE : View.GONE);
			holder.spinner.setVisibility(todo ? View.VISIBLE : View.GONE);
			// Tags are updated before setChecked and setSelection, so any listener calls during
			// binding write to the current row.
			holder.check.setTag(position);
			holder.check.setChecked(checked[position]);
			holder.spinner.setTag(position);
			// rptn always holds one of the choices, so indexOf never returns -1 here.
			holder.spinner.setSelection(Arrays.asList(repetition).indexOf(rptn[position]));
			return convertView;
		}

		public class ViewHolder {
			ImageView image;
			TextView name, note;
			Spinner spinner;
			CheckBox check;
		}
	}
}
