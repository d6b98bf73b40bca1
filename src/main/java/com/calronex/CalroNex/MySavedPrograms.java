/*
 * Shows the signed-in user's saved programs as a list and starts the player for the row tapped. On
 * creation it reads the session id, asks the local Database for default and user program names
 * under that id, joins them into dlist with the defaults first, and hands that list to
 * ProgramsListAdapter. A settings button opens a popup menu that routes to other screens or logs
 * the user in or out. Row taps launch MyYogaPosesPlayer with the program name, and the static flag
 * bl decides whether a connection is demanded first.
 */
package com.calronex.CalroNex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySavedPrograms extends Activity {

	ListView list;
	/**
	 * Set to 1 once a program has been started while online; being static it keeps that value
	 * across later openings of this screen for as long as the app process lives, so the connection
	 * check is skipped from then on.
	 */
	static int bl=0;
	TextView header;
	Button back,settings;
	ArrayList<String> plist;
	ArrayAdapter<String> aa;
	List<String> li;
	Database db;
	ArrayList<String> dlist;
	
	JSONObject jsonobject;
	JSONArray jsonarray;
	ArrayList<String> asanaIDs;
	ArrayList<Integer> posescount;
	String data;
	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> alisttodo;
	int i;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	ArrayList<HashMap<String, String>> arraylist;
	ArrayList<HashMap<String, String>> defaultdetlist;
	static ArrayList<HashMap<String, String>> defaultlist;
	int f = 0;
	String url= "http://www.service-host.example/ypandroid/api/getasanastodo?userid=";
	String url2= "http://www.service-host.example/ypandroid/api/getdefaultprograms";
	String url3="http://www.service-host.example/YPAndroid/api/getprograms?programid=";
	SessionManagement session;
	HashMap<String, Integer> userDetails;
	int session_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_saved_programs_list);
        cd = new ConnectionDetector(getApplicationContext());

        list=(ListView) findViewById(R.id.splist);
        header = (TextView) findViewById(R.id.header_title);
        back = (Button) findViewById(R.id.back);
        settings = (Button) findViewById(R.id.settings);
        i=0;
        alisttodo = new ArrayList<HashMap<String,String>>();
        session = new SessionManagement(getApplicationContext());
        userDetails = session.getUserDetails();
        // Unboxes the Integer from the session map, so the session details must hold a
        // "session_id" entry or this line throws a NullPointerException.
        session_id = userDetails.get("session_id");
        Log.d("tag", "session id "+session_id);
        Typeface tf   = Typeface.createFromAsset(getAssets(),"Philosopher-Regular.ttf");
      	header.setText("My Saved Programs");
      	header.setTypeface(tf);
		

	db = new Database(getApplicationContext(), "Yoga", null, 1);
	plist = db.fetch_progname(session_id);
	// Defaults come first and the user's own names are appended, so list positions follow that
	// order; for example 2 defaults and 3 saved programs give rows 0 and 1 as defaults and rows 2
	// to 4 as saved ones.
	dlist = db.fetch_def_prog(session_id);
	dlist.addAll(plist);
	// Only these two name lists are needed from the database; later row taps read dlist, not the
	// database.
	db.close();
	
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
      	
        settings.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) 
			{
				@SuppressWarnings("deprecation")
				PopupMenu popup = new PopupMenu(MySavedPrograms.this, settings);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu, popup.getMenu());
				
				// The login or logout entry is added on every tap, so its label follows the
				// current session state; it has no id from the menu resource, so it reaches the
				// default branch of the switch below.
				if(!session.isLoggedIn()) 
				{
					popup.getMenu().add("Login");
				}
				else
					popup.getMenu().add("Logout"); 
				
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) 
					{
						// Items from the popup_menu resource are matched by id. Most targets are
						// started with CLEAR_TOP and NEW_TASK, so an existing instance in the task
						// is brought forward and the activities above it are removed; item5 is
						// started without flags, and item3 only opens YPPrograms when a connection
						// is present.
						switch (item.getItemId()) {
						case R.id.item2:
							Intent in2 = new Intent(MySavedPrograms.this,Relaxation.class);
							in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							in2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in2);
							break;
							
						case R.id.item3:
							 isInternetPresent = cd.isConnectingToInternet();
					         if(!isInternetPresent)
					         {
					         	Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
					         }
					         else{
					        Intent in3 = new Intent(MySavedPrograms.this,YPPrograms.class);
							in3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							in3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in3);}
							break;
						case R.id.item4:
							Intent in1 = new Intent(MySavedPrograms.this,CalroNexCoursesWebView.class);
							in1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							in1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in1);
							break;
						case R.id.item5:
							Intent in4 = new Intent(MySavedPrograms.this,AboutCalroNex.class);
							startActivity(in4);
					        break;
					    case R.id.item6:
					    	Intent in5 = new Intent(MySavedPrograms.this,Account.class);
							in5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							in5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in5);;
							break;
					    case R.id.item7:
					    	Intent in6 = new Intent(MySavedPrograms.this,Advantages.class);
							in6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							in6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in6);;
							break;
						default:
							// Reached by the Login or Logout entry. When logged out it opens
							// Login; when logged in and online it asks for confirmation, and only
							// YES clears the session and closes this screen.
							if(!session.isLoggedIn())
							{
								item.setTitle("logout");
								Intent in7 = new Intent(MySavedPrograms.this,Login.class);
								in7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(in7);
							}
							else
							{
								isInternetPresent = cd.isConnectingToInternet();
						         if(!isInternetPresent)
						         {
						         	Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
						         }
						         else
						         {
									AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MySavedPrograms.this);
									alertDialogBuilder.setTitle("Confirm");
									alertDialogBuilder.setMessage("Are you sure?");
									alertDialogBuilder.setPositiveButton("YES",
											new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													
													session.logoutUser();
													finish();
												}
												
											});
									alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												
												dialog.dismiss();
											}
										
									});
									AlertDialog alert=alertDialogBuilder.create();
									alert.show();	
						         }
								item.setTitle("Login");
							}
							
							break;
						}
						return true;
					}

				});

				popup.show();
	        }
	    });
        // posescount is never assigned in this class, so null is passed here; the adapter keeps
        // only the name list and ignores its third argument.
        list.setAdapter(new ProgramsListAdapter(this,dlist,posescount));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
					// Connectivity is read on every tap, but it only matters while bl is still 0.
					isInternetPresent = cd.isConnectingToInternet();
					// The first program run needs a connection so the audio clips get downloaded
					if(bl==0){
					if(!isInternetPresent)
					{
            new AlertDialog.Builder(MySavedPrograms.this)
            .setMessage("Please RUN the PROGRAM once connected to Internet, only then all the Asana Audio Clips will be downloaded.")
            .setTitle("No internet connection")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) { 
            		dialog.cancel();
            	}
             })
          	.create().show();
					}
					else
					{
						// bl is set before the player starts, so every later tap, even offline,
						// goes straight to the player.
						bl=1;
					// The row position indexes dlist directly, which lines up because the adapter
					// was built on this same list object.
					String pname = dlist.get(position);
		            Log.d("tag", "pname clicked " + pname);
					Intent in2 = new Intent(getApplicationContext(),MyYogaPosesPlayer.class);
					in2.putExtra("PNAME",pname);
					startActivity(in2);
				    
					}}
					
					else
					{
					String pname = dlist.get(position);
	             Log.d("tag", "pname clicked " + pname);
					Intent in2 = new Intent(getApplicationContext(),MyYogaPosesPlayer.class);
					in2.putExtra("PNAME",pname);
					startActivity(in2);
				}
			}	
		});
	}   

        /**
         * Returns 1 when dlist is null; otherwise it returns the size of plist, the user's own
         * programs, while logging the size of the merged dlist.
         */
        public int count()
        {
           
            int count;
            if(dlist==null)
            {
            	count=1;
                Log.d("tag", "dlist size "+0);
                
            }
            else
            {
                
                 count=plist.size();
                Log.d("tag", "dlist size "+dlist.size());	  
            }
            return count;
 
        }

        /**
         * Shows each program name as a row, reusing row views through a ViewHolder kept in each
         * view's tag.
         */
        public class ProgramsListAdapter extends BaseAdapter {
    	    private ArrayList<String> List;
    	    private LayoutInflater l_Inflater;
    	    /**
    	     * Row icons are chosen by position modulo the array length; with five icons, row 7
    	     * uses 7 % 5 = 2, the modifysavedprogram drawable.
    	     */
    	    private Integer[] imgid={
    	    		R.drawable.createnewprogram,
    	    		R.drawable.mysavedprogam,
    	    		R.drawable.modifysavedprogram,
    	    		R.drawable.modifymedicaldetails,
    	    		R.drawable.modifypersonaldetails
    	    };

    	    /**
    	     * Keeps a reference to the given list, not a copy, so later changes to dlist appear
    	     * once the list view refreshes; posescount is not stored.
    	     */
    	    public ProgramsListAdapter(Context context, ArrayList<String> dlist, ArrayList<Integer> posescount) {
    	        List =dlist ;
    	        l_Inflater = LayoutInflater.from(context);
    	    }

    	    @Override
    	    public int getCount() 
    	    {
    	    	return List.size();
    	   
    	    }

    	    @Override
    	    public Object getItem(int position)
    	    {
    	        return List.get(position);
    	    }

    	    @Override
    	    public long getItemId(int position) 
    	    {
    	        return position;
    	    }

    	    @Override
    	    public View getView(final int position, View convertView, ViewGroup parent) 
    	    {
    	       ViewHolder holder;
    	       
    	        // Child views are looked up only when a row is first inflated; recycled rows get
    	        // the same holder back from the tag, which avoids repeating findViewById on every
    	        // bind.
    	        if (convertView == null) 
    	        {
    	            convertView = l_Inflater.inflate(R.layout.saved_prog_list_row, null);
    	            holder = new ViewHolder();
    	            holder.txt_itemName = (TextView) convertView.findViewById(R.id.pname);
    	            holder.txt_item=(TextView) convertView.findViewById(R.id.no_poses);
    	            holder.itemImage = (ImageView) convertView.findViewById(R.id.icon);
    	            holder.del = (Button) convertView.findViewById(R.id.btnn1);
    	            convertView.setTag(holder);
    	        } 
    	        else 
    	        {
    	            holder = (ViewHolder) convertView.getTag();
    	        }
        	        
    	       // Hidden on every bind, including recycled rows, so no row ever shows this button.
    	       holder.del.setVisibility(View.INVISIBLE);
    	        
    	        holder.txt_itemName.setText(List.get(position));
    	        
    	        // Cycle through the row icons by the row's position
    	        holder.itemImage.setImageResource(imgid[position % imgid.length]);    
    			return convertView;
    	    }

    	    /**
    	     * Holds a row's child views; txt_item is looked up, but getView writes only the name
    	     * and the icon.
    	     */
    	    public class ViewHolder {
    	        TextView txt_itemName;
    	        TextView txt_item;
    	        ImageView itemImage;
    	        Button del;
    	    }
        }

	}
