package com.dc.ibuywesell.data;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.widget.Toast;

import com.dc.ibuywesell.MainActivity;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.entities.CurrencyItem;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.PlaceItem;
import com.dc.ibuywesell.entities.SearchItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.facebook.android.Facebook;
import com.localytics.android.LocalyticsSession;
import com.zaldavik.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application's shared state. What must outlive the process is stored through
 * SharedPreferencesWrapper.
 */
public class GlobalData {

	public static final int ADS_PER_PAGE = 20;
	public static final int GALLERY_ID = 100;
	public static final int CAMERA_ID = 200;
	public static final String PACKAGE_NAME = "com.dc.ibuywesell";
	private static final String FACEBOOK_APP_ID = "ibws";

	public static int SEARCH_RESULT_TOTAL = 0;
	public static int LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID = 0;
	public static boolean REFRESH_FAVORITES_LIST = false;
	public static boolean IS_NEW_MARKET_SELECTED = false;
	public static Facebook facebook = new Facebook(FACEBOOK_APP_ID);

	private static GlobalData instance;

	/* user */
	public String mUserName;
	public String mUserEmail;
	public String mUserPasswordMD5;
	public String mUserPhone;
	public String mUserID;
	public String mNotLoggedInUserName;
	public String mNotLoggedInUserEmail;
	public String mNotLoggedInUserPhone;
	public int mUserLocationId = new SearchItem().getLocationId();
	private boolean mIsLoggedIn;

	/* application */
	public Context mAppContext;
	public Locale mLocale;
	public MainActivity mIBuyweSellActivity;
	private LocalyticsSession mLocalyticsSession;

	/* views */
	public SearchItem mSearchItem = new SearchItem();
	public AdItem mSelectedAdItem;
	public AdItem mCreateAdItem = new AdItem();
	public int mMainSearchTabViewDepth;
	public int mSearchResultViewDepth;
	public int mSearchByCategoryViewDepth;
	public int mSelectCategoryViewDepth;
	private boolean mResetSearchView;
	private float mAroundMeLat;
	private float mAroundMeLon;
	private int mAroundMeDistance;
	private Location mCurrentPosition;

	/* markets */
	private ArrayList<MarketListItem> mMarketList = new ArrayList<MarketListItem>();
	private MarketListItem mSelectedMarket;

	/* server lists */
	private static CategoryItem[] sCategoryList = new CategoryItem[0];
	private static String[] sStrCategoryList = new String[0];
	private static Dictionary sCategoryDictionary = new Dictionary(null, null);
	private static PlaceItem[] sPlaceList = new PlaceItem[0];
	private static String[] sStrLocationList = new String[0];
	private CurrencyItem[] mCurrencyList = new CurrencyItem[0];
	private ConditionItem[] mConditionList = new ConditionItem[0];
	private static String sCategoryLastModified;
	private static String sLocationLastModified;
	private static String sCurrencyLastModified;
	private static String sConditionLastModified;
	private static final String[] TYPE_LIST = { "selling", "buying" };

	/* editor */
	private AdItem mAdToEdit;
	private AdItem mAdToRemove;
	private final byte[][] mPicData = new byte[3][];
	private final Bitmap[] mThumbImage = new Bitmap[3];
	private final Bitmap[] mAdImage = new Bitmap[3];
	private final byte[][] mEditPicData = new byte[3][];
	private final Bitmap[] mEditThumbImage = new Bitmap[3];
	private final Bitmap[] mEditAdImage = new Bitmap[3];
	private byte[] mVideoData;
	private byte[] mEditVideoData;

	/* watchlist and sharing */
	private ArrayList<WatchListItem> mWatchList;
	private WatchListItem mWatchlistItemToEdit;
	private WatchListItem mWatchListItemToRemove;
	private static List<ResolveInfo> sShareProvidersList;

	private GlobalData() {
	}

	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/* ---- user ---- */

	public boolean isLoggedIn() {
		return mIsLoggedIn;
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		mIsLoggedIn = isLoggedIn;
	}

	public void loadUserInformation(Context ctx) {
		mIsLoggedIn = SharedPreferencesWrapper.loadInt(ctx, "logged_in") == 1;
		mUserName = SharedPreferencesWrapper.loadString(ctx, "user_name");
		mUserEmail = SharedPreferencesWrapper.loadString(ctx, "user_email");
		mUserPasswordMD5 = SharedPreferencesWrapper.loadString(ctx, "user_pass");
		mUserPhone = SharedPreferencesWrapper.loadString(ctx, "user_phone");
		mUserID = SharedPreferencesWrapper.loadString(ctx, "user_id");
		mNotLoggedInUserName = SharedPreferencesWrapper.loadString(ctx, "guest_name");
		mNotLoggedInUserEmail = SharedPreferencesWrapper.loadString(ctx, "guest_email");
		mNotLoggedInUserPhone = SharedPreferencesWrapper.loadString(ctx, "guest_phone");
		int locationId = SharedPreferencesWrapper.loadInt(ctx, "user_location_id");
		if (locationId != -1) {
			mUserLocationId = locationId;
		}
	}

	public void saveUserInformation() {
		SharedPreferencesWrapper.saveInt(mAppContext, "logged_in", mIsLoggedIn ? 1 : 0);
		SharedPreferencesWrapper.saveString(mAppContext, "user_name", mUserName);
		SharedPreferencesWrapper.saveString(mAppContext, "user_email", mUserEmail);
		SharedPreferencesWrapper.saveString(mAppContext, "user_pass", mUserPasswordMD5);
		SharedPreferencesWrapper.saveString(mAppContext, "user_phone", mUserPhone);
		SharedPreferencesWrapper.saveString(mAppContext, "user_id", mUserID);
	}

	public void saveNotLoggedInUserInformation() {
		SharedPreferencesWrapper.saveString(mAppContext, "guest_name", mNotLoggedInUserName);
		SharedPreferencesWrapper.saveString(mAppContext, "guest_email", mNotLoggedInUserEmail);
		SharedPreferencesWrapper.saveString(mAppContext, "guest_phone", mNotLoggedInUserPhone);
	}

	public void saveUserLocationInfo(int id, String name) {
		mUserLocationId = id;
		SharedPreferencesWrapper.saveInt(mAppContext, "user_location_id", id);
	}

	/* ---- application ---- */

	public void setupID() {
		getLocalyticsSession();
	}

	public LocalyticsSession getLocalyticsSession() {
		if (mLocalyticsSession == null) {
			mLocalyticsSession = new LocalyticsSession(mAppContext);
		}
		return mLocalyticsSession;
	}

	public void setCurrentTab(int tab) {
		mIBuyweSellActivity.getTabHost().setCurrentTab(tab);
	}

	public static void showErrorToastText(Context ctx) {
		Toast.makeText(ctx, R.string.txt_loading_image_failed, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* ---- markets ---- */

	public void setMarketList(ArrayList<MarketListItem> list) {
		mMarketList = list;
	}

	public ArrayList<MarketListItem> getMarketList() {
		return mMarketList;
	}

	public String[] getMarketListStrings() {
		String[] names = new String[mMarketList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mMarketList.get(i).getMarket();
		}
		return names;
	}

	public void setSelectedMarket(MarketListItem market) {
		mSelectedMarket = market;
	}

	public MarketListItem getSelectedMarket() {
		return mSelectedMarket;
	}

	public void saveMarket(String name) {
		SharedPreferencesWrapper.saveString(mAppContext, "market", name);
		SharedPreferencesWrapper.saveString(mAppContext, "market_code",
				mSelectedMarket != null ? mSelectedMarket.getCode() : "");
	}

	public String loadMarket() {
		return SharedPreferencesWrapper.loadString(mAppContext, "market");
	}

	public String loadMarketCode() {
		return SharedPreferencesWrapper.loadString(mAppContext, "market_code");
	}

	/* ---- cached server lists ---- */

	private InputStream openCachedFile(String name) {
		try {
			return mAppContext.openFileInput(name);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public InputStream getMarketListInputStream() {
		return openCachedFile("markets");
	}

	public InputStream getCategoryListInputStream() {
		return openCachedFile("category");
	}

	public InputStream getLocationListInputStream() {
		return openCachedFile("location");
	}

	public InputStream getCurrencyListInputStream() {
		return openCachedFile("currency");
	}

	public InputStream getConditionListInputstream() {
		return openCachedFile("condition");
	}

	/* categories */

	public static void setCategoryList(CategoryItem[] list) {
		sCategoryList = list;
	}

	public static CategoryItem[] getCategoryList() {
		return sCategoryList;
	}

	public static void setStrCategoryList(String[] list) {
		sStrCategoryList = list;
	}

	public static String[] getStringCategoryList() {
		return sStrCategoryList;
	}

	public static void setCategoryDictionary(Dictionary dictionary) {
		sCategoryDictionary = dictionary;
	}

	public static Dictionary getCategoryDictionary() {
		return sCategoryDictionary;
	}

	public static CategoryItem findCategoryById(int id) {
		for (CategoryItem item : sCategoryList) {
			if (item.mId == id) {
				return item;
			}
		}
		return null;
	}

	/* places */

	public void setPlaceList(PlaceItem[] list) {
		sPlaceList = list;
	}

	public void setLocationList(String[] list) {
		sStrLocationList = list;
	}

	public static String[] getStrLocatioList() {
		return sStrLocationList;
	}

	public static int getLocationIdFromName(String name) {
		for (PlaceItem place : sPlaceList) {
			if (place.mPlaceName.equals(name)) {
				return place.mPlaceCode;
			}
		}
		return -1;
	}

	public static String getLocationNameFromId(int id) {
		for (PlaceItem place : sPlaceList) {
			if (place.mPlaceCode == id) {
				return place.mPlaceName;
			}
		}
		return "";
	}

	/* currencies */

	public void setCurrencyList(CurrencyItem[] list) {
		mCurrencyList = list;
	}

	public CurrencyItem[] getCurrencyList() {
		return mCurrencyList;
	}

	public String[] getCurrencySymbolsList() {
		String[] symbols = new String[mCurrencyList.length];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = mCurrencyList[i].getSymbol();
		}
		return symbols;
	}

	public CurrencyItem getCurrencyById(int code) {
		int index = getCurencyIndexById(code);
		return index < 0 ? null : mCurrencyList[index];
	}

	public int getCurencyIndexById(int code) {
		for (int i = 0; i < mCurrencyList.length; i++) {
			if (mCurrencyList[i].getCode() == code) {
				return i;
			}
		}
		return -1;
	}

	/* conditions */

	public void setConditionList(ConditionItem[] list) {
		mConditionList = list;
	}

	public ConditionItem[] getConditionList() {
		return mConditionList;
	}

	public static String[] getStrConditionList() {
		ConditionItem[] list = getInstance().mConditionList;
		String[] names = new String[list.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = list[i].getName();
		}
		return names;
	}

	public ConditionItem getConditionById(int code) {
		for (ConditionItem item : mConditionList) {
			if (item.getId() == code) {
				return item;
			}
		}
		return null;
	}

	/* ad types */

	public static String[] getTypeListStr() {
		return TYPE_LIST;
	}

	public static String getTypeById(int id) {
		return TYPE_LIST[id];
	}

	/* last modified stamps */

	public static void setCategoryLastModified(String stamp) {
		sCategoryLastModified = stamp;
	}

	public static void setLocationLastModified(String stamp) {
		sLocationLastModified = stamp;
	}

	public static void setCurrencyListLastModified(String stamp) {
		sCurrencyLastModified = stamp;
	}

	public static void setConditionListLastModified(String stamp) {
		sConditionLastModified = stamp;
	}

	public static boolean isCategoryListUpToDate(String stamp) {
		return stamp.equals(sCategoryLastModified);
	}

	public static boolean isLocationListUpToDate(String stamp) {
		return stamp.equals(sLocationLastModified);
	}

	public static boolean isCurrencyListUpToDate(String stamp) {
		return stamp.equals(sCurrencyLastModified);
	}

	public static boolean isConditionListUpToDate(String stamp) {
		return stamp.equals(sConditionLastModified);
	}

	/* ---- views ---- */

	public void setResetSearchView(boolean reset) {
		mResetSearchView = reset;
	}

	public boolean shouldResetSearchViewData() {
		return mResetSearchView;
	}

	public void setAroundMeData(int latitudeE6, int longitudeE6, int distanceKm) {
		mAroundMeLat = (float) (latitudeE6 / 1E6);
		mAroundMeLon = (float) (longitudeE6 / 1E6);
		mAroundMeDistance = distanceKm;
	}

	public float getAroundMeLat() {
		return mAroundMeLat;
	}

	public float getAroundMeLon() {
		return mAroundMeLon;
	}

	public int getAroundMeDistance() {
		return mAroundMeDistance;
	}

	public void setCurrentPosition(Location location) {
		mCurrentPosition = location;
	}

	public Location getCurrentPosition() {
		return mCurrentPosition;
	}

	/* ---- editor ---- */

	public void setAdToEdit(AdItem ad) {
		mAdToEdit = ad;
	}

	public AdItem getAdToEdit() {
		return mAdToEdit;
	}

	public void setAdToRemove(AdItem ad) {
		mAdToRemove = ad;
	}

	public AdItem getAdToRemove() {
		return mAdToRemove;
	}

	public void setPicData(byte[] data, int slot) {
		mPicData[slot] = data;
	}

	public byte[] getPicData(int slot) {
		return mPicData[slot];
	}

	public void setThumbImage(Bitmap image, int slot) {
		mThumbImage[slot] = image;
	}

	public Bitmap getThumbAdImage(int slot) {
		return mThumbImage[slot];
	}

	public void setAdImage(Bitmap image, int slot) {
		mAdImage[slot] = image;
	}

	public void setEditPicData(byte[] data, int slot) {
		mEditPicData[slot] = data;
	}

	public byte[] getEditPicData(int slot) {
		return mEditPicData[slot];
	}

	public void setEditThumbImage(Bitmap image, int slot) {
		mEditThumbImage[slot] = image;
	}

	public void setEditAdImage(Bitmap image, int slot) {
		mEditAdImage[slot] = image;
	}

	public void setVideoData(byte[] data) {
		mVideoData = data;
	}

	public byte[] getVideoData() {
		return mVideoData;
	}

	public void setEditVideoData(byte[] data) {
		mEditVideoData = data;
	}

	public byte[] getEditVideoData() {
		return mEditVideoData;
	}

	/* ---- watchlist and sharing ---- */

	public void setWatchList(ArrayList<WatchListItem> list) {
		mWatchList = list;
	}

	public ArrayList<WatchListItem> getWatchList() {
		return mWatchList;
	}

	public void setWatchlistItemToEdit(WatchListItem item) {
		mWatchlistItemToEdit = item;
	}

	public WatchListItem getWatchlistItemToEdit() {
		return mWatchlistItemToEdit;
	}

	public void setWatchListItemToRemove(WatchListItem item) {
		mWatchListItemToRemove = item;
	}

	public WatchListItem getWatchListItemToRemove() {
		return mWatchListItemToRemove;
	}

	public static void setShareProvidersList(List<ResolveInfo> list) {
		sShareProvidersList = list;
	}

	public static List<ResolveInfo> getShareProvidersList() {
		return sShareProvidersList;
	}
}
