/*
 * Builds and queries an SQLite store holding a city catalogue (world_city) and the user's chosen
 * cities (user_data). The catalogue is filled from a semicolon-separated raw resource; chosen
 * cities refer to catalogue _id values and carry a sequence number for manual order. Creation and
 * upgrade drop, recreate and refill tables through the table helpers. Callers must call
 * openDataBase first: every public query and change method checks the shared myDataBase handle,
 * and while it is unset it does nothing or returns null.
 */
package com.dravavia.worldtime.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravavia.worldtime.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper{
 
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.dravavia.worldtime/databases/";
    private static String DB_NAME = "WorldClock";
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
    int[] _ids;

    /**
     * Version 10 is the schema version. A missing store runs onCreate, and a store with a lower
     * stored version runs onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 10);
        this.myContext = context;
    }	
    
    /**
     * Maps each column name the joined query may request to itself, so SQLiteQueryBuilder accepts
     * these names and rejects any other projection column.
     */
    private static HashMap<String, String> sTablesProjectionMap;
    static {
        /*
         * Creates a projection map for the columns of the joined world city and user data tables
         */
    	sTablesProjectionMap = new HashMap<String, String>();
    	sTablesProjectionMap.put(DBTables._ID, DBTables._ID);
    	sTablesProjectionMap.put(DBTables.WorldCity.CITY, DBTables.WorldCity.CITY);
    	sTablesProjectionMap.put(DBTables.WorldCity.COUNTRY, DBTables.WorldCity.COUNTRY);
    	sTablesProjectionMap.put(DBTables.WorldCity.OFFSET, DBTables.WorldCity.OFFSET);
    	sTablesProjectionMap.put(DBTables.WorldCity.DST_START, DBTables.WorldCity.DST_START);
    	sTablesProjectionMap.put(DBTables.WorldCity.DST_END, DBTables.WorldCity.DST_END);
    	sTablesProjectionMap.put(DBTables.UserData.SEQUENCE_NO, DBTables.UserData.SEQUENCE_NO);
    	sTablesProjectionMap.put(DBTables.UserData.WORLD_CITY_ID, DBTables.UserData.WORLD_CITY_ID);
    }
	
    /**
     * Must run before the other methods because it sets the shared handle; opening may first
     * trigger onCreate or onUpgrade.
     */
    public void openDataBase() throws SQLException{
        myDataBase = getWritableDatabase();
    }
    
    /**
     * Returns every catalogue row ordered by _id, or null when openDataBase has not run.
     */
    public Cursor listCities() throws SQLException {
    	Cursor mCursor = null;
    	if ( myDataBase != null )
    	{
    	mCursor =  myDataBase.query(DBTables.WORLD_CITY_TABLE_NAME, 
    			new String[] { 
    				    DBTables._ID,
    					DBTables.WorldCity.CITY,
    					DBTables.WorldCity.COUNTRY,
    					DBTables.WorldCity.OFFSET,
    					DBTables.WorldCity.DST_START,
    					DBTables.WorldCity.DST_END},
    					null, null, null, null, DBTables._ID);
    	}
    	return mCursor;

    }

    /**
     * Returns the chosen cities with their catalogue details by inner-joining
     * user_data.world_city_id to world_city._id, so catalogue cities without a user_data row are
     * left out. A null sort falls back to sequence_no, the manual order; any other value is used
     * as the ORDER BY text as given.
     */
    public Cursor getSelectedlist(String sort) throws SQLException {
    	Cursor mCursor = null;
    	if(sort==null){
    		/*manually sorted reference in table*/
    		sort = DBTables.UserData.SEQUENCE_NO;
    	}

    	if ( myDataBase != null )
    	{
	        // Set the table
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables(DBTables.WORLD_CITY_TABLE_NAME+" inner join " 
	        		     +" user_data on "+DBTables.WORLD_CITY_TABLE_NAME
	        		     +"._id = "+ DBTables.USER_DATA_TABLE_NAME +"." + DBTables.UserData.WORLD_CITY_ID +" ");
	        qb.setProjectionMap(sTablesProjectionMap);
	    	mCursor =  qb.query(myDataBase, new String[] { 
				    DBTables._ID,
					DBTables.WorldCity.CITY,
					DBTables.WorldCity.COUNTRY,
					DBTables.WorldCity.OFFSET,
					DBTables.WorldCity.DST_START,
					DBTables.WorldCity.DST_END}, 
					null, null, null, null, 
				    sort);
    	}
    	return mCursor;
    }
    
    /**
     * Looks up one catalogue row by its _id column. The id is quoted as text, but SQLite applies
     * _id's integer affinity, so it still compares as a number.
     */
    public Cursor getCityDetails( long row_id) throws SQLException {
    	String where;
    	Cursor mcursor = null;
    	where=DBTables._ID+" = '"+row_id+"'";
    	if ( myDataBase != null )
    	{
    	mcursor =  myDataBase.query(DBTables.WORLD_CITY_TABLE_NAME, 
    			new String[] { 
    					DBTables.WorldCity.CITY,
    					DBTables.WorldCity.COUNTRY,
    					DBTables.WorldCity.OFFSET,
    					DBTables.WorldCity.DST_START,
    					DBTables.WorldCity.DST_END},
    					where, null, null, null, null);
    	}
    	return mcursor;
    }

    /**
     * Matches on SQLite's rowid, not the _id column; because _id is not declared a primary key,
     * the two can differ. Returns null when no row matches or no database is open.
     */
    public String getSelectedCity(long rowId){
    	String city = null;
    	String sql="rowid = "+rowId;
    	Cursor c;
    	if ( myDataBase != null )
    	{
	    	c = myDataBase.query(DBTables.WORLD_CITY_TABLE_NAME, 
	    			new String[]{DBTables.WorldCity.CITY}, sql, null, 
	    			null, null, null);
	    	if(c.getCount() > 0){
	    		c.moveToFirst();
	    		city = c.getString(0);
	    	}
	    	c.close();
    	}
    	return city;	
    }

    /**
     * Matches city and country exactly through bound arguments and returns the _id of the first
     * match, or null when nothing matches.
     */
    public Integer getIdFromCity(String city, String country) throws SQLException {
    	String where;
    	Integer id = null;
    	Cursor c = null;
    	if ( myDataBase != null )
    	{
	    	where="city=? and country = ?";
	    	c = myDataBase.query(DBTables.WORLD_CITY_TABLE_NAME, 
	    			new String[]{DBTables._ID}, where, 
	    			new String[]{city, country}, null, null, null);
    	}
    	if( c != null && c.getCount() != 0)
    	{
    		c.moveToFirst();
    		id = c.getInt(0);

    	}
    	if (c != null)
    		c.close();
    	return id;
    }
    /**
     * Translates a catalogue rowid into the stored _id value, which is what user_data refers to.
     * Returns null when no row has that rowid.
     */
    public Integer getIdFromRowId(long row_id) throws SQLException {
    	Integer id = null;
    	Cursor c;
    	if ( myDataBase != null )
    	{
    		String where="rowid="+row_id;
	    	c = myDataBase.query(DBTables.WORLD_CITY_TABLE_NAME, 
	    			new String[]{DBTables._ID}, where, 
	    			null, null, null, null);
	    	if(c.getCount() != 0)
	    	{
	    		c.moveToFirst();
	    		id = c.getInt(0);
	    	}
	    	c.close();
    	}
    	return id;
    }

    
    private Boolean isExists(int world_city_id){
    	Cursor c = null;
    	if ( myDataBase != null )
    	{
	    	String sql = "select "+ DBTables.UserData.WORLD_CITY_ID
	    	+" from " + DBTables.USER_DATA_TABLE_NAME
	    	+" where " + DBTables.UserData.WORLD_CITY_ID+"="+world_city_id;
	
	    	c = myDataBase.rawQuery(sql, null);
	    	if (c.getCount() == 0){
	    		c.close();
	    		return false;
	    	}
	    	c.close();
    	}
    	return true;
    }
    
    /**
     * Returns one more than the highest sequence_no. max() yields NULL on an empty table, so the
     * result is then 1; with stored values 1, 2 and 5 it is 6.
     */
    private int getNextSequenceNo()
    {
    	int max = 0;
    	if ( myDataBase != null )
    	{
    		Cursor c;
	    	String sql = "select max("+DBTables.UserData.SEQUENCE_NO
	    	+") from "+DBTables.USER_DATA_TABLE_NAME;
	    	c = myDataBase.rawQuery(sql, null);
	    	c.moveToFirst();
	    	if(Boolean.FALSE.equals(c.isNull(0)))
	    	{
		    	max = c.getInt(0);
	    	}
	    	c.close();
    	}
    	
    	max = max + 1;
    	return max;
    }
    
    /**
     * Adds a catalogue city to the chosen list. An unknown city and country pair is ignored, and a
     * city already in the list only shows a short toast. Otherwise a user_data row is appended
     * after the current highest sequence number, so the city appears last in the default order.
     */
    public void insertSelection(String city, String country) throws SQLException{
    	Integer world_city_id=0;
    	ContentValues values = new ContentValues();

    	world_city_id = getIdFromCity(city, country);
    	if (world_city_id!=null)
    	{
	    	if (Boolean.TRUE.equals(isExists(world_city_id))){
		    	Toast.makeText(myContext, city+" already in the list", Toast.LENGTH_SHORT).show();	
	    	}
	    	else if(world_city_id!=null)
	    	{
	    		values.put(DBTables.UserData.WORLD_CITY_ID,world_city_id);
	    		values.put(DBTables.UserData.SEQUENCE_NO,getNextSequenceNo());
	    		if ( myDataBase != null )
	    		{
	    	    	myDataBase.insert(DBTables.USER_DATA_TABLE_NAME,null , values);
	    		}
	    	}
    	}	
    }
    
    /**
     * Removes from the chosen list the city whose catalogue rowid is given. The rowid is first
     * mapped to _id because user_data stores _id values. Every user_data row with that id is
     * deleted, and an unknown rowid deletes nothing.
     */
    public void deleteList(long rowId) throws SQLException {
    	Integer i = getIdFromRowId(rowId);
    	if(i != null) {
	    	String sql = DBTables.UserData.WORLD_CITY_ID +"=" + i;
	    	if ( myDataBase != null )
	    	{
	    		myDataBase.delete(DBTables.USER_DATA_TABLE_NAME, sql, null);
	    	}
        }
    }

    /**
     * Closes the handle opened by openDataBase before the base helper closes its own.
     */
    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();
    	super.close();
    }
 
	/**
	 * Drops first so the rebuild starts from no tables, then creates both tables and fills only
	 * the catalogue, so the chosen list starts empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		dropTableWorldCity(db);
		dropTableUserData(db);
		createTableWorldCity(db);
		createTableUserData(db);
		populateTable(db);
	}
	
	/**
	 * _id here is a plain NOT NULL integer, not a primary key, so SQLite keeps a separate rowid.
	 * The catalogue file supplies the _id values.
	 */
	public void createTableWorldCity(SQLiteDatabase db){
    	String sql ="CREATE TABLE " 
    		         + DBTables.WORLD_CITY_TABLE_NAME
    		         + " (" 
    		         + "\"" +DBTables._ID+"\"" +" INTEGER NOT NULL,"
    		         + "\"" + DBTables.WorldCity.CITY +"\"" + " TEXT NOT NULL,"
    		         + "\"" + DBTables.WorldCity.COUNTRY+"\"" + " TEXT,"
    		         + "\"" + DBTables.WorldCity.OFFSET+"\"" + " INTEGER,"
    		         + "\"" + DBTables.WorldCity.DST_START+"\"" + " TEXT, "
    		         + "\"" + DBTables.WorldCity.DST_END+"\"" + " TEXT)";
    	db.execSQL(sql);		
	}
	
	/**
	 * There are no constraints, so the schema does not stop duplicate world_city_id rows;
	 * insertSelection checks isExists before inserting for that reason.
	 */
	public void createTableUserData(SQLiteDatabase db){
    	String sql = "CREATE TABLE "+ DBTables.USER_DATA_TABLE_NAME + " (" 
    		         + "\"" + DBTables.UserData.SEQUENCE_NO +"\"" +" INTEGER,"
    		         + "\"" + DBTables.UserData.WORLD_CITY_ID+"\"" + " INTEGER)";
    	db.execSQL(sql);
		
	}
	
	/**
	 * Expects at least six fields in the order id, city, country, offset, DST start, DST end. City
	 * and country are trimmed, the rest are stored as given, and fields past the sixth are
	 * ignored.
	 */
	public void insertRow(SQLiteDatabase db, String sCityRecord[]) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBTables._ID,sCityRecord[0]);
		initialValues.put(DBTables.WorldCity.CITY,sCityRecord[1].trim());
		initialValues.put(DBTables.WorldCity.COUNTRY,sCityRecord[2].trim());
		initialValues.put(DBTables.WorldCity.OFFSET,sCityRecord[3]);
		initialValues.put(DBTables.WorldCity.DST_START,sCityRecord[4]);
		initialValues.put(DBTables.WorldCity.DST_END,sCityRecord[5]);
		db.insert(
				DBTables.WORLD_CITY_TABLE_NAME, 
				null, 
				initialValues
				);
	}	
	
	/**
	 * Reads the raw city file line by line and splits each line on semicolons. A line with fewer
	 * than six fields, for example five, is skipped. Read or close failures are rethrown
	 * unchecked, which aborts the create or upgrade.
	 */
	private void populateTable(SQLiteDatabase db) {
		
		InputStream cityListFile = myContext.getResources().openRawResource(R.raw.world_city);
		
		BufferedReader reader = new BufferedReader( new InputStreamReader(cityListFile));
		String line;
		try {
			while((line = reader.readLine()) != null) {
				String[] sCityRecord = TextUtils.split(line, ";");
				if(sCityRecord.length >= 6)
				{
				 insertRow(db, sCityRecord);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}		
    }
	/**
	 * Reports false until openDataBase has set the handle.
	 */
	public Boolean isOpen()
	{
		if (myDataBase != null)
		{
			return myDataBase.isOpen();
		}
		else return false;
	}
	
	/**
	 * Stores db as the shared handle, then always rebuilds and refills the catalogue. The chosen
	 * list is reset only when newVersion is 3. With the version 10 passed to the constructor,
	 * upgrades keep user_data, whose world_city_id values then point into the refilled catalogue.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		myDataBase = db;

		dropTableWorldCity(db);
		createTableWorldCity(db);
		
	    if(newVersion == 3)
	    {
	    	dropTableUserData(db);
			createTableUserData(db);
	    }

	    populateTable(db);
	}
	
	private void dropTableWorldCity(SQLiteDatabase db){
		String sql;
		sql = "drop table if exists " + DBTables.WORLD_CITY_TABLE_NAME;
		db.execSQL(sql);
	}

	/**
	 * Also drops android_metadata, the table Android uses to record the database locale.
	 */
	private void dropTableUserData(SQLiteDatabase db){
		String sql = "drop table if exists "+ DBTables.USER_DATA_TABLE_NAME;
		db.execSQL(sql);
		
	    sql = "drop table if exists android_metadata";
	    db.execSQL(sql);
	}
}
