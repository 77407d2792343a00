package com.garlalin.breakingnews.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlalin.breakingnews.DefaultManager;

import java.io.File;
import java.util.ArrayList;

public final class SqlHelper extends SQLiteOpenHelper{
	private final static String DB_Name = "bnewsdatabase.db"; /** Database Name **/
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops and recreates every
	 * table.
	 */
	private final static int DB_version = 1; /** Database Version **/
	/**	VAST SERVING TABLE **/
		// Table name for VAST SERVING
	private final static String Table_Vast = "AdServing";
		// Columns in VAST SERVING TABLE
	private final static String Path = "Path";
	private final static String _AdId = "_AdId";
	private final static String CachePath = "CachePath";
	private final static String Curl = "Curl";
	private final static String counter = "counter";
	private final static String played = "played";
	private final static String Dtc = "Dtc";
	private final static String Dtm = "Dtm";
	private final static String Downloaded = "Downloaded";

	/**VAST Table creation script **/
	private final static String AdServing_create = 
			"CREATE TABLE " + Table_Vast
			+ "("+_AdId+" INTEGER,"+Path+" TEXT,"+CachePath+" TEXT,"+Downloaded+" BOOLEAN,"+Dtc+" BIGINT,"+ Dtm + " BIGINT,"
			+ Curl + " TEXT,"+ counter + " INTEGER," + played + " INTEGER)";

	/**  RSS TABLE  **/
		//RSS table
	private final static String Table_RSS = "RSSreader";
		//Columns in RSS Table
	private final static String _Id = "_Id";
	private final static String FeedUrl = "FeedUrl";
	private final static String HeadLine = "HeadLine";
	private final static String Link = "Link";
	private final static String News = "News";
	private final static String Feed_Dtc = "Dtc";
		//RSS Table creation script
	private final static String RSSreader_create = 
			"CREATE TABLE " + Table_RSS + "(" + _Id + " INTEGER PRIMARY KEY,"
					+ FeedUrl + " TEXT," + HeadLine + " TEXT," + Link + " TEXT,"
					+ News + " TEXT,"+ Feed_Dtc + " BIGINT" + ")";
	
	/** EVENT TRACKER TABLE **/	
		// Track Events table
	private final static String Table_Event_Tracker = "EventTracker";
		// Columns in Track Events table
	private final static String EventID = "EventID";
	private final static String EventUrl = "EventUrl";
	private final static String TrackCount = "TrackCount";
	private final static String hasOccurred = "hasOccurred";
	
		// TrackEvents table creation script
	private final static String EventTracker_create = 
			"CREATE TABLE "+ Table_Event_Tracker +"(" + _AdId + " INTEGER," + EventID + " INTEGER,"
			+ EventUrl + " TEXT," + TrackCount + " INTEGER,"+ hasOccurred + " INTEGER" + ")";
	
	/** INSTANCE **/
	private static SqlHelper instance = null;
	
	/**
	 * Private Constructor
	 * @param context
	 */
	private SqlHelper(Context context) {
		super(context, DB_Name, null ,DB_version);
	}
	
	/**
	 * Returns an instance to this class.
	 * @param context
	 * @return
	 */
	public static SqlHelper getInstance(Context context)
	{
		// Only the Context passed on the first call is used; contexts passed on later calls are
		// ignored.
		if(instance == null)
		{
			synchronized (SqlHelper.class) {
				if(instance == null)
					instance = new SqlHelper(context);
			}
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AdServing_create);
		db.execSQL(RSSreader_create);
		db.execSQL(EventTracker_create);
	}

	/**
	 * deletes Previous versions of the tables and creates new tables
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS "+Table_Vast);
		db.execSQL("DROP TABLE IF EXISTS "+Table_RSS);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Event_Tracker);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Inserts parsed data into DB
	 * @param Pathp = URL of the Media File
	 * @param Curlp = Redirect URL when clicked
	 * @param Capval = Cap Value for the impression
	 * @return Boolean result
	 */
	public boolean parserToDB(int _Adidp,String Pathp, String Curlp,int Capval)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(_AdId,_Adidp);
		values.put(Path,Pathp);
		values.put(Curl,Curlp);
		values.put(counter,Capval);
		values.put(played,0);
		values.put(Downloaded, 0);
		// Dtm is not set, so this row is ignored by the day-filtered queries until downloaderToDB
		// or resetParser runs. _AdId is not a key, so inserting the same id twice leaves two rows.
		// The insert result is ignored and true is always returned.
		values.put(Dtc,System.currentTimeMillis());
		db.insert(Table_Vast, null, values);
		return true;
	}
	
	/**
	 * Inserts parsed Event Tracker data into DB
	 * @param EvtID = Event ID
	 * @param EvtUrl = URL of the Tracking event
	 * @return Boolean result
	 */
	public boolean addingEventTrackersToDB(int _Adidp, int EvtID,String EvtUrl)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(_AdId, _Adidp);
		values.put(EventID, EvtID);
		values.put(EventUrl, EvtUrl);
		values.put(TrackCount, 0);
		values.put(hasOccurred,0);
		// A known ad parsed again keeps its stored trackers.
		if(DatabaseUtils.queryNumEntries(db, Table_Event_Tracker, _AdId + "=? AND " + EventID + "=? AND " + EventUrl + "=?",
				new String[] {String.valueOf(_Adidp), String.valueOf(EvtID), EvtUrl}) == 0)
			db.insert(Table_Event_Tracker, null, values);
		return true;
	}
	
	/**
	 * Updates Cache path, Downloaded, Download Modified time. 
	 * @param Cachepathp = absolute path of the cache file
	 */
	public void downloaderToDB(String Cachepathp, int _AdIdp)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CachePath, Cachepathp);
		values.put(Downloaded, 1);
		// Dtm set here is what first makes a freshly parsed row count for the current day.
		values.put(Dtm, System.currentTimeMillis());
		db.update(Table_Vast, values, _AdId +"=" + _AdIdp, null);
	}
	
	/**
	 * Resets the ad record: Cap Value and played reset to initial value,
	 * click URL taken from DefaultManager.
	 * @param CapVal = Cap Value associated with the File
	 * @return True or False
	 */
	public boolean resetParser(int _AdIdp,int CapVal)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(counter, CapVal);
		values.put(played,0);
		values.put(Curl, DefaultManager.ClickUrl);
		// Setting Dtm to now brings the row into today's counts in adsRemaining, dbToQueue and
		// totalPlayed. The click URL is replaced by DefaultManager.ClickUrl.
		values.put(Dtm, System.currentTimeMillis());
		db.update(Table_Vast, values, _AdId +"=" + _AdIdp, null);
		return true;
	}
	
	/**
	 * When a file is played this function increments the played value
	 * and removes the head of the ad queue.
	 */
	public void played(int _AdIdp)
	{
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT " + played + " FROM " + Table_Vast + " WHERE " + _AdId +"=" + _AdIdp;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		int play_count;
		// If no row matches, play_count becomes 1, but the update then changes nothing.
		if(dbcursor.moveToFirst()) {
			play_count = dbcursor.getInt(0);
		}
		else
			play_count = 0;
		play_count++;
		ContentValues values = new ContentValues();
		values.put(played, play_count);
		db.update(Table_Vast, values, _AdId +"=" + _AdIdp, null);
		dbcursor.close();
		// Removes the queue head no matter which id it holds, so callers must pass the id that was
		// just taken from the head.
		DefaultManager.Ad_q.remove();
	}
	
	/**
	 * Fetches Media Path associated with the UnQueued Id.
	 * @param _AdIdp = unique id that is to be fetched
	 * @return String - File path
	 */
	public String getMediaPath(int _AdIdp)
	{
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + CachePath + " FROM " + Table_Vast + " WHERE " + _AdId +"=" + _AdIdp; 
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		String MPath;
		// Also returns null for a row that exists but has not been downloaded yet, since its
		// CachePath is still NULL.
		if (dbcursor.moveToFirst())
			MPath = dbcursor.getString(0);
		else
			MPath = null;
		dbcursor.close();
		return MPath;
	}
	
	/**
	 * Fetches the redirect Url associated with the unqueued Id.
	 * @param _AdIdp = unique id that is to be fetched.
	 * @return
	 */
	public String getClickURL(int _AdIdp)
	{
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + Curl + " FROM " + Table_Vast + " WHERE " + _AdId +"=" + _AdIdp;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		String clickURL;
		if(dbcursor.moveToFirst())
			clickURL = dbcursor.getString(0);
		else
			clickURL = null;
		dbcursor.close();
		return clickURL;
	}
	
	/**
	 * Checks if the given ID is a new advertisement or not.
	 * @param _AdIdp
	 * @return True if a new add, if not false
	 */
	public boolean isNewEntry(int _AdIdp)
	{
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + Table_Vast + " WHERE " + _AdId +"=" + _AdIdp;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		boolean isNew;
		// A count of zero means no AdServing row has this id.
		if(dbcursor.getCount() == 0)
			isNew = true;
		else
			isNew = false;
		dbcursor.close();
		return isNew;
	}
	
	/**
	 * deletes the record in Db associated with the Id and also the file. 
	 * @param adId = deletes the record and file associated with it.
	 * @return True or False
	 */
	public boolean delVastEntry(int adId)
	{
		// The path must be read before the row is deleted, because afterwards getMediaPath returns
		// null.
		String cacheFile = getMediaPath(adId);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(Table_Vast, _AdId +"=" + adId, null);
		// no cache file exists yet if the ad was never downloaded
		if(cacheFile != null)
			new File(cacheFile).delete();
		return true;
	}

	/**
	 * Inserts RSS Data into RSS table
	 * @param FeedUrl_Temp = RSS Url
	 * @param Headline_Temp = RSS Feed Headline
	 * @param RSS_Link = RSS Feed Link
	 * @param News_Temp = RSS Feed news
	 * @return True or False
	 */
	public boolean FeedIn(String FeedUrl_Temp,String Headline_Temp,String RSS_Link,String News_Temp)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		String query = "SELECT * FROM " + Table_RSS;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		// The first row in an empty table gets _Id 1. Later rows get SQLite's next rowid because
		// _Id is INTEGER PRIMARY KEY.
		if(dbcursor.getCount() == 0)
			values.put(_Id, 1);
		values.put(FeedUrl,FeedUrl_Temp);
		values.put(HeadLine,Headline_Temp);
		values.put(Link,RSS_Link);
		values.put(News,News_Temp);
		values.put(Feed_Dtc,System.currentTimeMillis());
		db.insert(Table_RSS, null, values);
		dbcursor.close();
		return true;
	}
	
	/**
	 * Returns the creation time of the first RSS record, or 0 if there is none.
	 * @return
	 */
	public long getRssFeedDTC()
	{
		long feedTime = 0;
		SQLiteDatabase db = getReadableDatabase();
		// With no ORDER BY, this returns whichever row SQLite yields first, not necessarily the
		// oldest.
		String query = "SELECT " + Feed_Dtc + " FROM " + Table_RSS;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if(dbcursor.moveToFirst()){
			feedTime = dbcursor.getLong(0);
		}
		dbcursor.close();
		return feedTime;
	}
	/**
	 * Fetches Headline from the RSS Table using the lowest timestamp.
	 * @return
	 */
	public String fetchHeadline()
	{
		String Headline_temp = "";
		SQLiteDatabase db =  getReadableDatabase();
		String query = "SELECT " + _Id + "," + HeadLine + " FROM " + Table_RSS + " WHERE " + Feed_Dtc + "= " + "(SELECT MIN(" + Feed_Dtc + ") FROM " + Table_RSS + ")";
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if(dbcursor.moveToFirst()){
			Headline_temp = dbcursor.getString(1);
		}
		dbcursor.close();
		return Headline_temp;
	}
	
	/**
	 * fetches the feed description from the RSS Table and once the news is read makes record discarded from database
	 * @return
	 */
	public String fetchNewsDescription()
	{
		String Description_temp = "";
		// Stays 0 when the table is empty. Rowids start at 1, so the delete below then removes
		// nothing.
		int id = 0;
		SQLiteDatabase db =  getReadableDatabase();
		// Picks the same oldest row as fetchHeadline and then deletes it, so the headline must be
		// read before this call. If several rows share the minimum Dtc, only the first one
		// returned is read and deleted.
		String query = "SELECT " + _Id + "," + News + " FROM " + Table_RSS + " WHERE " + Feed_Dtc + "= " + "(SELECT MIN(" + Feed_Dtc + ") FROM " + Table_RSS + ")";
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if(dbcursor.moveToFirst()){
			id = dbcursor.getInt(0);
			Description_temp = dbcursor.getString(1);
		}
		dbcursor.close();
		db.delete(Table_RSS, _Id+"="+ id, null);
		return Description_temp;
	}
	
	/**
	 * returns the number of news present
	 * @return
	 */
	public int getRSSCount()
	{
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + Table_RSS;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		int count = dbcursor.getCount();
		dbcursor.close();
		return count;
	}
	
	/**
	 * Deletes all the rows from the RSS Table.
	 */
	public void rssDelete()
	{
		SQLiteDatabase db =  getWritableDatabase();
		db.delete(Table_RSS, null, null);
	}
	
	/**
	 * Checks if both the VAST Table and the RSS Table have records.
	 * @return
	 */
	public boolean isReady()
	{
		boolean state = false;
		SQLiteDatabase db = getReadableDatabase();
		String vs_query = "SELECT * FROM " + Table_Vast;
		String rs_query = "SELECT * FROM " + Table_RSS;
		SQLiteCursor vs_cursor = (SQLiteCursor)db.rawQuery(vs_query, null);
		SQLiteCursor rs_cursor = (SQLiteCursor)db.rawQuery(rs_query, null);
		// Both cursors are already open, so the non-short-circuit & only combines two counts that
		// have been read.
		if((vs_cursor.getCount() > 0) & (rs_cursor.getCount() > 0))
		{
			
			state = true;
			
		}
		vs_cursor.close();
		rs_cursor.close();
		return state;
	}
	/**
	 * Checks if RSS table has any feed or not.
	 * @return
	 */
	public boolean rssHasFeed()
	{
		boolean stat = false;
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + Table_RSS;
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		int count = dbcursor.getCount();
		if(count>0){
			stat = true;
		}
		dbcursor.close();
		return stat;
	}

	/**
	 * if there are ads remaining to be played today returns true.
	 * @return
	 */
	public boolean adsRemaining()
	{
		boolean stat = false;
		// Day number counted in whole UTC days since the epoch, so "today" rolls over at UTC
		// midnight, not local midnight. For example, 1,700,000,000,000 ms / 86,400,000 = 19675.
		int currentDay = (int) (System.currentTimeMillis()/86400000);
		SQLiteDatabase db = getReadableDatabase();
		// Only rows whose Dtm falls on the current UTC day are summed. Rows that were never
		// downloaded or reset have a NULL Dtm, so the WHERE test is NULL and they are left out.
		// With no matching rows both SUMs are NULL, getInt reads them as 0, and the method returns
		// false.
		String query = "SELECT SUM(" + counter + ")," + "SUM(" + played + ")" + " FROM " 
					+ Table_Vast + " WHERE " + currentDay + " - (" + Dtm + "/" + 86400000 + ")" +" = 0";
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if(dbcursor.moveToFirst()){
			if(dbcursor.getInt(0) > (dbcursor.getInt(1))){
				// Also requires that today's played total has not gone past
				// DefaultManager.VASTEntries.
				if(dbcursor.getInt(1) <= DefaultManager.VASTEntries)
					stat = true;
			}
		}
		dbcursor.close();
		return stat;
	}
	
	/**
	 * Adds all the available ad Id's to message queue.
	 */
	public void dbToQueue()
	{
		int currentDay = (int) (System.currentTimeMillis()/86400000);
		SQLiteDatabase db = getReadableDatabase();
		// Uses the same current-day filter as adsRemaining and totalPlayed, so the three methods
		// agree on which rows count.
		String query = "SELECT "+_AdId+"," + counter +","+ played +" FROM " + Table_Vast + " WHERE " + currentDay + " - (" + Dtm + "/" + 86400000 + ")" +" = 0";
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if(dbcursor.moveToFirst())
		{
			do
			{
				int Adid;
				int count = dbcursor.getInt(1);
				int play = dbcursor.getInt(2);
				// Each ad is queued once per remaining play. For example, counter 3 and played 1
				// offers the id twice. Existing queue entries are kept, not cleared.
				int iterate = count-play;
				if(iterate > 0)
				{
					Adid = dbcursor.getInt(0);
					for(;iterate > 0;iterate--)
					{
						DefaultManager.Ad_q.offer(Adid);
					}
				}
			}while(dbcursor.moveToNext());
		}
		dbcursor.close();
	}

	/**
	 * returns the count of all the ad that are played.
	 * @return
	 */
	public int totalPlayed()
	{
		int tot=0;
		int currentDay = (int) (System.currentTimeMillis()/86400000);
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT SUM(" + played +") FROM " + Table_Vast + " WHERE " + currentDay + " - (" + Dtm + "/" + 86400000 + ")" +" = 0";
		SQLiteCursor dbcursor = (SQLiteCursor) db.rawQuery(query, null);
		if (dbcursor.moveToFirst()) {
			tot = dbcursor.getInt(0);
		}
		dbcursor.close();
		return tot;		
	}
	
	/**
	 * Methods related to Tracker Events
	 */

	/**
	 * When a event is tracked this functions decrements the hasOccurred count by 1
	 */
	public void isTracked(String tIUrl)
	{
		SQLiteDatabase db = getWritableDatabase();
		String s = "UPDATE " + Table_Event_Tracker
                + " SET "
                + hasOccurred + "=" + hasOccurred + "-1"
                + " WHERE " + EventUrl + "=?";
		db.execSQL(s, new String[]{tIUrl});
	}
	
    /**
     * Deletes all rows from Event Tracker DB.
     */
	public void clearRecords()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(Table_Event_Tracker, null, null);
	}
	
	/**
	 * when an Event occurs this method is called to update the Has Occurred count
	 */
	public void hasOccurred(int ad_played, int _EventId)
	{
		SQLiteDatabase db = getWritableDatabase();
		String s = "UPDATE " + Table_Event_Tracker
                + " SET "
                + hasOccurred + "=" + hasOccurred + "+1, " + TrackCount + "=" + TrackCount +"-1"
                + " WHERE " + _AdId +"=? AND "+ EventID + "=?";
		db.execSQL(s, new String[]{String.valueOf(ad_played),String.valueOf(_EventId)});
	}
	
	/**
	 * Sets the CAP Value for the Tracker events associated with the Unqued ID corresponding to that Ad.
	 */
	public void setTrackCount(int adId, int _CapValue)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TrackCount, _CapValue);
		// The literal "_AdId" equals the _AdId column constant. Every tracker row of the ad gets
		// the new count.
		db.update(Table_Event_Tracker,values, "_AdId = " + adId, null);
	}
	
	/**
	 * gets the list of tracker Urls for which Event has Occurred(has occurred > 0)
	 */
	public ArrayList<String> fetchOccurredEvents()
	{
		ArrayList<String> mArrayList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// Only rows with at least one pending occurrence are returned, so an empty list means
		// nothing is left to report.
		String query = "SELECT " + EventUrl + " FROM " + Table_Event_Tracker + " WHERE " + hasOccurred +">=1";
		Cursor mCursor = db.rawQuery(query, null);
		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
		// runs.
		mCursor.moveToFirst();
		while(!mCursor.isAfterLast())
		{
			mArrayList.add(mCursor.getString(mCursor.getColumnIndex(EventUrl)));
			mCursor.moveToNext();
		}
		mCursor.close();
		return mArrayList;
	}
}
