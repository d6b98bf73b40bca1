/*
 * Stores a yoga app's local data in SQLite, mostly keyed by a numeric session id: disclaimer
 * status, user programs (each kept in its own table), default programs (listed in default_prog,
 * with details in shared per-program tables that carry a user_id column), to-do and not-to-do pose
 * lists with JPEG image blobs, relaxation items with their downloads, and saved poses with their
 * steps and downloaded file paths. The constructor opens the writable database at once, and every
 * method works through that one shared db handle. The sync methods compare incoming lists with
 * stored rows, write the differences and append what changed to the static lists, which nothing in
 * this class clears, so entries build up across calls. Many fetch methods clear and refill an
 * instance-level list and return that same object, so a later call changes the contents of a list
 * a caller still holds.
 */
package com.calronex.CalroNex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper 
{
   /**
    * Database name string exposed as a constant; the constructor takes its name from its own
    * argument instead.
    */
   public static final String databasename="Yoga";
   
   /**
    * Names of programs that lost at least one pose during get_Updated_Prog or
    * insert_def_prog_details.
    */
   static ArrayList<String> updated_prog = new ArrayList<String>(); 
   /**
    * Pose names deleted from program tables by those same two sync methods, in deletion order.
    */
   static ArrayList<String> removed_poses = new ArrayList<String>(); 
   /**
    * Maps with keys AID and ANAME for to-do poses that insert_asana_todo saw for the first time,
    * or that insert_def_prog_details added or reported.
    */
   static  ArrayList<HashMap<String, String>> newPoses= new ArrayList<HashMap<String,String>>();   
   /**
    * Maps with keys AID, ANAME and ASANA_LEVEL for not-to-do poses that insert_asana_not_todo saw
    * for the first time.
    */
   static  ArrayList<HashMap<String, String>> newPosesNot= new ArrayList<HashMap<String,String>>();   
   
   /**
    * One single-entry map per matched relaxation id, mapping it to insert_relaxation's change code
    * (1 image, 2 audio, 3 none, 4 both).
    */
   static  ArrayList<HashMap<String, Integer>> newverlist= new ArrayList<HashMap<String,Integer>>();   
   /**
    * Same change-code record as newverlist, filled by put_ypdetails for saved poses.
    */
   static  ArrayList<HashMap<String, Integer>> newypverlist= new ArrayList<HashMap<String,Integer>>();   
   /**
    * Maps each step number to put_stepdetails' change code (1 step image, 2 thumbnail, 3 none, 4
    * both); step numbers from different poses share this list.
    */
   static  ArrayList<HashMap<String, Integer>> newypstepverlist= new ArrayList<HashMap<String,Integer>>();   
   
   
   
   /**
    * Result buffers kept on the instance; fetch methods fill one of these and return the field
    * itself rather than a new list.
    */
   ArrayList<HashMap<String, String>> asanaids =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> not_poses =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> todo_poses =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> saved_poses =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> poses =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> def_poses =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> list_item =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> relaxation_list =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> saved_progs =new ArrayList<HashMap<String, String>>();
   ArrayList<HashMap<String, String>> saved_steps =new ArrayList<HashMap<String, String>>();
   ArrayList<String> saved_steps1 =new ArrayList<String>();
   ArrayList<String> saved_steps2 =new ArrayList<String>();
   private SQLiteDatabase db;
   Context context;
   ArrayList<String> item_info=new ArrayList<String>();
   ArrayList<String> def_info=new ArrayList<String>();
   /**
    * Number of programs found by the most recent fetch_progname call, for whichever session it
    * queried.
    */
   public static int count;
   Bitmap bitstep,bitstep1;
   /**
    * Set by put_ypdetails: 1 after a call whose aI already had a row in my_saved_asanas, otherwise
    * 0.
    */
   int flag;
   
public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
{
	super(context, name, factory, version);
	this.context=context;
	  // getWritableDatabase runs onCreate on first use, so all the fixed tables exist before any
	  // other method touches db.
	  db=getWritableDatabase();
}

@Override
public void onCreate(SQLiteDatabase db)
{
	   	// None of these tables declares a key or unique constraint, so duplicate rows are
	   	// possible; the insert methods that care look for existing ids themselves. Per-program
	   	// tables are not created here but at runtime by create_prog_table and
	   	// create_def_prog_details.
	   	db.execSQL("create table disclaimer(user_id VARCHAR,status INTEGER)");
	   	db.execSQL("create table advantages(advantage VARCHAR)");
	   	db.execSQL("create table selection(Name INTEGER)");
	   	db.execSQL("create table allprograms(pname VARCHAR,user_id INTEGER)");
	    db.execSQL("create table default_prog(p_id VARCHAR,pname VARCHAR,user_id INTEGER)");
	    db.execSQL("create table relaxation(id VARCHAR,aname VARCHAR,duration VARCHAR,imageurl VARCHAR,imgversion VARCHAR,audiourl VARCHAR,audioversion VARCHAR)");
	    db.execSQL("create table relaxation_download(id VARCHAR,d_id LONG,image BLOB,audiopath VARCHAR)");
	    db.execSQL("create table asana_todo(id VARCHAR,aname VARCHAR,user_id INTEGER,alevel VARCHAR,repetition VARCHAR,image BLOB)");
	    db.execSQL("create table asana_not_todo(id VARCHAR,aname VARCHAR,user_id INTEGER,alevel VARCHAR,image BLOB)");
	    db.execSQL("create table my_saved_asanas(aI VARCHAR,an VARCHAR,dur VARCHAR,imgurl VARCHAR,audurl VARCHAR,imver VARCHAR,audver VARCHAR)");
	    db.execSQL("create table my_saved_steps(aI VARCHAR,stpno VARCHAR,stpdesc VARCHAR,stepimgver VARCHAR,imgthmbver VARCHAR,step_img_url VARCHAR,thmb_img_url VARCHAR)");
	  
	    db.execSQL("create table downloaded_asanas(aI VARCHAR,enqueue LONG,filename VARCHAR,mainImg BLOB)");
	    db.execSQL("create table downloaded_step_asana_img(aI VARCHAR,stpno VARCHAR,thumb_img VARCHAR,step_img VARCHAR)");
	   
	  
}
 
/**
 * Empty, so raising the version number passed to the constructor leaves an existing database's
 * tables unchanged.
 */
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
{
}

public void insert(int value)
{
	ContentValues values = new ContentValues();
	values.put("Name", value);
	db.insert("selection", null, values);
}

/**
 * Returns an open cursor over every row of selection; the caller owns it and must close it.
 */
public Cursor fetch(int value)
{
	Cursor cr=db.rawQuery("select * from selection",null);
	
	return cr;
}

/**
 * Wraps a name in double quotes and doubles any quote inside it, so a program name of any text
 * becomes one SQL identifier: my "fav" turns into "my ""fav""". A null name becomes the identifier
 * "null".
 */
private static String quoteIdentifier(String name)
{
	return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
}

public void create_prog_table(String pname)
{
	// User program tables have no user_id column. delete_program_table and get_Updated_Prog
	// address them as the program name followed by the session id, so the name given here must
	// already have that form for them to find it.
	db.execSQL("create table "+quoteIdentifier(pname)+"(id VARCHAR,aname VARCHAR,repeatation VARCHAR,level VARCHAR,imageurl VARCHAR)");
	Log.d("tag","success");
}

public void insert_prog_details(String pname,String aid,String aname,String rptn,String level)
{
	// imageurl is left NULL. Each value goes through String.valueOf, so a null argument is stored
	// as the four-character text null, not as SQL NULL.
	db.execSQL("insert into "+quoteIdentifier(pname)+"(id,aname,repeatation,level) values(?,?,?,?)", new Object[]{String.valueOf(aid),String.valueOf(aname),String.valueOf(rptn),String.valueOf(level)});
}
public String fetch_def_rptn_count(int session_id,String next_pname,String id)
{
	String no1 = null;
	// The session id sits in quotes, yet it still matches the INTEGER user_id column, because
	// SQLite applies the column's numeric affinity to the text literal. The loop keeps overwriting
	// no1, so the last matching row wins; null means no match.
	Cursor c1=db.rawQuery("select repeatation from "+quoteIdentifier(next_pname)+" where id=? AND user_id='"+session_id+"' ",new String[]{String.valueOf(id)});
	if(c1!=null && c1.moveToFirst()) 
	{  
		do
		{   
			no1 = c1.getString(c1.getColumnIndex("repeatation"));
		

	    }while(c1.moveToNext());  
	}
	return no1;
	
}
public String fetch_rptn_count(String pname,String aid)
{
	String no1 = null;
	// Reads a user program table, which has no user_id column; the last matching row's repetition
	// is returned, or null when none match.
	Cursor c1=db.rawQuery("select repeatation from "+quoteIdentifier(pname)+" where id=? ",new String[]{String.valueOf(aid)});
	if(c1!=null && c1.moveToFirst()) 
	{  
		do
		{   
			no1 = c1.getString(c1.getColumnIndex("repeatation"));
		}while(c1.moveToNext());  
	}
	c1.close();
	return no1;
	
}
public byte[] todo_get_img(String aid)
{
	byte[] b = null;
	String sql = "select image from asana_todo where id=? ";
	// Matches the id in every user's to-do rows and returns the first row's JPEG blob, or null if
	// no row matches.
	Cursor data = db.rawQuery(sql, new String[]{String.valueOf(aid)});
	if(data.moveToFirst())
	{
		b = data.getBlob(data.getColumnIndex("image"));
		 System.gc();
		System.out.println("TODOIMG"+b);
		
	}
	return b;
}
public byte[] nottodo_get_img(String aid)
{
	byte[] b = null;
	String sql = "select image from asana_not_todo where id=? ";
	Cursor data = db.rawQuery(sql, new String[]{String.valueOf(aid)});
	if(data.moveToFirst())
	{
		b = data.getBlob(data.getColumnIndex("image"));
		System.out.println("NOTTODOIMG"+b);
		
	}
	return b;
}

public void insert_prog_name(String pname,int id)
{
	// No duplicate check here; is_prog_exist is the way to test for an existing name first.
	ContentValues values = new ContentValues();
	values.put("pname", pname);
	values.put("user_id", id);
	db.insert("allprograms", null, values);
	
}
/**
 * Upserts one relaxation item by id. A stored row with the same id gets only its image or audio
 * fields updated, depending on which version strings differ, and a change code is recorded in
 * newverlist. aname and duration of an existing row are never updated. An unknown id is inserted
 * with all fields. imgver and audver must be non-null, since equals is called on them.
 */
public void insert_relaxation(String aid, String aname, String dur, String imgurl, String imgver, String audurl,String audver)
{
	int cv;
	int flag=0;
	// Scans the whole table rather than querying by id, because the comparison needs each row's
	// stored versions.
	Cursor c=db.rawQuery("select * from relaxation", null);
	int a=c.getCount();
	System.out.println("C"+a);
	if(c.moveToFirst())
	{
		do
		{
			// cv: 1 image changed, 2 audio changed, 3 nothing changed, 4 both changed
			cv=0;
			String id=c.getString(c.getColumnIndex("id"));
			String imgv=c.getString(c.getColumnIndex("imgversion"));
			String audv=c.getString(c.getColumnIndex("audioversion"));
			if(aid.equals(id))
			{
				flag=1;
				System.out.println("SS");
				
				// The four branches cover every combination of the two equals results, so cv is
				// never left at 0 for a matched id. Example: stored versions img 1, aud 1 and
				// incoming img 2, aud 1 take this branch, which updates imageurl and imgversion
				// and records {aid=1}.
				if(!imgver.equals(imgv) && audver.equals(audv))
					{
						cv=1;
						System.out.println("CV1");
						ContentValues values = new ContentValues();
						values.put("imgversion", imgver);
						values.put("imageurl", imgurl);
						db.update("relaxation", values, "id=?", new String[]{aid});
			        }
					else if(imgver.equals(imgv) && !audver.equals(audv))
					{
						cv=2;
						System.out.println("CV2");
						ContentValues values = new ContentValues();
						values.put("audioversion", audver);
						values.put("audiourl",audurl);
						db.update("relaxation", values, "id=?", new String[]{aid});
					}
					
					else if(imgver.equals(imgv) && audver.equals(audv))
					{
						cv=3;
						System.out.println("CV3");
					}
					else if(!imgver.equals(imgv) && !audver.equals(audv))
					{
						cv=4;
						System.out.println("CV4");
						ContentValues values = new ContentValues();
						values.put("imgversion", imgver);
						values.put("audioversion", audver);
						values.put("imageurl",imgurl);
						values.put("audiourl",audurl);
						int s=db.update("relaxation", values, "id=?", new String[]{aid});
						System.out.println("DE"+s);
					}
					// One map is added per matching row, so two stored rows with the same id give
					// two entries.
					HashMap<String, Integer> map= new HashMap<String,Integer>();
					map.put(aid, cv);
					newverlist.add(map);
					System.out.println("VVV"+newverlist);
				}	
			} while(c.moveToNext());
			// This is the local flag, not the field; it is still 0 only if no row had this id, so
			// the item is inserted once after the scan.
			if(flag==0)
			{
				ContentValues values = new ContentValues();
				values.put("id", aid);
				values.put("aname", aname);
				values.put("duration", dur);
				values.put("imageurl", imgurl);
				values.put("imgversion", imgver);
				values.put("audiourl", audurl);
				values.put("audioversion", audver);
				long bb=db.insert("relaxation", null, values);
				System.out.println("ZZZ"+bb);
		  	}
	}
		else
		{
			ContentValues values = new ContentValues();
			values.put("id", aid);
			values.put("aname", aname);
			values.put("duration", dur);
			values.put("imageurl", imgurl);
			values.put("imgversion", imgver);
			values.put("audiourl", audurl);
			values.put("audioversion", audver);
			long b=db.insert("relaxation", null, values);
			System.out.println("ZZ"+b);
		}	
		c.close();
}

public boolean is_prog_exist(String pname,int session_id)
{
	// The session id is appended unquoted; the name is bound as a parameter.
	String sql="select * from allprograms where pname=? AND user_id="+session_id;
	Cursor data=db.rawQuery(sql, new String[]{String.valueOf(pname)});
		boolean exist=data.moveToFirst();
		data.close();
		return exist;
		
}

public boolean is_prog_exist_def(String pname, int session_id)
{
	// True when default_prog lists this program name for the session.
	String sql = "select * from default_prog where pname=? AND user_id='"+session_id+"'";
	Cursor data=db.rawQuery(sql, new String[]{String.valueOf(pname)});
	return data.moveToFirst();
}

public void insert_relaxation_download(String aid, long enqueue, byte[] image,String path)
{

	ContentValues values = new ContentValues();
	values.put("id",aid);
	values.put("d_id",enqueue);	
	values.put("image", image);
	values.put("audiopath", path);
	// No existence check; relaxationPosesIsExist tells whether this id already has a download row,
	// and the update_r methods change an existing one.
	long a=db.insert("relaxation_download", null, values);
	System.out.println("AAA"+a);
	
}

public ArrayList<String> fetch_progname(int session_id)
{
	// Clears and refills the shared item_info list, and also sets the static count, which other
	// code can read afterwards.
	item_info.clear();
	Cursor c=db.rawQuery("select pname from allprograms where user_id="+session_id,null);
	count=c.getCount();
	Log.e("countplayliist",""+count);
	if(c!=null && c.moveToFirst())
	{
		do
		{
			String no=c.getString(c.getColumnIndex("pname"));
			item_info.add(no);

		}while(c.moveToNext());
	}
	c.close();
return item_info;
}
public int fatch_allprogram_count(int session_id)
{
	// Clears item_info as a side effect, so a list returned earlier by fetch_progname becomes
	// empty after this call.
	item_info.clear();
	int cnt ;
	Cursor c=db.rawQuery("select pname from allprograms where user_id="+session_id,null);
	cnt=c.getCount();
	Log.d("tag","all_program c= "+cnt);
	if(c!= null)
	{
		return cnt;
	}
	else
	{
		return 1;
	}
	
	
}
public int fetch_poses_count(ArrayList<String> pname)
{
	int cnt1=0;
	// cnt1 is replaced on each pass, so the result is the row count of the last named table, or 0
	// for an empty list. Example: tables with 3 and 5 rows give 5.
	for(String s : pname)
	{
		Cursor c1=db.rawQuery("select * from "+quoteIdentifier(s),null);
		cnt1 = c1.getCount();
	}
	
	return cnt1;
}
public int fetch_def_poses_count1(int session_id,String next_pname)
{
	int cnt1;
	// Counts only this session's rows in a shared default-program table.
	Cursor c1=db.rawQuery("select * from "+quoteIdentifier(next_pname)+" where user_id='"+session_id+"'", null);
	cnt1=c1.getCount();
	return cnt1;
}

public int fetch_poses_count1(String pname)
{
	int cnt1;
	Cursor c1=db.rawQuery("select * from "+quoteIdentifier(pname), null);
	cnt1=c1.getCount();
	return cnt1;
}
	
	public void delete_program_table(String name, int session_id) 
	{
		
		Log.d("tag", "in delete table "+name);
		// The session id is appended to form the table name: Morning with session 7 drops the
		// table Morning7. With no IF EXISTS, a missing table makes execSQL throw.
		String name1 = name+session_id;
	     db.execSQL("DROP TABLE "+quoteIdentifier(name1)); 
	     Log.e("program deleted ", name1);
	}

	public void delete_asanas_from_defprog(int session_id, String name)
	{
	
		// The session's rows are deleted only when the table holds at least one row for any user.
		Cursor c1 = db.rawQuery("select * from "+quoteIdentifier(name)+" ", null);
		if(c1.moveToFirst())
		{
			db.execSQL("delete from "+quoteIdentifier(name)+" where user_id="+session_id);
			System.out.println("d");
			Log.e("deleted ", "table");
		}
	     
	}
	public void delete_program_from_allprograms(String name, int session_id) 
	{

		// Removes the program's listing row only; the program's own table is dropped separately by
		// delete_program_table.
		db.execSQL("delete from allprograms where pname=? AND user_id='"+session_id+"'", new Object[]{String.valueOf(name)});
		Log.e("program deleted ", "from pname table");
	}
	
	public void delete_program_from_defaultprograms(int session_id, String name) 
	{
		db.execSQL("delete from default_prog where pname=? AND user_id='"+session_id+"'", new Object[]{String.valueOf(name)});
			Log.e("program deleted ", "from pname table");
	}
	 

	public ArrayList<HashMap<String, String>> fetch_def_asanaIDs(int session_id,String pname)//asanaids
	{
			// Appends one map with keys ID and RPTN per row to the asanaids field and returns that
			// field; fetch_asanaIDs appends to the same list.
			Cursor c=db.rawQuery("select * from "+quoteIdentifier(pname)+" where user_id='"+session_id+"'", null);
			if(c!=null && c.moveToFirst())
			{
				do
				{
					String id=c.getString(c.getColumnIndex("id"));
					String rptn=c.getString(c.getColumnIndex("repeatation"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID", id);
					map.put("RPTN", rptn);
					asanaids.add(map);
		
				}while(c.moveToNext());
			}
			return asanaids;
	}
	public ArrayList<HashMap<String, String>> fetch_asanaIDs(String pname)//asanaids
	{
		// Same as fetch_def_asanaIDs but reads every row of a user program table, which has no
		// user_id filter.
		Cursor c=db.rawQuery("select * from "+quoteIdentifier(pname), null);
		if(c!=null && c.moveToFirst())
		{
			do
			{
				
				String id=c.getString(c.getColumnIndex("id"));
				String rptn=c.getString(c.getColumnIndex("repeatation"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ID", id);
				map.put("RPTN", rptn);
				asanaids.add(map);
	
			}while(c.moveToNext());
		}
		return asanaids;
}
	public String get_def_asananame(int session_id,String id,String pname)//asananame
	{
		String name=null;
				// Returns the last matching row's name, or null if the id is not in this session's
				// rows.
				Cursor c=db.rawQuery("select aname from "+quoteIdentifier(pname)+" where id= ? AND user_id='"+session_id+"'", new String[]{String.valueOf(id)});
				if(c!=null && c.moveToFirst())
				{
					do
					{
						 name=c.getString(c.getColumnIndex("aname"));
			
					}while(c.moveToNext());
				}
				return name;
		}
	
	public String get_asananame(String aid,String pname)//asananame
	{
		String name=null;
				// Same lookup in a user program table, with no session filter.
				Cursor c=db.rawQuery("select aname from "+quoteIdentifier(pname)+" where id= ?", new String[]{String.valueOf(aid)});
				if(c!=null && c.moveToFirst())
				{
					do
					{
						 name=c.getString(c.getColumnIndex("aname"));
			
					}while(c.moveToNext());
				}
				return name;
		}
	
	

	public boolean relaxationPosesIsExist(String id)
	{
		String sql="select * from relaxation_download where id=? ";
		Cursor data=db.rawQuery(sql, new String[]{String.valueOf(id)});
		// True once a download row exists for the relaxation id.
		return data.moveToFirst();
	}
	public long fetch_downloadID(String id)
	{
		// -1 is returned when the id has no download row.
		long d_id = -1;
		String sql="select d_id from relaxation_download where id=? ";
		Cursor data=db.rawQuery(sql, new String[]{String.valueOf(id)});
		if(data.moveToFirst())
		{
			d_id = data.getLong(data.getColumnIndex("d_id"));
			
		}
		return d_id;
	}
	
	public byte[] get_img(String id)
	{
		byte[] b = null;
		String sql="select image from relaxation_download where id=? ";
		Cursor data=db.rawQuery(sql, new String[]{String.valueOf(id)});
		if(data.moveToFirst())
		{
			b = data.getBlob(data.getColumnIndex("image"));
			System.out.println("BB"+b);
			
		}
		return b;
	}
	
	 public  ArrayList<HashMap<String, String>> get_relaxation_list() 
	 {
		 // Each map has ID, NAME, DURATION, imgurl and audurl; version strings are not included,
		 // and insert_relaxation compares them itself.
		 relaxation_list.clear();
		 Cursor c=db.rawQuery("select * from relaxation", null);
		 int cnt=c.getCount();
			Log.e("relaxationlist",""+cnt);
			if(c.moveToFirst())
			{
				do
				{
					HashMap<String, String> map= new HashMap<String,String>();
					String id=c.getString(c.getColumnIndex("id"));
					String aname=c.getString(c.getColumnIndex("aname"));
					String duration=c.getString(c.getColumnIndex("duration"));
					String imgurl=c.getString(c.getColumnIndex("imageurl"));
					String audurl=c.getString(c.getColumnIndex("audiourl"));
					map.put("ID",id);
					map.put("NAME",aname);
					map.put("DURATION",duration);
					map.put("imgurl",imgurl);
					map.put("audurl",audurl);
					relaxation_list.add(map);
				} while(c.moveToNext());
			}
		return relaxation_list;
	 }
	 
	 
	 /**
	  * Syncs one session's to-do poses in two phases. First each incoming ASANA_ID is compared
	  * with the stored ids, and unseen ones go to newPoses; this only happens when the session
	  * already had rows, so a first sync reports nothing. Then all of the session's rows are
	  * deleted and the incoming list is inserted in full. Example: stored {1,2} and incoming {2,3}
	  * add 3 to newPoses and leave rows 2 and 3. image must hold at least as many entries as
	  * alisttodo.
	  */
	 public void insert_asana_todo(ArrayList<HashMap<String, String>> alisttodo, int session_id,Bitmap[] image) 
		{
			ContentValues values;
			String aid,aname,level,rptn;
			System.out.println("SS"+session_id);
			
				Cursor c=db.rawQuery("select * from asana_todo"+" "+"where user_id="+session_id+"", null);
				int cnt=c.getCount();
				Log.e("C",""+cnt+"");
				// This pass only logs the stored ids; the comparison happens in the loop below.
				if(c.moveToFirst())
				{
					do
					{
						
						String i=c.getString(c.getColumnIndex("id"));
						System.out.println("DD "+i);
					} while(c.moveToNext());
				}
			for(int i=0;i<alisttodo.size();i++)
			{
				int fl=0;
				aid = alisttodo.get(i).get("ASANA_ID");
				aname =alisttodo.get(i).get("ASANA_NAME");
				// The cursor is walked from the start again for every incoming pose, so the cost
				// grows as incoming times stored.
				if(c != null && c.moveToFirst())
				{
					do
					{
						
						String id=c.getString(c.getColumnIndex("id"));
						System.out.println("HERE "+id);
						if(id.equals(aid))
						{
							fl=1;
							System.out.println("E "+id);
						}
					} while(c.moveToNext());
					if(fl != 1)
					{
								System.out.println("XX"+aid);
								HashMap<String, String> map= new HashMap<String,String>();
								map.put("AID", aid);
								map.put("ANAME", aname);
								newPoses.add(map);
					}
				}
			}
			Cursor c1=db.rawQuery("select * from asana_todo"+" "+"where user_id="+session_id+"", null);
			if(c1.moveToFirst())
			{
				// Deleting and then re-inserting replaces level, repetition and image even for
				// poses that did not change.
				db.execSQL("delete from asana_todo"+" "+"where user_id="+session_id+"");
				System.out.println("d");
				
				Log.e("deleted ", "asana_todotable");
			}
			for(int i=0;i<alisttodo.size();i++)
			{
				
				aid = alisttodo.get(i).get("ASANA_ID");
				aname =alisttodo.get(i).get("ASANA_NAME");
				level =alisttodo.get(i).get("ASANA_LEVEL");
				rptn =alisttodo.get(i).get("REPEATATION");
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

				Bitmap bit=image[i];
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// A null bitmap for a pose stores the app launcher icon instead, so every row has
				// a non-empty JPEG blob at quality 70.
				if(bit==null)
				{
				
					largeIcon.compress(Bitmap.CompressFormat.JPEG, 70, stream);

				}
				else
				{
					bit.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				}

				byte[] byteimg = stream.toByteArray();
				values = new ContentValues();
				values.put("id",aid);
				values.put("aname",aname);
				values.put("user_id",session_id);
				values.put("alevel",level);
				values.put("repetition",rptn);
				values.put("image", byteimg);
				long b=db.insert("asana_todo", null, values);
				System.out.println("INSERT"+b);
			
			  }
			
		 }
	 
	 /**
	  * Same two-phase sync as insert_asana_todo but for asana_not_todo, with no repetition column;
	  * new poses go to newPosesNot along with their level.
	  */
	 public void insert_asana_not_todo(ArrayList<HashMap<String, String>> alistnottodo, int session_id,Bitmap[] image) 
		{
			ContentValues values;
			String aid,aname,level;
			System.out.println("SS"+session_id);
			
				Cursor c=db.rawQuery("select * from asana_not_todo"+" "+"where user_id="+session_id+"", null);
				int cnt=c.getCount();
				Log.e("C",""+cnt+"");
				if(c.moveToFirst())
				{
					do
					{
						
						String i=c.getString(c.getColumnIndex("id"));
						System.out.println("DD "+i);
					} while(c.moveToNext());
				}
			for(int i=0;i<alistnottodo.size();i++)
			{
				int fl=0;
				aid = alistnottodo.get(i).get("ASANA_ID");
				aname =alistnottodo.get(i).get("ASANA_NAME");
				level =alistnottodo.get(i).get("ASANA_LEVEL");
				// Only runs when the session already had not-to-do rows, so a first sync reports
				// no new poses.
				if(c != null && c.moveToFirst())
				{
					do
					{
						
						String id=c.getString(c.getColumnIndex("id"));
						System.out.println("HERE "+id);
						if(id.equals(aid))
						{
							fl=1;
							System.out.println("E "+id);
						}
					} while(c.moveToNext());
					if(fl != 1)
					{
								System.out.println("XX"+aid);
								HashMap<String, String> map= new HashMap<String,String>();
								map.put("AID", aid);
								map.put("ANAME", aname);
								map.put("ASANA_LEVEL", level);
								newPosesNot.add(map);
					}
				}
			}
			Cursor c1=db.rawQuery("select * from asana_not_todo"+" "+"where user_id="+session_id+"", null);
			if(c1.moveToFirst())
			{
				// The session's rows are cleared before the whole incoming list is re-inserted
				// below.
				db.execSQL("delete from asana_not_todo"+" "+"where user_id="+session_id+"");
				System.out.println("d");
				
				Log.e("deleted ", "asana_not_todo");
			}
			for(int i=0;i<alistnottodo.size();i++)
			{
				aid = alistnottodo.get(i).get("ASANA_ID");
				aname =alistnottodo.get(i).get("ASANA_NAME");
				level =alistnottodo.get(i).get("ASANA_LEVEL");
				Bitmap bit=image[i];
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// A null bitmap falls back to the launcher icon, compressed as JPEG at quality 70.
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				if(bit==null)
				{
				
					largeIcon.compress(Bitmap.CompressFormat.JPEG, 70, stream);

				}
				else
				{
					bit.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				}
			 byte[] byteimg = stream.toByteArray();
			
				values = new ContentValues();
				values.put("id",aid);
				values.put("aname",aname);
				values.put("user_id",session_id);
				values.put("alevel",level);
				values.put("image", byteimg);
				long b=db.insert("asana_not_todo", null, values);
				System.out.println("INSERT"+b);
			
			  }
			
		 }
	
	 /**
	  * Removes poses that no longer exist from every user program of the session. Each program's
	  * table is named program plus session id; any row whose id is not an AID in newYPoses is
	  * deleted, its name goes to removed_poses and the program name goes to updated_prog once.
	  * Example: program Morning for session 7 has ids {1,4} and newYPoses holds {1,2}; row 4 is
	  * deleted from Morning7 and Morning is recorded.
	  */
	 public void get_Updated_Prog(ArrayList<HashMap<String, String>> newYPoses,int session_id) 
	 {
		 
		
		 
		 String aid;
			ArrayList<String> arr = new ArrayList<String>();
			// arr is the shared item_info list returned by fetch_progname, so calls that clear
			// item_info during this loop would change it.
			arr=fetch_progname(session_id);
			for(int j=0;j<arr.size();j++)
			{
				String pname=arr.get(j);
			
					String pname1 = pname+session_id;
					Cursor c = db.rawQuery("select * from  " + quoteIdentifier(pname1), null);
					int cnt = c.getCount();
					Log.e("countplayliist", "" + cnt);
					if (c != null && c.moveToFirst()) {
						int f=0;
						do
						{
								int fl=0;
								String id = c.getString(c.getColumnIndex("id"));
								String name = c.getString(c.getColumnIndex("aname"));
								for (int i = 0; i < newYPoses.size(); i++) 
								{
	
									aid = newYPoses.get(i).get("AID");
									
									if (id.equals(aid)) 
									{
										fl=1;
										System.out.println("E " + id);
									}
								}
								if(fl!=1)
								{
									// Deleting while the cursor walks the same table; the cursor
									// keeps reading the rows it was opened on.
									db.execSQL("delete from "+quoteIdentifier(pname1)+" where id=?", new Object[]{String.valueOf(id)});
									removed_poses.add(name);
									f=1;
									System.out.println("R"+name);
								}
	
						}while(c.moveToNext());
						// f marks that this program lost at least one pose, so it is recorded
						// once, not once per deleted pose.
						if(f==1)
						{
							updated_prog.add(pname);
							System.out.println("U"+pname);
						}
					
				}
			
			}
	 }
	 
	 	public void delete_program(String pname,String id)
		{
			Log.d("tag", "in delete table "+pname);
			 // Deletes the pose from a user program table by id; the table name is used as given,
			 // with no session suffix added.
			 db.execSQL("delete  from "+quoteIdentifier(pname)+" where id=?", new Object[]{String.valueOf(id)}); 
			 System.out.println("KKKKK"+id);
		 	 
		}
	 	
	 	public void delete_def_program(int session_id,String pname1,String aid)
		{
			Log.d("tag", "in delete table "+pname1);
			 // Deletes the pose only from this session's rows of the shared default-program table.
			 db.execSQL("delete  from "+quoteIdentifier(pname1)+" where id=? AND user_id='"+session_id+"'", new Object[]{String.valueOf(aid)}); 
			 System.out.println("KKKKK"+aid);
		 	 
		}
		 
	 public ArrayList<HashMap<String, String>> fetch_poses(String pname)
	 {
		 // Clears and refills poses with keys A_NAME, A_RPTN and A_ID, the same keys that
		 // insert_def_prog_details_reset reads, so this output can be passed back there.
		 poses.clear();
		 Cursor c=db.rawQuery("select * from  "+quoteIdentifier(pname), null);
		 int cnt=c.getCount();
			Log.e("countplayliist",""+cnt);
			if(c!=null && c.moveToFirst())
			{
				do
				{
					String no=c.getString(c.getColumnIndex("aname"));
					String no1=c.getString(c.getColumnIndex("repeatation"));
					String no2=c.getString(c.getColumnIndex("id"));
					HashMap<String, String> map= new HashMap<String,String>();
					map.put("A_NAME",no);
					map.put("A_RPTN",no1);
					map.put("A_ID",no2);
					poses.add(map);
				} while(c.moveToNext());
			}
			return poses;
	 }
	 public ArrayList<HashMap<String, String>> fetch_def_poses(int session_id,String pname1) 
	 {
		 def_poses.clear();
		 // Same map layout as fetch_poses, limited to this session's rows of a default-program
		 // table.
		 Cursor c=db.rawQuery("select * from  "+quoteIdentifier(pname1)+" where user_id='"+session_id+"'", null);
		 int cnt=c.getCount();
			Log.e("countplayliist",""+cnt);
			if(c!=null && c.moveToFirst())
			{
				do
				{
					String no=c.getString(c.getColumnIndex("aname"));
					String no1=c.getString(c.getColumnIndex("repeatation"));
					String no2=c.getString(c.getColumnIndex("id"));
					HashMap<String, String> map= new HashMap<String,String>();
					map.put("A_NAME",no);
					map.put("A_RPTN",no1);
					map.put("A_ID",no2);
					def_poses.add(map);
				} while(c.moveToNext());
			}
			return def_poses;
	}
	
	

	public ArrayList<HashMap<String, String>> fetch_programs(int session_id)
	{
		todo_poses.clear();
		Cursor c1=db.rawQuery("select * from asana_todo where user_id="+session_id, null);
		int cnt=c1.getCount();
		Log.e("db session",""+session_id);
		Log.e("count",""+cnt);
		
		if(c1.moveToFirst())
		{
			do
			{
				String no1 = c1.getString(c1.getColumnIndex("id"));
				String no2 = c1.getString(c1.getColumnIndex("aname"));
				String no3 =c1.getString(c1.getColumnIndex("alevel"));
				String no4 = c1.getString(c1.getColumnIndex("repetition"));
				
				HashMap<String, String> map= new HashMap<String,String>();
				map.put("id",no1);
				map.put("aname",no2);
				map.put("alevel",no3);
				map.put("repetition",no4);
				todo_poses.add(map);
			} while(c1.moveToNext());
		}
		System.out.println("YES"+todo_poses);
		return todo_poses;
	}


	public ArrayList<HashMap<String, String>> fetch_Not_programs(int session_id)
	{
		not_poses.clear();
		// Same as fetch_programs for asana_not_todo, with no repetition field.
		Cursor c1=db.rawQuery("select * from asana_not_todo where user_id="+session_id, null);
		int cnt=c1.getCount();
		Log.e("count",""+cnt);
		
		if(c1!=null && c1.moveToFirst())
		{
			do
			{
				String no1 = c1.getString(c1.getColumnIndex("id"));
				String no2 = c1.getString(c1.getColumnIndex("aname"));
				String no3 =c1.getString(c1.getColumnIndex("alevel"));
				HashMap<String, String> map= new HashMap<String,String>();
				map.put("id",no1);
				map.put("aname",no2);
				map.put("alevel",no3);
				not_poses.add(map);
			} while(c1.moveToNext());
		}
		System.out.println("NOT"+not_poses);
		return not_poses;
	}


	public byte[] pname_get_img(String asid) 
	{
		byte[] b = null;
		String sql = "select image from asana_todo where id=? ";
		Cursor data = db.rawQuery(sql, new String[]{String.valueOf(asid)});
		if(data.moveToFirst())
		{
			b = data.getBlob(data.getColumnIndex("image"));
			System.out.println("BB"+b);
			
		}
		return b;
	}
	
	public boolean ypexist(String aid) 
	{
		String sql="select * from my_saved_asanas where aI=? ";
		Cursor data=db.rawQuery(sql, new String[]{String.valueOf(aid)});
		// True when the pose id has a row in my_saved_asanas.
		return data.moveToFirst();
	}
	public ArrayList<HashMap<String, String>> fetch_saved_programs(String id) 
	{
		saved_poses.clear();
		// Map keys are the column names themselves, unlike the upper-case keys used by the other
		// fetch methods.
		Cursor c=db.rawQuery("select * from my_saved_asanas where aI=?", new String[]{String.valueOf(id)});
		int cnt=c.getCount();
		Log.e("count",""+cnt+"");
		if(c!=null && c.moveToFirst())
		{
			do
			{
				String no1 = c.getString(c.getColumnIndex("aI"));
				String no2 = c.getString(c.getColumnIndex("imgurl"));
				String no3 = c.getString(c.getColumnIndex("audurl"));
				String no4 = c.getString(c.getColumnIndex("an"));
				String no5 = c.getString(c.getColumnIndex("dur"));
				String no6 = c.getString(c.getColumnIndex("imver"));
				String no7 = c.getString(c.getColumnIndex("audver"));
				
				HashMap<String, String> map= new HashMap<String,String>();
				map.put("aI", no1);
				map.put("imgurl", no2);
				map.put("audurl", no3);
				map.put("an", no4);
				map.put("dur", no5);
				map.put("imver", no6);
				map.put("audver", no7);
				
				saved_poses.add(map);
			} while(c.moveToNext());
		}
		
		System.out.println("SAVED POSES"+saved_poses);
		return saved_poses;
	}
	
	public long poses_fetch_downloadID(String id)
	{
		// -1 when the pose has no row in downloaded_asanas; otherwise the first row's enqueue
		// value.
		long d_id = -1;
		String sql="select enqueue from downloaded_asanas where aI=? ";
		Cursor data=db.rawQuery(sql, new String[]{String.valueOf(id)});
		if(data.moveToFirst())
		{
			d_id = data.getLong(data.getColumnIndex("enqueue"));
			
		}
		return d_id;
	}
	
	/**
	 * Upserts a saved pose by aI, following the same pattern as insert_relaxation: a matched row
	 * gets only the fields whose version changed, and the change code goes to newypverlist; an
	 * unknown aI is inserted. It uses the flag field rather than a local variable, so flag reports
	 * the outcome after the call. imver and audver must be non-null.
	 */
	public void put_ypdetails(String aI,String an,String dur,String imgurl,String audurl,String imver,String audver) 
	{
		 int cv;
		 flag=0;
		Cursor c=db.rawQuery("select * from my_saved_asanas ", null);
		int cnt=c.getCount();
		System.out.println("C"+cnt);
		if(c.moveToFirst())
		{
			do
			{
				 // cv: 1 image changed, 2 audio changed, 3 nothing changed, 4 both changed
				 cv=0;
				 String id=c.getString(c.getColumnIndex("aI"));
				 String imgv=c.getString(c.getColumnIndex("imver"));
				 String audv=c.getString(c.getColumnIndex("audver"));
				if(aI.equals(id))
				{
					flag=1;
					System.out.println("SS");
					
					// Example: stored imver 3, audver 2 with incoming imver 3, audver 5 skip this
					// branch and take the next one, which updates audver and audurl and records
					// {aI=2}.
					if(!imver.equals(imgv) && audver.equals(audv))
					{
						cv=1;
						System.out.println("CV1");
						ContentValues values = new ContentValues();
						values.put("imver", imver);
						values.put("imgurl", imgurl);
						db.update("my_saved_asanas", values, "aI=?", new String[]{aI});
			        }
					else if(imver.equals(imgv) && !audver.equals(audv))
					{
						cv=2;
						System.out.println("CV2");
						ContentValues values = new ContentValues();
						values.put("audver", audver);
						values.put("audurl",audurl);
						db.update("my_saved_asanas", values, "aI=?", new String[]{aI});
					}
					
					else if(imver.equals(imgv) && audver.equals(audv))
					{
						cv=3;
						System.out.println("CV3");
						
					}
					else if(!imver.equals(imgv) && !audver.equals(audv))
					{
						cv=4;
						System.out.println("CV4");
						
						ContentValues values = new ContentValues();
						values.put("imver", imver);
						values.put("audver", audver);
						values.put("imgurl",imgurl);
						values.put("audurl",audurl);
						int s=db.update("my_saved_asanas", values, "aI=?", new String[]{aI});
						System.out.println("DE"+s);
					}
					HashMap<String, Integer> map= new HashMap<String,Integer>();
					map.put(aI, cv);
					newypverlist.add(map);
					System.out.println("VVV"+newypverlist);
					
				}	
			} while(c.moveToNext());
			// Insert happens only if the scan found no row with this aI.
			if(flag==0)
			{
				
				ContentValues values = new ContentValues();
				values.put("aI", aI);
				values.put("an", an);
				values.put("dur", dur);
				values.put("imver", imver);
				values.put("audver", audver);
				values.put("imgurl", imgurl);
				values.put("audurl", audurl);
				long a=db.insert("my_saved_asanas", null, values);
				System.out.println("INSE"+a);
		  	}
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("aI", aI);
			values.put("an", an);
			values.put("dur", dur);
			values.put("imgurl", imgurl);
			values.put("audurl", audurl);
			values.put("imver", imver);
			values.put("audver", audver);
			long a=db.insert("my_saved_asanas", null, values);
			System.out.println("INS"+a);
		}
	}
	
	
	public ArrayList<HashMap<String, String>> fetch_stepdetails(String asanid) 
	{
		saved_steps.clear();
		// Returns only the step descriptions; without ORDER BY the order is whatever SQLite
		// returns.
		Cursor c=db.rawQuery("select * from my_saved_steps where aI=? ", new String[]{String.valueOf(asanid)});
		int cnt=c.getCount();
		Log.e("count",""+cnt);
		if(c!=null && c.moveToFirst())
		{
			do
			{
				String no1 = c.getString(c.getColumnIndex("stpdesc"));
				HashMap<String, String> map= new HashMap<String,String>();
				map.put("stpdesc", no1);
				saved_steps.add(map);
			} while(c.moveToNext());
		}
		
		System.out.println("SAVED PROGS"+saved_steps);
		return saved_steps;
	}
	
	
	public ArrayList<String> thumb_get_img(String asid) 
	{
		// Returns null when the pose has no step rows; otherwise it returns saved_steps1, which is
		// cleared here first. It uses a different buffer from step_get_img, so both lists can be
		// held at the same time.
		ArrayList<String> list = null;
		saved_steps1.clear();
		String sql = "select * from downloaded_step_asana_img where aI=? ";
		Cursor data = db.rawQuery(sql, new String[]{String.valueOf(asid)});
		int cnt=data.getCount();
		System.out.println("CCCNT"+cnt);
		if(data.moveToFirst())
		{
			
			do
			{
				String no1 = data.getString(data.getColumnIndex("thumb_img"));
				System.out.println("PP"+no1);
				saved_steps1.add(no1);
			} while(data.moveToNext());
			list = saved_steps1;
		}
		return list;
	}

	public byte[] main_get_img(String asid)
	{
		byte[] b = null;
		// First row's main image blob for the pose, or null.
		String sql = "select mainImg from downloaded_asanas where aI=? ";
		Cursor data = db.rawQuery(sql, new String[]{String.valueOf(asid)});
		if(data.moveToFirst())
		{
			b = data.getBlob(data.getColumnIndex("mainImg"));
			System.out.println("MAIN"+b);
			
		}
		return b;
	}
	
	
	public ArrayList<String> step_get_img(String asid) 
	{
		// Returns null or saved_steps2, with the same layout as thumb_get_img. Rows made by
		// insert_thumb_img_path hold the text null here until insert_step_img_path fills them.
		ArrayList<String> list = null; 
		saved_steps2.clear();
		String sql = "select * from downloaded_step_asana_img where aI=? ";
		Cursor data = db.rawQuery(sql, new String[]{String.valueOf(asid)});
		int cnt=data.getCount();
		System.out.println("CCCNT"+cnt);
		if(data.moveToFirst())
		{
			do
			{
				String no1 = data.getString(data.getColumnIndex("step_img"));
				System.out.println("PP"+no1);
				saved_steps2.add(no1);
			} while(data.moveToNext());
			list = saved_steps2;
		}
		return list;
	}

	public String is_aid_exist(String aid) 
	{
		String id = null;
		// Returns the aI itself when a saved row exists, otherwise null.
		Cursor c = db.rawQuery("select * from my_saved_asanas where aI=?", new String[]{String.valueOf(aid)});
		if(c.moveToFirst())
		{
			id = c.getString(c.getColumnIndex("aI"));
		}
		return id;
	}
	
	/**
	 * Adds default programs for a session without removing any. If the session already has rows,
	 * each PROG_ID that is not stored is inserted; if it has none, the whole list is inserted.
	 * Stored names are not updated. Example: stored {A}, incoming {A,B} inserts B only.
	 */
	public void insert_def_prog(int session_id, ArrayList<HashMap<String, String>> defaultlist) 
	{
			ContentValues values;
			Cursor c = db.rawQuery("select * from default_prog where user_id='"+session_id+"'", null);
			// cnt is taken before any insert, so only one of the two insert paths below does work
			// on a given call.
			int cnt=c.getCount();
			Log.e("count",""+cnt);
			for(int i=0;i<defaultlist.size();i++)
			{
				int fl=0;
				String pid = defaultlist.get(i).get("PROG_ID");
				String pname =defaultlist.get(i).get("PROG_NAME");
				// moveToFirst is false when the session had no rows, so this loop inserts nothing
				// in that case and the cnt==0 block handles it.
				if(c.moveToFirst())
				{
					do
					{
						String p_id=c.getString(c.getColumnIndex("p_id"));
						if(p_id.equals(pid))
						{
							System.out.println("XCCC");
							fl=1;
						}
					} while(c.moveToNext());
					if(fl!=1)
					{
	            		values = new ContentValues();
	            		values.put("p_id",pid);
        	    		values.put("pname",pname);
        	    		values.put("user_id",session_id);
        	    		long b=db.insert("default_prog", null, values);
        	    		System.out.println("iiii"+b);
        	    	}
				  }
			}
			if(cnt==0)
			{
				for(int i=0;i<defaultlist.size();i++)
				{
					String pid = defaultlist.get(i).get("PROG_ID");
					String pname =defaultlist.get(i).get("PROG_NAME");
            		values = new ContentValues();
            		values.put("p_id",pid);
        			values.put("pname",pname);
        			values.put("user_id",session_id);
        			long b=db.insert("default_prog", null, values);
        			System.out.println("dddd"+b);
				}
			}
		}
	
	public ArrayList<String> fetch_def_prog(int session_id)
	{
		def_info.clear();
		// Clears and refills def_info with this session's default program names.
		Cursor c=db.rawQuery("select * from default_prog where user_id='"+session_id+"'",null);
		int cnt=c.getCount();
		Log.e("countplayliist",""+cnt);
		if(c!=null && c.moveToFirst())
		{
			do
			{
				String name=c.getString(c.getColumnIndex("pname"));
				def_info.add(name);

			}while(c.moveToNext());
		}
	
	return def_info;
}

	public String fetch_def_progid(int session_id, String pname)
	{
		// First matching p_id for the session, or null.
		Cursor c=db.rawQuery("select p_id from default_prog where pname=? AND user_id='"+session_id+"'",new String[]{String.valueOf(pname)});
		int cnt=c.getCount();
		Log.e("countplayliist",""+cnt);
		String p_id = null;
		if(c!=null && c.moveToFirst())
		{
			
			p_id=c.getString(c.getColumnIndex("p_id"));

		}
		return p_id;
	}
	public String IsDefaultProg(int session_id,String pname)
	{
		String prog_id = null;
		// Same lookup as fetch_def_progid: returns the program id for a session's default program
		// name, or null when it is not a default program.
		Cursor c=db.rawQuery("select * from default_prog where pname=? AND user_id='"+session_id+"'",new String[]{String.valueOf(pname)});
		if(c.moveToFirst())
		{
			prog_id = c.getString(c.getColumnIndex("p_id"));
				
		}
		return prog_id;
	}
	
	public void create_def_prog_details(String prog_name)
	{
		System.out.println("SS"+prog_name);
			// IF NOT EXISTS makes repeated calls harmless. The table is shared by all users, who
			// are kept apart by the user_id column.
			db.execSQL("create table if not exists "+quoteIdentifier(prog_name)+"(id VARCHAR,aname VARCHAR,repeatation VARCHAR,user_id INTEGER)");
			Log.d("tag","successdp");
	}
	/**
	 * Replaces this session's rows in a default-program table with defaultdetlist, read through
	 * the keys A_ID, A_NAME and A_RPTN. Other users' rows are left untouched, and null values are
	 * stored as the text null.
	 */
	public void insert_def_prog_details_reset(int session_id,String prog_name, ArrayList<HashMap<String, String>> defaultdetlist) 
	{
		
			
			Cursor c1 = db.rawQuery("select * from "+quoteIdentifier(prog_name)+" where user_id='"+session_id+"'", null);
			if(c1.moveToFirst())
			{
				db.execSQL("delete from "+quoteIdentifier(prog_name)+" where user_id='"+session_id+"'");
				System.out.println("d");
				
			}
			System.out.println("BB");
			for(int i=0;i<defaultdetlist.size();i++)
			{
				
				String aid = defaultdetlist.get(i).get("A_ID");
				String aname =defaultdetlist.get(i).get("A_NAME");
				String rptn =defaultdetlist.get(i).get("A_RPTN");
				System.out.println("QQQ"+aid);
				
				db.execSQL("insert into "+quoteIdentifier(prog_name)+"(id,aname,repeatation,user_id) values(?,?,?,'"+session_id+"')", new Object[]{String.valueOf(aid),String.valueOf(aname),String.valueOf(rptn)});
				System.out.println("JJ");
		  }
		
	}
	/**
	 * Merges a default program's rows for one user with that user's to-do list. If the user
	 * already has rows, missing default entries on the to-do list are added and reported in newPoses. Stored rows
	 * whose id is not in alisttodo are then deleted, and their names go to removed_poses. If the
	 * user had no rows, all defaults are inserted, to-do poses not among the defaults are reported
	 * as new, and defaults not on the to-do list are deleted again. Example: defaults {1,2,3},
	 * to-do {2,3,4}, empty table: 1, 2 and 3 are inserted, 4 goes to newPoses, 1 is deleted, and
	 * prog_name goes to updated_prog.
	 */
	public void insert_def_prog_details(String prog_name, int session_id, ArrayList<HashMap<String, String>> defaultdetlist, ArrayList<HashMap<String, String>> alisttodo) 
	{
			Cursor c = db.rawQuery("select * from "+quoteIdentifier(prog_name)+" where user_id='"+session_id+"'", null);
			// cnt is taken on entry, before any insert, so the cnt==0 branch below reflects
			// whether the session had rows when the call started.
			int cnt = c.getCount();
			System.out.println("CNT"+cnt);
			for(int i=0;i<defaultdetlist.size();i++)
			{
				int fl=0;
				String aid = defaultdetlist.get(i).get("A_ID");
				if(c.moveToFirst())
				{
					do
					{
						String id=c.getString(c.getColumnIndex("id"));
						if(aid.equals(id))
						{
							fl=1;
						}
					} while(c.moveToNext());
					int td=0;
					for(int j=0;j<alisttodo.size();j++)
						if(aid.equals(alisttodo.get(j).get("ASANA_ID"))) td=1;
					if(fl != 1 && td == 1)
					{
						String id = defaultdetlist.get(i).get("A_ID");
						String aname =defaultdetlist.get(i).get("A_NAME");
						String rptn =defaultdetlist.get(i).get("A_RPTN");
						System.out.println("QQQ"+aid);
						
						db.execSQL("insert into "+quoteIdentifier(prog_name)+"(id,aname,repeatation,user_id) values(?,?,?,'"+session_id+"')", new Object[]{String.valueOf(id),String.valueOf(aname),String.valueOf(rptn)});
						System.out.println("JJ");
						
						HashMap<String, String> map= new HashMap<String,String>();
						map.put("AID", id);
						map.put("ANAME", aname);
						newPoses.add(map);
					}
				}
			}
			int f=0;
			
			// This pass deletes stored session rows whose id is not in alisttodo. When the session
			// had no rows on entry it finds nothing, and the cnt==0 block does the same cleanup on
			// the freshly inserted rows.
			if(c.moveToFirst())
			{
			do
				{
					String id=c.getString(c.getColumnIndex("id"));
					String name=c.getString(c.getColumnIndex("aname"));
					int fl=0;
					System.out.println("ALIST"+alisttodo.size());
					for(int i=0;i<alisttodo.size();i++)
					{
						String aid = alisttodo.get(i).get("ASANA_ID");
						if(id.equals(aid))
						{
							fl=1;
						}
					}
					if(fl != 1)
					{
						db.execSQL("delete from "+quoteIdentifier(prog_name)+" where id=? AND user_id='"+session_id+"' ", new Object[]{String.valueOf(id)});
						System.out.println("d");
						removed_poses.add(name);
						f=1;
					}
						
			 }while(c.moveToNext());
			}
			if(f==1)
				{
					System.out.println("dc");

					updated_prog.add(prog_name);
			
				}
			
			// First time for this session: all defaults are inserted, then trimmed against the
			// to-do list below.
			if(cnt==0)
			{
				for(int i=0;i<defaultdetlist.size();i++)
				{
					String aid = defaultdetlist.get(i).get("A_ID");
					String aname =defaultdetlist.get(i).get("A_NAME");
					String rptn =defaultdetlist.get(i).get("A_RPTN");
					System.out.println("QQQ"+aid);
					
				 	db.execSQL("insert into "+quoteIdentifier(prog_name)+"(id,aname,repeatation,user_id) values(?,?,?,'"+session_id+"')", new Object[]{String.valueOf(aid),String.valueOf(aname),String.valueOf(rptn)});
					System.out.println("JS");
				}
				for(int i=0;i<alisttodo.size();i++)
				{
					int fl=0;
					String aid = alisttodo.get(i).get("ASANA_ID");
					String aname =alisttodo.get(i).get("ASANA_NAME");
					for(int j=0;j<defaultdetlist.size();j++)
					{
						String id=defaultdetlist.get(j).get("A_ID");
						if(aid.equals(id))
						{
							fl=1;
						}
					}
					if(fl!=1)
					{
						HashMap<String, String> map= new HashMap<String,String>();
						map.put("AID", aid);
						map.put("ANAME", aname);
						newPoses.add(map);
					}
				}
				
				// ff plays the same role as f above, so the program is recorded in updated_prog
				// once if any default is removed.
				int ff=0;
				for(int j=0;j<defaultdetlist.size();j++)
				{
					int fl=0;
					String id=defaultdetlist.get(j).get("A_ID");
					String name=defaultdetlist.get(j).get("A_NAME");
					
					for(int i=0;i<alisttodo.size();i++)
					{
						String aid = alisttodo.get(i).get("ASANA_ID");
						if(id.equals(aid))
						{
							fl=1;
						}
					}
								
					if(fl != 1)
					{
						ff=1;
								
						db.execSQL("delete from "+quoteIdentifier(prog_name)+" where id=? AND user_id='"+session_id+"' ", new Object[]{String.valueOf(id)});
						System.out.println("d");
									
						removed_poses.add(name);
							 }
					}
			
				if(ff==1)
				{
				
						System.out.println("dc");
				
						updated_prog.add(prog_name);
				
				}
			}
	
			
		}

	public void insert_duplicate_def_progdetails(String prog_name,int session_id) 
	{

		// The copy table is named prog_name followed by modify: Beginner becomes Beginnermodify.
		String prog_name1=prog_name+"modify";
		// The raw name is compared with sqlite_master, because quoting only affects the SQL text,
		// not the stored table name.
		Cursor c1 = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=? ",new String[]{prog_name1});
		if(c1!= null && c1.moveToFirst())
		{
			db.execSQL("DROP TABLE "+quoteIdentifier(prog_name1)); 
			System.out.println("d");
		}
		// CREATE TABLE AS copies the rows of every user, not just the session's, and replaces any
		// previous copy dropped above.
		db.execSQL("create table if not exists "+quoteIdentifier(prog_name1)+" as select * from "+quoteIdentifier(prog_name));
		System.out.println("DONE");
	}
	
	public void copy_def_table(int session_id,String pname, String pname1) 
	{
		// Clears the session's rows in the target table before copying, so repeated calls do not
		// duplicate rows.
		Cursor c1 = db.rawQuery("select * from "+quoteIdentifier(pname1)+" where user_id='"+session_id+"'", null);
		if(c1.moveToFirst())
		{
			db.execSQL("delete from "+quoteIdentifier(pname1)+" where user_id='"+session_id+"' ");
			System.out.println("d");
		}
		Cursor c=db.rawQuery("select * from  "+quoteIdentifier(pname)+" where user_id='"+session_id+"'", null);
		
		if(c.moveToFirst())
		{
		do
		{
			String no=c.getString(c.getColumnIndex("aname"));
			String no1=c.getString(c.getColumnIndex("repeatation"));
			String no2=c.getString(c.getColumnIndex("id"));
			String no3=c.getString(c.getColumnIndex("user_id"));
			
			// user_id is read as text and bound as a string such as 7, and the INTEGER column's
			// affinity stores it back as the number 7.
			db.execSQL("insert into "+quoteIdentifier(pname1)+"(id,aname,repeatation,user_id) values(?,?,?,?)", new Object[]{String.valueOf(no2),String.valueOf(no),String.valueOf(no1),String.valueOf(no3)});
			System.out.println("JJ");
			
		} while(c.moveToNext());
	}
		
	}
	
	public void update_rimg_version(String id,byte[] byteimg)
	{
		ContentValues values = new ContentValues();
		values.put("image", byteimg);
		// Replaces only the image blob of an existing download row; an id with no row is left
		// unchanged.
		db.update("relaxation_download", values, "id=?", new String[]{String.valueOf(id)});
		System.out.println("LLL");
		
	}

	public void update_raud_version(String id,long enqueue,String fileName)
	{
		ContentValues values = new ContentValues();
		values.put("audiopath", fileName);
		values.put("d_id", enqueue);
		// Updates the audio file path and download id together, so fetch_downloadID returns the
		// new id afterwards.
		db.update("relaxation_download", values, "id=?", new String[]{String.valueOf(id)});
		
	}

	public void insert_default_details(int session_id,String pname,String aid,String aname,String rptn) 
	{
		// Inserts a single pose row for the session into a default-program table.
		db.execSQL("insert into "+quoteIdentifier(pname)+"(id,aname,repeatation,user_id) values(?,?,?,'"+session_id+"')", new Object[]{String.valueOf(aid),String.valueOf(aname),String.valueOf(rptn)});
	}
	
	/**
	 * Inserts one download row per call without checking for an existing aI; with duplicates,
	 * main_get_img and poses_fetch_downloadID read the first row. The main image is stored as JPEG
	 * at quality 20, with the launcher icon used when none is given.
	 */
	public void downloaded_asanas(String aI,long enqueue1,String fileName,Bitmap main_img)
	{
		ContentValues values=new ContentValues();
		values.put("aI",aI);
		values.put("enqueue",enqueue1);
		values.put("filename",fileName);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		if(main_img==null)
		{
		
			largeIcon.compress(Bitmap.CompressFormat.JPEG, 20, stream);

		}
		else
		{
			main_img.compress(Bitmap.CompressFormat.JPEG, 20, stream);
		}

		byte[] mainbyte = stream.toByteArray();
		values.put("mainImg", mainbyte);
		long a=db.insert("downloaded_asanas", null, values);
		System.out.println("AAA"+a);
	
	}
	
	public void downloaded_step_aimg(String aI,ArrayList<HashMap<String, String>> arrayList_steps,ArrayList<String> tpath,ArrayList<String> spath)
	{
		String sno;
		// One ContentValues is reused, but all four keys are set again on each pass, so no value
		// carries over between steps.
		ContentValues values=new ContentValues();
		// tpath and spath are read by the same index as arrayList_steps, so they must be at least
		// as long or get throws.
		for(int i=0;i<arrayList_steps.size();i++)
		{
			values.put("aI",aI);
			sno = arrayList_steps.get(i).get("STEP_NO");
			values.put("stpno",sno);
			values.put("thumb_img",tpath.get(i));
			values.put("step_img",spath.get(i));
			long a=db.insert("downloaded_step_asana_img", null, values);
			System.out.println("AAM"+a);
		}
	
	}
	
	public void insert_thumb_img_path(String id, String path,String stpno) 
	{
		ContentValues values=new ContentValues();
		values.put("aI",id);
		values.put("thumb_img",path);
		values.put("stpno",stpno);
		// Stores the text null, not SQL NULL, as a placeholder; insert_step_img_path then fills it
		// in by aI and step number, so this must run first or that update matches no row.
		values.put("step_img","null");
		long a=db.insert("downloaded_step_asana_img", null, values);
		System.out.println("INSTHMBPATH"+a);
	}

	public void insert_step_img_path(String id, String path,String stpno) 
	{
		ContentValues values=new ContentValues();
		values.put("step_img",path);
		// Updates every row that matches both aI and stpno.
		db.update("downloaded_step_asana_img", values, "aI=? and stpno=? ", new String[]{String.valueOf(id),String.valueOf(stpno)});
		System.out.println("INSTHMBPATHSTEP");
	}
	
	
	public void update_main_img(String id,Bitmap main_img) 
	{
		
		ContentValues values=new ContentValues();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Same null fallback and quality 20 as downloaded_asanas, applied to an existing row.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		if(main_img==null)
		{
		
			largeIcon.compress(Bitmap.CompressFormat.JPEG, 20, stream);

		}
		else
		{
			main_img.compress(Bitmap.CompressFormat.JPEG, 20, stream);
		}

		byte[] mainbyte = stream.toByteArray();
		values.put("mainImg", mainbyte);
		db.update("downloaded_asanas", values, "aI=?", new String[]{String.valueOf(id)});
		System.out.println("JJK");
	
	}
	/**
	 * Syncs a saved pose's steps. If the pose already has step rows, each incoming step number is
	 * looked up; on a match the changed image fields are updated, the description is always
	 * rewritten, and a change code goes to newypstepverlist. Incoming step numbers with no stored
	 * row are not inserted in this branch. If the pose has no step rows at all, every step is
	 * inserted.
	 */
	public void put_stepdetails(String aI, ArrayList<HashMap<String, String>> arraylist_steps) 
	{
		String stpdesc,stpver,thmbver,stpurl,thmburl,sno;
		int cv;
		ContentValues values;
		Cursor c1=db.rawQuery("select * from my_saved_steps where aI=? ", new String[]{String.valueOf(aI)});
		int cnt1=c1.getCount();
		System.out.println("C"+cnt1);
		if(cnt1 > 0)
		{
			for(int i=0;i<arraylist_steps.size();i++)
				{
					
					sno = arraylist_steps.get(i).get("STEP_NO");
					 stpver= arraylist_steps.get(i).get("STEP_IMG_VER");
					 thmbver= arraylist_steps.get(i).get("IMG_THUMB_VER");
					 stpurl= arraylist_steps.get(i).get("STEP_IMG_URL");
					 thmburl= arraylist_steps.get(i).get("IMG_THUMB_URL");
					 stpdesc = arraylist_steps.get(i).get("STEP_DESC");
	
					Cursor c=db.rawQuery("select * from my_saved_steps where aI=? AND stpno=? ", new String[]{String.valueOf(aI),String.valueOf(sno)});
					int cnt=c.getCount();
					System.out.println("C"+cnt);
					if(c.moveToFirst())
					{
						do
						{
							 // cv: 1 step image changed, 2 thumbnail changed, 3 nothing changed, 4 both changed
							 cv=0;
							 String stepimgv=c.getString(c.getColumnIndex("stepimgver"));
							 String imgthmbv=c.getString(c.getColumnIndex("imgthmbver"));
					
							// Example: stored versions step 1, thumb 1 with incoming step 2, thumb
							// 1 give cv 1, updating only stepimgver and step_img_url. stpver and
							// thmbver must be non-null.
							if(!stpver.equals(stepimgv) && thmbver.equals(imgthmbv))
							{
								cv=1;
								System.out.println("CV1");
								values = new ContentValues();
								values.put("stepimgver", stpver);
								values.put("step_img_url",stpurl);
								db.update("my_saved_steps", values,"aI=? AND stpno=?", new String[]{ aI,sno});
								
					        }
							else if(stpver.equals(stepimgv) && !thmbver.equals(imgthmbv))
							{
								cv=2; 
								System.out.println("CV2");
								 values = new ContentValues();
								values.put("imgthmbver", thmbver);
								values.put("thmb_img_url",thmburl);
								db.update("my_saved_steps", values,"aI=? AND stpno=?", new String[]{ aI,sno});
								
							}
							else if(stpver.equals(stepimgv) && thmbver.equals(imgthmbv))
							{
								cv=3; 
								System.out.println("CV3");
								
							}
							else if(!stpver.equals(stepimgv) && !thmbver.equals(imgthmbv))
							{
								cv=4;
								System.out.println("CV4");
								
								values = new ContentValues();
								values.put("stepimgver", stpver);
								values.put("imgthmbver",thmbver);
								values.put("step_img_url",stpurl);
								values.put("thmb_img_url",thmburl);
								db.update("my_saved_steps", values,"aI=? AND stpno=?", new String[]{ aI,sno});
								
							}
							 // The description is written whatever the version comparison found,
							 // including code 3.
							 values = new ContentValues();
							values.put("stpdesc", stpdesc);
							db.update("my_saved_steps", values,"aI=? AND stpno=?", new String[]{ aI,sno});
							
							HashMap<String, Integer> map= new HashMap<String,Integer>();
							map.put(sno, cv);
							newypstepverlist.add(map);
							System.out.println("VVV"+newypstepverlist);	    
						} while(c.moveToNext());
					}
					c.close();
				}
		}	
		else
		{
			// Reused across iterations; all seven keys are set each time, so nothing leaks from
			// the previous step.
			values = new ContentValues();
			for(int i=0;i<arraylist_steps.size();i++)
			{
				HashMap<String, String> result_relax1 = new HashMap<String, String>();
				result_relax1 = arraylist_steps.get(i);
				String step_img_url = result_relax1.get("STEP_IMG_URL");
				String thumb_img_url = result_relax1.get("IMG_THUMB_URL");
				String stpver1 = result_relax1.get("STEP_IMG_VER");
				String thmbver1 = result_relax1.get("IMG_THUMB_VER");
				String stpno1 = result_relax1.get("STEP_NO");
				String stpdesc1 = result_relax1.get("STEP_DESC");
				
				values.put("aI", aI);
				values.put("stpdesc",stpdesc1);
				values.put("stpno", stpno1);
				values.put("stepimgver", stpver1);
				values.put("imgthmbver", thmbver1);
				values.put("step_img_url", step_img_url);
				values.put("thmb_img_url", thumb_img_url);
				long a=db.insert("my_saved_steps", null, values);
				System.out.println("INSERT STEPS"+a);
			}
		}	
		c1.close();
}

	public void update_audio(String id,long enqueue1,String fileName) 
	{
		ContentValues values=new ContentValues();
		values.put("filename",fileName);
		values.put("enqueue",enqueue1);
		// Replaces the audio file name and download id of the pose's existing row, so
		// poses_fetch_downloadID returns the new id.
		db.update("downloaded_asanas", values,"aI=?", new String[]{String.valueOf(id)});
		
	}

	public void update_step_img(String id,String[] sno,ArrayList<String> tpath,ArrayList<String> spath) 
	{
		ContentValues values=new ContentValues();
		// sno, tpath and spath are parallel by index; tpath and spath must have at least
		// sno.length entries.
		for(int i=0;i<sno.length;i++)
		{
			String sn=sno[i];
			values.put("thumb_img",tpath.get(i));
			values.put("step_img",spath.get(i));
			db.update("downloaded_step_asana_img", values, "aI=? AND stpno=?", new String[]{ id,sn});
		}
	}

	
	
		 public String fetch_ypaname(String id) {
			 String an = null;
			 // Returns the last matching row's name, or null if the pose is not saved.
			 Cursor c=db.rawQuery("select * from my_saved_asanas where aI=? ", new String[]{String.valueOf(id)});
				int cnt=c.getCount();
				Log.e("count",""+cnt);
				if(c.moveToFirst())
				{
		  			do
		  			{
		  				 an=c.getString(c.getColumnIndex("an"));
		  			}while(c.moveToNext());
		  		}
				
				return an;
		}
	
		public String fetch_name(String aid)
		{
			String aname;
			
			String sql = "select aname from asana_todo where id=? ";
			// Searches the to-do rows of every user and returns the first name, or null.
			Cursor data = db.rawQuery(sql, new String[]{String.valueOf(aid)});
			if(data.moveToFirst())
			{
				aname=data.getString(data.getColumnIndex("aname"));
				
			}
			else
			{
				aname=null;
			}
			return aname;
			
		}

		/**
		 * No existence check; is_exist_disclaimer tells whether to call this or update_disclaimer.
		 */
		public void insert_disclaimer(Integer session_id, int status) 
		{
			ContentValues values=new ContentValues();
			values.put("user_id",session_id);
			values.put("status",status);
			long a=db.insert("disclaimer", null, values);
			System.out.println("INSERT"+a);

		}

		public void update_disclaimer(Integer id, int status)
		{
			ContentValues values=new ContentValues();
			values.put("status",status);
			// A null id becomes the literal user_id='null', which matches no row.
			db.update("disclaimer", values,"user_id='"+id+"'", null);
			
		}

		
		/**
		 * True once the session has at least one disclaimer row.
		 */
		public boolean is_exist_disclaimer(Integer session_id) 
		{
			String sql = "select * from disclaimer where user_id='"+session_id+"' ";
			Cursor data = db.rawQuery(sql, null);
			return data.moveToFirst();
			
		}

		public int get_disclaimer_status(Integer session_id) 
		{
			// -1 means no disclaimer row exists for the session; otherwise the first row's status
			// is returned.
			int status =-1;
			String sql = "select * from disclaimer where user_id='"+session_id+"' ";
			Cursor data = db.rawQuery(sql, null);
			if(data.moveToFirst())
			{
				status = data.getInt(data.getColumnIndex("status"));
			}
			return status;
			
		}				
}
