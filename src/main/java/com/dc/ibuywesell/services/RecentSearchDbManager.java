/*
 * Stores recent searches in a local SQLite table and keeps one row per category and location pair,
 * as long as rows are added only through addRecentSearchItem. createOnlyInstance must run once
 * with a Context before get returns a non-null manager. The nested helper creates the table, and
 * on any version change it drops and recreates the table, so saved rows are lost.
 * addRecentSearchItem looks up an existing row for the same category and location and reuses its
 * _id, so replace overwrites that row instead of adding a duplicate.
 */
package com.dc.ibuywesell.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.SearchItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentSearchDbManager {

	private static final String DB_NAME = "ibws.recent.db";
	private static final int DB_VERSION = 1;
	static final String TABLE_NAME = "recent";

	private static final String KEY_ID          = "_id";
	private static final String KEY_CAT_ID      = "col_cat_id";
	private static final String KEY_LOC_ID      = "col_loc_id";
	public static final String KEY_DATE        = "col_date";
	public static final String KEY_LOC_NAME    = "col_loc_name";
	public static final String KEY_CAT_NAME    = "col_category";
	private static final String KEY_FREETEXT    = "col_free_text";
	private static final String KEY_ORDER_BY    = "col_orderby";

	private final SQLiteDatabase mDb;

	private static RecentSearchDbManager mRecentSearchDbManager = null;

	public static RecentSearchDbManager createOnlyInstance(Context ctx){
		if (mRecentSearchDbManager == null) {
			mRecentSearchDbManager = new RecentSearchDbManager(ctx);
		}
		return (mRecentSearchDbManager);
	}
	
	/**
	 * Returns null until createOnlyInstance has been called.
	 */
	public static RecentSearchDbManager get(){
		return (mRecentSearchDbManager);
	}

	/**
	 * Opening the writable database here runs the helper's onCreate or onUpgrade when needed.
	 */
	private RecentSearchDbManager(Context ctx) {
		RecentSearchDBHelper mDbHelper = new RecentSearchDBHelper(ctx);
		mDb = mDbHelper.getWritableDatabase();
	}

	
	public long addRecentSearchItem(SearchItem searchItem) {
		ContentValues cv;
		// Only the calendar day is stored, with no time part.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String loc_name = GlobalData.getLocationNameFromId(searchItem.getLocationId());

		cv = new ContentValues();
		cv.put(KEY_DATE, df.format(date));
		cv.put(KEY_CAT_ID, searchItem.getCategoryId());
		cv.put(KEY_CAT_NAME, searchItem.getCategoryName());
		cv.put(KEY_FREETEXT, searchItem.getFreeText());
		cv.put(KEY_ORDER_BY, searchItem.getOrderBy());
		cv.put(KEY_LOC_ID, searchItem.getLocationId());
		cv.put(KEY_LOC_NAME, loc_name);

		// check category and location item and set id, if it is present in database
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
        qb.appendWhere(KEY_CAT_ID + "=" + searchItem.getCategoryId() + " AND " +
        			   KEY_LOC_ID + " = " + searchItem.getLocationId());
		Cursor c = qb.query(mDb, null, null, null, null, null, null);
		c.moveToFirst();
		
		// With a match, its _id is put into the values so replace overwrites that row. With no
		// match, no _id is set and replace inserts a new row with a fresh key. For example, if
		// category 5 with location 2 is already stored as _id 7, row 7 is updated in place.
		if (c.getCount() >= 1)
		{
			int id = c.getInt(c.getColumnIndex(KEY_ID));
			cv.put(KEY_ID, id);
		}
		c.close();

		// Returns the affected row id, or -1 if the replace fails.
		return mDb.replace(TABLE_NAME, null, cv);
	}

	/**
	 * Returns every stored search in no set order, already moved to the first row. The caller owns
	 * the cursor and must close it.
	 */
	public Cursor fetchRecentSearchItems()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		Cursor c = qb.query(mDb, null, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private static final class RecentSearchDBHelper extends SQLiteOpenHelper 
	{
		
		private static final String DATABASE_CREATE = "CREATE TABLE " + 
			TABLE_NAME + " ("				+
				KEY_ID       + " INTEGER PRIMARY KEY, " + 
				KEY_CAT_ID   + " INTEGER, "     +
				KEY_LOC_ID   + " INTEGER, "     +
				KEY_FREETEXT + " TEXT, "     +
				KEY_ORDER_BY + " TEXT, "     +
				KEY_CAT_NAME + " TEXT, "     +
				KEY_LOC_NAME + " TEXT, "     +
				KEY_DATE     + " DATE"   +
		 ");";

		RecentSearchDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);

		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

	}


}
