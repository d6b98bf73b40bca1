/*
 * Lists the programs stored in the local "Yoga" database for the current session id and lets the
 * user open one for editing or delete it. The entries from fetch_def_prog come first, followed by
 * those from fetch_progname, in one combined list. The activity fields db, session_id, plist,
 * dlist and list are shared with the inner adapter, whose delete handler rewrites them and
 * installs a fresh adapter. A settings popup starts other screens, or logs in or out depending on
 * the session state.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifySavedPrograms extends Activity
{
	TextView header;
	Button back,settings;
	ListView list;
	ProgramsListAdapter adapter;
	TextView  txt_itemName;
	ArrayList<String> plist,dlist;
	Database db;
	int session_id;
	private ArrayList<Integer> posescount;
	ConnectionDetector cd;
	Boolean isInternetPresent ;
	/**
	 * Set to the tapped row index on each item click; being static, it holds one value for the
	 * whole class, not one per activity instance.
	 */
	static int pos;
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInternetPresent = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_saved_programs);
		cd = new ConnectionDetector(getApplicationContext());
		list=(ListView)findViewById(R.id.mplist);
		header=(TextView)findViewById(R.id.header_title);
		back=(Button)findViewById(R.id.back);
		settings=(Button)findViewById(R.id.settings);
		Typeface tf = Typeface.createFromAsset(getAssets(),
			     "Philosopher-Regular.ttf");
		header.setText("Modify Saved Programs");
		header.setTypeface(tf);
		this.registerForContextMenu(list);
		session=new SessionManagement(getApplicationContext());
		userDetails=session.getUserDetails();
		// The Integer from the map is auto-unboxed into an int, so a map without a "session_id"
		// key would throw NullPointerException here.
		session_id = userDetails.get("session_id");
		Log.d("tag","session id " + session_id);
		plist = new ArrayList<String>();
		dlist = new ArrayList<String>();
		// The database is opened only long enough to read both name lists and is closed before the
		// list is shown; the delete handler opens its own instance each time.
		db = new Database(getApplicationContext(), "Yoga", null, 1);
		plist = db.fetch_progname(session_id);
		dlist = db.fetch_def_prog(session_id);
		db.close();
		// The combined order fixes row positions: with 2 default entries and 3 saved ones, rows
		// 0–1 are defaults and rows 2–4 are saved programs.
		dlist.addAll(plist);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ModifySavedPrograms.this, settings);
		        //Inflating the Popup using xml file
		        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
		        // The Login or Logout entry is added in code, so it carries none of the ids
		        // item2–item7 and is handled by the default branch below.
		        if(!session.isLoggedIn()){
		        	popup.getMenu().add("Login");
		        }
		        else{
		        	popup.getMenu().add("Logout");
		        }
		        //registering popup with OnMenuItemClickListener
		        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		         public boolean onMenuItemClick(MenuItem item) {
		        	 switch(item.getItemId())
		 			{
		        	    case R.id.item2:
		        	    	Intent i3 = new Intent(ModifySavedPrograms.this,Relaxation.class);
		        			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			i3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(i3);
		        		break;
		        	    case R.id.item3:
		        	    	isInternetPresent = cd.isConnectingToInternet();
		        			if(!isInternetPresent)
		        			{
		        				Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
		        			}
		        			else
		        			{
		        				Intent i = new Intent(ModifySavedPrograms.this,YPPrograms.class);
		        				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        				startActivity(i);
		        			}
		        		    break;
		        	    case R.id.item4:
		        	    	Intent i2 = new Intent(ModifySavedPrograms.this,CalroNexCoursesWebView.class);
		        			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(i2);
		        		    break;
		        	    case R.id.item5:
		        			Intent i4 = new Intent(ModifySavedPrograms.this,AboutCalroNex.class);
		        			startActivity(i4);
		        		    break;
		        	    case R.id.item6:
		        			Intent i5 = new Intent(ModifySavedPrograms.this,Account.class);
				        	i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        	i5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(i5);
		        		    break;
		        	    case R.id.item7:
		        			Intent i7 = new Intent(ModifySavedPrograms.this,Advantages.class);
		        			i7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			i7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(i7);
		        		    break;
		        	    // When logged out, this starts Login and breaks before the title change at
		        	    // the end. When logged in, it needs a connection and then asks for
		        	    // confirmation. Only YES calls logoutUser and finishes this screen.
		        	    default:
		        	    	if(!session.isLoggedIn()){
			        	    	item.setTitle("logout");
			        	    	Intent i6 = new Intent(ModifySavedPrograms.this,Login.class);
			        	    	i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	    	i6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			startActivity(i6);
			        			break;
			            	}
			            	
			            	else { 
			            		isInternetPresent = cd.isConnectingToInternet();
			                    if(!isInternetPresent){
			                    	Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
			                    }
			                    
				            	else{
				        			AlertDialog.Builder builder = new AlertDialog.Builder(ModifySavedPrograms.this);
									builder.setTitle("Confirm")
									.setMessage("Are you sure?");
									
									builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) 
										{  
											
											session.logoutUser();
			        	 			 		finish();	
											
									 }  
									});  
									
									builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
									{  
			        	 			 public void onClick(DialogInterface dialog, int which) {  
							 	    	dialog.dismiss();  
									  
			        	 			 }  
									});          
									AlertDialog alert=builder.create();  
									alert.show();
				    	 			
			        	    	}
			            	}
			            	item.setTitle("Login");
		        	}
		 			// Returning true marks every click as handled, including ones that fall
		 			// through to the default branch.
		 			return true;
		  
		         }
		        });
		        popup.show();
			}
		});
		// The adapter keeps a reference to dlist itself, so its rows and the click handler below
		// read the same list object.
		adapter=new ProgramsListAdapter(ModifySavedPrograms.this, dlist,posescount);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// This reads the dlist field, which the delete handler replaces along with the
				// adapter, so the position always indexes the list currently on screen.
				String str=dlist.get(position);
		    	Intent i=new Intent(ModifySavedPrograms.this,ListOfModify.class);
				i.putExtra("name", str);
				i.putExtra("position",position);
				pos=position;
				startActivity(i);
								
			}
		});
	}
	/**
	 * An inner class, so getView and its delete listener can reach the activity's database,
	 * session id, name lists and ListView directly.
	 */
	public class ProgramsListAdapter extends BaseAdapter
	{
		private LayoutInflater l_Inflater;
		private ArrayList<String> List;
		

		public ProgramsListAdapter(Context applicationContext,
				ArrayList<String> dlist, ArrayList<Integer> posescount2) {
			this.List=dlist;
			l_Inflater = LayoutInflater.from(applicationContext);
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
			// Row ids are just positions, so they do not stay fixed to a program once the list is
			// rebuilt after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Uses the view-holder pattern: child views are looked up once when a row is inflated
			 // and stored as the row's tag for later reuse.
			 final ViewHolder holder;
			View v=convertView;
			if(v==null)
			{
				// Rows are inflated with a null parent, so the root's layout params come from the
				// ListView rather than from the row XML.
				v=l_Inflater.inflate(R.layout.saved_prog_list_row, null);
				holder = new ViewHolder();
		                holder.del = (Button) v.findViewById(R.id.btnn1);
		                holder.txt_item = (TextView) v.findViewById(R.id.no_poses);
		                holder.itemImage = (ImageView) v.findViewById(R.id.icon);
		                holder.arrow=(ImageView) v.findViewById(R.id.arrow);
		                v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
				
			}
			// name view of the row being bound, recycled or new
			txt_itemName=(TextView)v.findViewById(R.id.pname);
			final String mm=List.get(position);
			// A null name skips all binding, so a recycled row would keep the text, icon and
			// delete action of the program it showed before.
			if(mm!=null)
			{
				holder.arrow.setVisibility(View.INVISIBLE);
				txt_itemName.setText(List.get(position));
				// icons cycle through imgid by the row's position
                holder.itemImage.setImageResource(imgid[position % imgid.length]);
                // The listener is replaced on every bind so that a recycled button deletes the
                // program now in the row, captured in mm, and not the one it showed earlier.
                holder.del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						db=new Database(getApplicationContext(), "Yoga", null, 1);
						// A non-null IsDefaultProg result sends the name down the default-program
						// path, clearing its asanas and its default entry. Otherwise the program's
						// own table and its entry in the all-programs list are dropped.
						if(db.IsDefaultProg(session_id,mm)!=null)
						{
							db.delete_asanas_from_defprog(session_id,mm);
							db.delete_program_from_defaultprograms(session_id,mm);
						}
						else
						{
							db.delete_program_table(mm,session_id);
							db.delete_program_from_allprograms(mm,session_id);
						}
						// Both lists are read again in the same order as in onCreate, and a new
						// adapter is installed. The field dlist is replaced, so item clicks line
						// up with the rebuilt rows.
						plist=db.fetch_progname(session_id);
						dlist=db.fetch_def_prog(session_id);
						db.close();
						
		    			dlist.addAll(plist);
		    			list.setAdapter(new ProgramsListAdapter(getApplicationContext(), dlist,posescount));
						

					}
				});
				
				
			}
			return v;
		}
		  
		  public class ViewHolder {
		        Button del;
		        TextView txt_item;
		        ImageView itemImage,arrow;
		}
		  
		/**
		 * Five icons are cycled by position, so for example row 7 shows imgid[7 % 5], which is
		 * imgid[2].
		 */
		private Integer[] imgid={
				R.drawable.createnewprogram,
				R.drawable.mysavedprogam,
				R.drawable.modifysavedprogram,
				R.drawable.modifymedicaldetails,
				R.drawable.modifypersonaldetails,
				};
	}
}
