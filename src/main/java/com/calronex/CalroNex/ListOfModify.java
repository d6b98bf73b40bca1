/*
 * Shows the poses of one saved program, named by the "name" extra, as a list with a delete button
 * on each row, plus buttons to add a pose, go back and, for default programs only, reset. Every
 * step first asks Database.IsDefaultProg whether the name is a default program. A non-null answer
 * means the data lives in the table named program name plus "modify". Otherwise it lives in the
 * table named program name plus the session id. Each database action opens its own Database and
 * closes it afterwards, and after any change the list is redrawn by installing a fresh
 * ProgListAdapter.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfModify extends Activity {
	Database db;
	ListView list;
	int f=0;
	Button back,add,reset;
	TextView header;
	String pname,progName,progRepeat;
	String url2="http://www.studio-host.example/ypandroid/api/getdefaultprograms";
	String url3 = "http://www.studio-host.example/YPAndroid/api/getprograms?programid=";
	ArrayList<HashMap<String, String>> plist,mlist;
	ArrayList<HashMap<String, String>> dlist,defaultdetlist;
	ArrayList<String> dplist;
	int index;
	ProgressDialog mProgressDialog;
	String data;
	JSONArray jsonarray;
	JSONObject jsonobject;
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	int session_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_of_modify);
		session = new SessionManagement(getApplicationContext());
		userDetails = session.getUserDetails();
		// The value is unboxed into an int, so the map must hold a "session_id" entry or this line
		// throws NullPointerException.
		session_id = userDetails.get("session_id");
		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"Philosopher-Regular.ttf");
		list = (ListView)findViewById(R.id.listView_modify);
		back=(Button)findViewById(R.id.back);
		Intent i = getIntent();
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply "name".
		pname = (String) i.getExtras().get("name");
        plist = new ArrayList<HashMap<String, String>>();
        dlist = new ArrayList<HashMap<String, String>>();
        db = new Database(getApplicationContext(), "Yoga", null, 1);
        // Default programs are edited through the "modify" copy, user programs through the per-session table
        if (db.IsDefaultProg(session_id, pname) != null)
        {
        	// For a program "Morning" the edited copy is read from the table "Morningmodify".
        	String pname1=pname+"modify";
    		plist=db.fetch_def_poses(session_id, pname1);  
        }
        else{
    		// For the same program in session 7 the table is "Morning7".
    		String pname1=pname+session_id;
    		plist=db.fetch_poses(pname1);  
    		
    	} 
        // The connection is closed before the listeners are wired, because each listener opens its
        // own Database when clicked.
        db.close();
        back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings back an existing ModifySavedPrograms instance and drops this
				// activity from the stack above it.
				Intent j = new Intent(getApplicationContext(),ModifySavedPrograms.class);
				j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(j);
			}
		});
        // The adapter keeps a reference to plist rather than a copy, so clearing the list in the
        // adapter also empties plist.
        list.setAdapter(new ProgListAdapter(getApplicationContext(), plist));
        db = new Database(getApplicationContext(), "Yoga", null, 1);
		// The same default-program query is repeated here only to decide whether the reset button
		// is shown.
		String defaultProg = db.IsDefaultProg(session_id, pname);
	    db.close();
		if (defaultProg!=null)
		{
		reset = (Button)findViewById(R.id.reset);
		reset.setVisibility(View.VISIBLE);
		reset.setTextColor(Color.WHITE);
		reset.setHeight(30);
		reset.setWidth(30);
		reset.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					db = new Database(getApplicationContext(), "Yoga", null, 1);
					mlist=new ArrayList<HashMap<String, String>>();
					String pname1=pname+"modify";
					// Reset displays the poses read from the base table, not the "modify" table,
					// and calls copy_def_table with the base name and the "modify" name.
					mlist=db.fetch_def_poses(session_id,pname);
					db.copy_def_table(session_id,pname,pname1);
					db.close();
					list.setAdapter(new ProgListAdapter(getApplicationContext(), mlist));
				}
			});
		}
		add=(Button)findViewById(R.id.btn);
		add.setText("+");
		add.setOnClickListener(new OnClickListener() {          
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ListOfModify.this,AddInModify.class);
				// AddInModify receives the bare program name, without any table suffix.
				i.putExtra("table_name",pname);
				startActivity(i);
			}
			
			
		});
		
		header = (TextView)findViewById(R.id.header_title);
		header.setText("Modify Saved Programs");
		header.setTypeface(tf);
	}
	
	/**
	 * Binds each map's A_NAME and A_RPTN values to a row and gives the row a delete button keyed
	 * by its A_ID value.
	 */
	public class ProgListAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
		private ArrayList<HashMap<String, String>> pList = new ArrayList<HashMap<String, String>>();
		private LayoutInflater l_Inflater;

		public ProgListAdapter(Context context,
				ArrayList<HashMap<String, String>> plist) {
			List = plist;
			l_Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, so ids are not stable across deletions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new row view is inflated only when none is recycled, and its child views are
			// cached in a ViewHolder tag so later binds skip findViewById.
			if (v == null) {
				v = l_Inflater.inflate(R.layout.poses_saved, null);

				holder = new ViewHolder();

				holder.t1 = (TextView) v.findViewById(R.id.textView1);
				holder.t2 = (TextView) v.findViewById(R.id.textView2);
				holder.del1 = (Button) v.findViewById(R.id.delete_button);
				
				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();
			}
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = List.get(position);
			 final String id;
			if (resultp != null) {
				// These are activity fields, so after a redraw they hold the values of whichever
				// row was bound last.
				progName = resultp.get("A_NAME");
				progRepeat = resultp.get("A_RPTN");
				// The id is captured as final for the listener; a recycled button gets a new
				// listener on each bind, so it always deletes the row it currently shows.
				id =  resultp.get("A_ID");
				holder.t1.setText(progName);
				holder.t2.setText(progRepeat);
				holder.del1.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						db = new Database(getApplicationContext(), "Yoga", null, 1);
						pList.clear();
						// The delete uses the same default-versus-session table rule as onCreate.
						if (db.IsDefaultProg(session_id, pname) != null)
				        {
				        	String pname1=pname+"modify";
				        	db.delete_def_program(session_id,pname1,id);
				        }
				        else{
				    		String pname1=pname+session_id;
				    		db.delete_program(pname1,id);
				    			
				    	} 
						
					    if (db.IsDefaultProg(session_id, pname) != null)
					    {
					    	// Clearing empties the list object this adapter currently holds, which
					    	// for the first adapter is the activity's plist.
					    	List.clear();
				        	String pname1=pname+"modify";
				        	List = db.fetch_def_poses(session_id, pname1);
				        	System.out.println("XX"+List+session_id);
				        }
				        else
				        {
				        	List.clear();
				        	String pname1=pname+session_id;
				    		List=db.fetch_poses(pname1);
				    		System.out.println("XXX"+List+session_id);
				        }
						db.close();
						// A new adapter replaces this one instead of calling notifyDataSetChanged,
						// so the old instance is discarded along with its reassigned List.
						list.setAdapter(new ProgListAdapter(getApplicationContext(), List));
						
					}
				});
			
			}
			return v;
			
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		public class ViewHolder {
			TextView t1,t2;
			Button del1;
		}
	}
}
