package com.dc.ibuywesell.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton over the watchlist database. TABLE_NAME holds one row per ad id, written by
 * addWatchlistItem. TABLE_NAME_IMAGE holds that ad's images, linked only by the same ad id.
 */
public class FavoriteAdsDbManager {

	/**
	 * The database name used for favorite/watchlist items
	 */
	private static final String DB_NAME = "ibws.watchlist.db";
	/**
	 * The database version for the favorite/watchlist store
	 */
	private static final int DB_VERSION = 4;
	/**
	 * The name of the table for the favorite/watchlist ad table
	 */
	static final String TABLE_NAME = "watchlist";
	/**
	 * The name of the table for the favorite/watchlist image object table
	 */
	static final String TABLE_NAME_IMAGE = "watchlist_image";

	private static final String KEY_ID          = "_id";
	public static  final String KEY_AD_ID       = "col_ad_id";
	private static final String KEY_LOC_ID      = "col_loc_id";
	public static final String KEY_DATE        = "col_date";
	public static final String KEY_HEADING     = "col_heading";
	public static final String KEY_CONDITION   = "col_cond_id";
	public static final String KEY_PRICE       = "col_price";
	public static final String KEY_TYPE        = "col_type";
	public static final String KEY_FREETEXT    = "col_free_text";
	public static final String KEY_LOC_NAME    = "col_loc_name";
	public static final String KEY_NEGOTIABLE  = "col_negotiable";
	public static final String KEY_CAT_NAME    = "col_cat_name";
	public static final String KEY_IMAGE_NAME  = "col_image_name";
	public static final String KEY_THUMB_NAME  = "col_thumb_name";

	/**
	 * Values stored in KEY_TYPE; favorites and watchlist entries share one table.
	 */
	public static final int TYPE_FAVORITE = 0;
	public static final int TYPE_WATCHLIST = 1;

	private final SQLiteDatabase mDb;

	private static FavoriteAdsDbManager mWatchlistDbManager = null;

	/**
	 * Create a single instance reference of the favorite/watchlist database manager object
	 */
	public static FavoriteAdsDbManager createOnlyInstance(Context ctx){
		// Only the first context is used; later calls return the existing instance whatever
		// context they pass.
		if (mWatchlistDbManager == null) {
			mWatchlistDbManager = new FavoriteAdsDbManager(ctx);
		}
		return (mWatchlistDbManager);
	}
	
	/**
	 * Get the database manager instance 
	 */
	public static FavoriteAdsDbManager get(){
		// Returns null until createOnlyInstance has run.
		return mWatchlistDbManager;
	}

	/**
	 * Internal constructor used by singleton approach
	 * @param ctx Application context
	 */
	private FavoriteAdsDbManager(Context ctx) {
		WatchlistDBHelper mDbHelper = new WatchlistDBHelper(ctx);
		// getWritableDatabase runs onCreate or onUpgrade when needed, so constructing the manager
		// may do schema work.
		mDb = mDbHelper.getWritableDatabase();
	}


	/**
	 * Remove a watchlist item using its ID in the database 
	 */
	public int removeWatchlistItem(int id)
	{
		// Deletes by row id and returns the number of rows removed. Rows in TABLE_NAME_IMAGE are
		// not touched.
		return mDb.delete(TABLE_NAME, KEY_ID + "=" + id , null);
	}

	/**
	 * Remove a watchlist item identified by an AdItem object
	 */
	public int removeWatchlistByAdItem(AdItem adItem)
	{
		// Returns 0 when no row has this ad id; image rows stay.
		return mDb.delete(TABLE_NAME, KEY_AD_ID + "=" + adItem.getAdId() , null);
	}

	
	/**
	 * Add the given AdItem ad to the watchlist database
	 * @param adItem An AdItem object offering for sale
	 */
	public long addWatchlistItem(AdItem adItem, int type) {
		ContentValues cv;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String loc_name = GlobalData.getLocationNameFromId(adItem.getLocationId());

		System.out.println("FavoriteAdsDbManager.addWatchlistItem() loc_id= "
				+ adItem.getLocationId() + " loc_name= " + loc_name);
	
		// The cast throws ClassCastException if getAdImagesObjects returns a List that is not an
		// ArrayList.
		ArrayList<AdImageObject> adImageList = (ArrayList<AdImageObject>) adItem.getAdImagesObjects();
		// With a null image list, earlier image rows for this ad are kept; an empty one clears
		// them.
		if (adImageList != null)
		{
			// remove all previous watchlist item images 
			mDb.delete(TABLE_NAME_IMAGE, KEY_AD_ID + "=" +
					adItem.getAdId(), null);

			// insert all images to database
			for (AdImageObject item: adImageList) {
				Log.i("iBuyweSell", "insert image to watchlist: " + item.mAdImage);
				ContentValues cvimg = new ContentValues();
				cvimg.put(KEY_AD_ID, adItem.getAdId());
				cvimg.put(KEY_IMAGE_NAME, item.mAdImage);
				cvimg.put(KEY_THUMB_NAME, item.mAdThumbImage);
				
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(TABLE_NAME_IMAGE);
				mDb.insert(TABLE_NAME_IMAGE, null, cvimg);
			}
		}
		
		cv = new ContentValues();
		// Stores only the current day as yyyy-MM-dd in the default time zone; the time of day is
		// lost.
		cv.put(KEY_DATE, df.format(date));
		cv.put(KEY_HEADING, adItem.getHeading());
		// Price and symbol are joined into one string, so 25 and "$" give "25$".
		cv.put(KEY_PRICE, adItem.mPrice + adItem.getCurrencySymbol());
		cv.put(KEY_CONDITION, adItem.getConditionId());
		cv.put(KEY_FREETEXT, adItem.getFreeText());
		cv.put(KEY_LOC_ID, adItem.getLocationId());
		cv.put(KEY_AD_ID, adItem.getAdId());
		cv.put(KEY_LOC_NAME, loc_name);
		cv.put(KEY_TYPE, type);
		cv.put(KEY_NEGOTIABLE, adItem.mPriceNegotiable);
		cv.put(KEY_CAT_NAME, adItem.getCategoryName());

		// first try to delete a previous favorite/watchlist item with the same ad id from db.
		mDb.delete(TABLE_NAME, KEY_AD_ID + "=" +
				adItem.getAdId(), null);

		// Delete then insert keeps one row per ad id, but the row gets a new _id each time, so ids
		// held elsewhere no longer match. Returns the new row id, or -1 on failure.
		return mDb.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Fetch all watchlist items
	 */
	public Cursor fetchWatchlistItems()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		Cursor c = qb.query(mDb, null, null, null, null, null, null);
		// The caller owns the cursor and must close it. Check getCount first, since an empty
		// result has no row to read.
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Fetch a watchlist item with the given database id 
	 */
	public Cursor fetchWatchlistItem(int id)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
        qb.appendWhere(KEY_ID + " = " + id);
		Cursor c = qb.query(mDb, null, null, null, null, null, null);
		c.moveToFirst();
		// Same positioning and ownership rules as fetchWatchlistItems.
		return c;
	}

	/**
	 * Fetch a watchlist item with the given ad item id 
	 */
	public Cursor fetchWatchlistItemByAdItemId(int ad_id) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
        qb.appendWhere(KEY_AD_ID + "=" + ad_id);
		Cursor c = qb.query(mDb, null, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Fetch all images of a watchlist item identified by its ad_id 
	 */
	public Cursor fetchWatchlistItemImages(int ad_id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME_IMAGE);
        qb.appendWhere(KEY_AD_ID + " = " + ad_id);
		Cursor c = qb.query(mDb,  null, null, null, null, null, null);
		c.moveToFirst();
		// Rows come back in no defined order.
		return c;
	}


	/**
	 * Helper class for watchlist/favorites
	 */
	private static final class WatchlistDBHelper extends SQLiteOpenHelper 
	{
		
		/**
		 * SQLite treats these types as affinities, so a value that does not look numeric stays
		 * text in an INTEGER column.
		 */
		private static final String DATABASE_CREATE = "CREATE TABLE " + 
			TABLE_NAME + " ("				+
				KEY_ID         + " INTEGER PRIMARY KEY, " + 
				KEY_HEADING    + " INTEGER, " +
				KEY_LOC_ID     + " INTEGER, "     +
				KEY_TYPE       + " INTEGER, "     +
				KEY_AD_ID      + " INTEGER, "     +
				KEY_FREETEXT   + " TEXT, "     +
				KEY_PRICE      + " INTEGER, "      +
				KEY_CONDITION  + " TEXT, " +
			    KEY_LOC_NAME   + " TEXT, "                +
				KEY_CAT_NAME   + " TEXT, "                +
				KEY_NEGOTIABLE + " INTEGER, "               +
				KEY_DATE       + " DATE"                + 
		 ");";

		private static final String DATABASE_CREATE_IMAGES = "CREATE TABLE " + 
			TABLE_NAME_IMAGE + " ("				+
				KEY_ID         + " INTEGER PRIMARY KEY, " + 
				KEY_AD_ID      + " INTEGER, "     +
				KEY_IMAGE_NAME + " TEXT, "     +
				KEY_THUMB_NAME + " TEXT"      +
		 ");";

		WatchlistDBHelper(Context context) {
			// Raising DB_VERSION makes onUpgrade run on existing installs.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE_IMAGES);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Upgrading discards every saved favorite, watchlist entry and image instead of
			// migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_IMAGE);
			onCreate(db);

		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

	}


}
