/*
 * Builds the app's form-encoded and multipart POST requests to the classifieds server and turns
 * each reply into app objects or status codes. Most methods fill a list of name/value pairs and
 * hand it, with an endpoint constant, to the inherited fetchDataStreamFromServer. They then pass
 * the returned stream to a matching XmlWrapper parser. Results are either returned or written into
 * the shared GlobalData singleton. GlobalData also supplies the logged-in user's email, password
 * hash, user id, selected market and the pending picture and video bytes. Login or signup has to
 * store those credentials before the account methods can send them.
 */
package com.dc.ibuywesell.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dc.ibuywesell.SplashActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.entities.CurrencyItem;
import com.dc.ibuywesell.entities.IbwsUser;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.PlaceItem;
import com.dc.ibuywesell.entities.WatchListItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One lazily created instance, reached through getInstance, serves every caller; its only
 * per-instance state read by the code is mAdId, which requestUploadAd overwrites.
 */
public class NetworkService extends NetworkServiceBaseClass
{
	public static final String BASE_PATH = "http://www.classifieds.example";
	/**
	 * Each endpoint is a full address passed either to fetchDataStreamFromServer or directly to
	 * HttpPost; the popular and recent search endpoints share one script and differ only by an
	 * added query flag.
	 */
	public static final String REQUEST_AD_PICTURES_LIST = "http://www.classifieds.example/mobile/requestAdPicturesList.php";
	public static final String REQUEST_BUY_REQUEST = "http://www.classifieds.example/mobile/requestContact.php";
	public static final String REQUEST_CATEGORY_ID = "http://www.classifieds.example/mobile/requestCategoryID.php";
	public static final String REQUEST_CATEGORY_LIST = "http://www.classifieds.example/mobile/requestCategoryListByID.php";
	public static final String REQUEST_CONDITION_LIST = "http://www.classifieds.example/mobile/requestConditionList.php";
	public static final String REQUEST_CURRENCY_LIST = "http://www.classifieds.example/mobile/requestCurrencyList.php";
	public static final String REQUEST_EDIT_AD = "http://www.classifieds.example/mobile/editAd.php";
	public static final String REQUEST_EDIT_WATCH = "http://www.classifieds.example/mobile/editWatch.php";
	public static final String REQUEST_LOCATION_LIST = "http://www.classifieds.example/mobile/requestLocationList.php";
	public static final String REQUEST_LOGIN = "http://www.classifieds.example/mobile/login.php";
	public static final String REQUEST_LOGIN_FB = "http://www.classifieds.example/mobile/openID.php";
	public static final String REQUEST_MARKET_LIST = "http://www.classifieds.example/mobile/requestMarketList.php";
	public static final String REQUEST_MY_ADS_LIST = "http://www.classifieds.example/mobile/requestMyAds.php";
	public static final String REQUEST_PLACE_AD = "http://www.classifieds.example/mobile/placeAd.php";
	public static final String REQUEST_PLACE_IMAGE = "http://www.classifieds.example/mobile/placeImage.php";
	public static final String REQUEST_PLACE_VIDEO = "http://www.classifieds.example/mobile/placeVideo.php";
	public static final String REQUEST_PLACE_WATCH = "http://www.classifieds.example/mobile/placeWatch.php";
	public static final String REQUEST_POPULAR_SEARCH = "http://www.classifieds.example/mobile/requestSearchList.php";
	public static final String REQUEST_RECENT_SEARCH = "http://www.classifieds.example/mobile/requestSearchList.php?recent=1";
	public static final String REQUEST_REMOVE_AD = "http://www.classifieds.example/mobile/removeAd.php";
	public static final String REQUEST_REMOVE_IMAGE = "http://www.classifieds.example/mobile/removeImage.php";
	public static final String REQUEST_REMOVE_VIDEO = "http://www.classifieds.example/mobile/removeVideo.php";
	public static final String REQUEST_REMOVE_WATCH = "http://www.classifieds.example/mobile/removeWatch.php";
	public static final String REQUEST_SEARCH_FOR_ADS = "http://www.classifieds.example/mobile/searchForAds.php";
	public static final String REQUEST_SIGNUP = "http://www.classifieds.example/mobile/registerUser.php";
	public static final String REQUEST_WATCH_LIST = "http://www.classifieds.example/mobile/watchList.php";
	public static final String TERMS_URL = "http://www.classifieds.example/terms";
	/**
	 * Page size for requestMyAdsList: a call with start index 100 sends "from" 100 and "to" 150.
	 */
	private static final int MAX_NBR_ADS = 50;
	/**
	 * Sent as the client_id form field only when an ad is placed.
	 */
	public static final String CLIENT_ID = "ibws";
	/**
	 * Selects the branch in requestUploadAd: TYPE_UPLOAD_AD posts the ad text and then its media,
	 * while TYPE_UPLOAD_IMAGE only uploads pictures to an ad id the caller already has.
	 */
	private static final int TYPE_UPLOAD_AD = 0;
	public static final int TYPE_UPLOAD_IMAGE = 1;
	private static NetworkService networkService = null;
	private int mType = TYPE_UPLOAD_AD;
	/**
	 * Holds the id parsed from the last place-ad reply, or -1 before any placing and whenever that
	 * reply yields -1; every TYPE_UPLOAD_AD call overwrites it.
	 */
	public int mAdId = -1;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NetworkService getInstance()
	{
		if (networkService == null )
		{
			networkService = new NetworkService();
		}
	
		return networkService;
	}
	
	/**
	 * Logs in with email and password, returning 2 when the reply parses to a user and 3
	 * otherwise. Unlike the other requests, it runs the POST with its own client so that it can
	 * close the reply stream and shut down the connection manager itself in the finally block.
	 */
	public int requestLoginUser(String email, String password)
	{
		GlobalData globData = GlobalData.getInstance();
		// The event is tagged before any request is sent, so it is recorded whether or not the
		// login succeeds.
		globData.getLocalyticsSession().tagEvent("Login.Complete");
		// The default 3 is what is returned when execute or reading throws IOException; in that
		// case neither branch below runs, so the logged-in flag keeps its previous value.
		int status = 3;
		HttpClient httpclient = null;
		InputStream in = null;
		
		try
		{
			// Only the hash leaves the device and is stored in GlobalData; the account requests
			// later send this same hash as their "pass" field.
			String mUserPasswordMD5 = GPUtils.computeMD5Hash(password);
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(NetworkService.REQUEST_LOGIN);
			ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("email", email));
		    nameValuePairs.add(new BasicNameValuePair("pass", mUserPasswordMD5));
		    Log.w("LOGIN:", "email: " + email);
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    HttpResponse response = httpclient.execute(httppost);
			HttpEntity entry = response.getEntity();
			IbwsUser user = null;
			// A response without an entity leaves user null, which sends control to the failure
			// branch below.
			if (entry != null)
			{
				in = entry.getContent();	
				user = XmlWrapper.parseLoginInfo(in);
			}	
			if( user != null )
				Log.i("iBuyweSell", "user= " + user.toString());
			else
				Log.i("iBuyweSell", "user= NULL");
				
			// On success the profile values from the reply replace the stored user data;
			// saveUserInformation runs only after every field is assigned, so it persists the
			// complete new set.
			if ((user != null))
			{
				status = 2;
				globData.setIsLoggedIn(true);
				globData.mUserName = user.mFirstName + " " + user.mLastName;
				globData.mUserPasswordMD5 = mUserPasswordMD5;
				globData.mUserEmail = user.mEmail;
				globData.mUserPhone = user.mPhoneNr;
				globData.mUserID = user.mUserId;
				globData.saveUserInformation();
				Log.i("iBuyweSell", "userName= " + globData.mUserName + " email= " + globData.mUserEmail + " phone= " + globData.mUserPhone);
			}
			else
			{
				status = 3;
				globData.setIsLoggedIn(false);
			}
		}
		catch (IOException e1)
		{	
			e1.printStackTrace();
		}
		finally
		{
			// The stream is closed before the client is shut down, and each step has its own try,
			// so a failure while closing does not skip the shutdown.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (httpclient != null)
			{
				try
				{
					httpclient.getConnectionManager().shutdown();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}			
		
		return status;
	}

	/**
	 * Loads the market list into GlobalData from a stored copy or from the server. Forcing a
	 * reload deletes the file "markets", the same name later given to fetchDataStreamFromServer,
	 * so that the stored copy is not reused.
	 */
	public void requestMarketList(Context ctx, boolean forceLoadFromServer)
	{
		GlobalData globData = GlobalData.getInstance();
		
	    if( forceLoadFromServer ) 
	    {
	    	ctx.deleteFile("markets");
	    }
		InputStream in2 = globData.getMarketListInputStream();
		// When GlobalData yields no stream, the list is fetched and passed on under the name
		// "markets"; either stream is parsed the same way below.
		if( in2 == null )
		{
			Log.i("iBuyweSell", "LOAD MARKET LIST FROM SERVER");
			in2 = fetchDataStreamFromServer(ctx, "markets", REQUEST_MARKET_LIST, null, null);
			Log.i("iBuyweSell", "in2= " + in2);
		}
		ArrayList<MarketListItem> list = XmlWrapper.parseMarketList(in2);
		globData.setMarketList(list);
		
		// Only a splash screen on a forced reload is notified, and only after setMarketList, so
		// the splash sees the new list when it continues.
		if(ctx instanceof SplashActivity)
		{
			if( forceLoadFromServer )
				((SplashActivity)ctx).startupSynchDone();
		}
	}

	
	/**
	 * Same cache pattern as the market list, under the name "category", sending the selected
	 * market. Here the parsing and the GlobalData updates happen only in the branch that fetched
	 * from the server.
	 */
	public void requestCategoryList(Context ctx, boolean forceReadFromServer)
	{
		GlobalData globData = GlobalData.getInstance();
	
		if( forceReadFromServer ) 
    	{
    		ctx.deleteFile("category");
    	}
		InputStream in = globData.getCategoryListInputStream();
		if( in == null )
		{
			Log.i("iBuyweSell", "LOAD CATLIST FROM SERVER");
			ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(2);
		    // The same "type" value is sent by requestCategoryID.
		    nameValuePairs.add(new BasicNameValuePair("type", "209"));
		    
			in = fetchDataStreamFromServer(ctx, "category", REQUEST_CATEGORY_LIST, nameValuePairs, globData.getSelectedMarket());
			Log.i("iBuyweSell", "in2= " + in);
			
        	Dictionary hashCatList = XmlWrapper.parseCategoryList(in);    
        	// The flat list is read from XmlWrapper after the parse call; catList and strCatList
        	// are filled in one loop, so index i in the name array is always the name of
        	// catList[i].
        	ArrayList<CategoryItem> list = XmlWrapper.getCatList();
			int size = list.size();
			CategoryItem[] catList = new CategoryItem[size];
			String[] strCatList = new String[size];
			for(int i = 0; i < size; i++)
			{
				catList[i] = list.get(i);
				strCatList[i] = catList[i].mName;
			}
			GlobalData.setCategoryList(catList);
			GlobalData.setStrCategoryList(strCatList);
			GlobalData.setCategoryDictionary(hashCatList);
		}
	}

	/**
	 * Always asks the server and never checks a stored copy. The parsed id is written both to the
	 * current search item and to the static LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID, so both
	 * hold the same value after the call.
	 */
	public void requestCategoryID(Context ctx)
	{
		GlobalData globData = GlobalData.getInstance();
	
		ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(5);
	    nameValuePairs.add(new BasicNameValuePair("type", "209"));
			
		Log.i("iBuyweSell", "LOAD CATLIST FROM SERVER");
		InputStream in = fetchDataStreamFromServer(ctx, "CategoryId", REQUEST_CATEGORY_ID, nameValuePairs, 
				globData.getSelectedMarket());
		int categoryId = XmlWrapper.parseCategoryID(in);    
	      globData.mSearchItem.setCategoryId(categoryId);
	    GlobalData.LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID = categoryId;
	}
	
	/**
	 * Condition list loader following the category pattern, cached under "condition"; an empty
	 * pair list is sent, and the market is passed separately.
	 */
	public void requestConditionList(Context ctx, boolean reloadFromServerInsteadOfLocalStorage)
	{
		GlobalData globData = GlobalData.getInstance();
	
		if( reloadFromServerInsteadOfLocalStorage ) 
    	{
    		ctx.deleteFile("condition");
    	}
		InputStream in2 = globData.getConditionListInputstream();
		if( in2 == null )
		{
			Log.i("iBuyweSell", "LOAD CONDITION LIST FROM SERVER");
			ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>();
			in2 = fetchDataStreamFromServer(ctx, "condition", REQUEST_CONDITION_LIST, nameValuePairs, globData.getSelectedMarket());
			Log.i("iBuyweSell", "in2= " + in2);
			ConditionItem[] conditionItems = XmlWrapper.parseConditionList(in2);    
			globData.setConditionList(conditionItems);
		}
	}

	/**
	 * Currency list loader with the same delete-then-check order as the other lists, cached under
	 * "currency".
	 */
	public void requestCurrencyList(Context ctx, boolean reloadFromServerInsteadOfLocalStorage)
	{
		GlobalData globData = GlobalData.getInstance();
		if( reloadFromServerInsteadOfLocalStorage ) 
    	{
    		ctx.deleteFile("currency");
    	}
		InputStream  in2 = globData.getCurrencyListInputStream();
		if( in2 == null )
		{
			Log.i("iBuyweSell", "LOAD CURRENCY LIST FROM SERVER");
			ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>();
			in2 = fetchDataStreamFromServer(ctx, "currency", REQUEST_CURRENCY_LIST, nameValuePairs, globData.getSelectedMarket());
			Log.i("iBuyweSell", "in2= " + in2);
			CurrencyItem[] currencyItems = XmlWrapper.parseCurrencyList(in2);    
			globData.setCurrencyList(currencyItems);
		}
	}
	
	/**
	 * Location list loader cached under "location"; besides the place objects it stores a plain
	 * name array for views that need only strings.
	 */
	public void requestLocationList(Context ctx, boolean reloadFromServerInsteadOfLocalStorage)
	{
		InputStream in2; 
		GlobalData globData = GlobalData.getInstance();
				
		if( reloadFromServerInsteadOfLocalStorage ) 
		{
			ctx.deleteFile("location");
		}
		in2 = globData.getLocationListInputStream();
		if( in2 == null )
		{    
			Log.i("iBuyweSell", "LOAD LOCLIST FROM SERVER");
			ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>();
			in2 = fetchDataStreamFromServer(ctx, "location", REQUEST_LOCATION_LIST, nameValuePairs, 
					globData.getSelectedMarket());
			Log.i("iBuyweSell", "in2= " + in2);
			PlaceItem[] placeItems = XmlWrapper.parsePlaceList(in2);
			String loc_list[] = new String[placeItems.length];
			// cnt advances in step with the for-each, so loc_list[i] is always the name of
			// placeItems[i] and both arrays have the same length.
			int cnt = 0;
			for (PlaceItem item : placeItems)
			{
				loc_list[cnt++] = item.mPlaceName;
			}
			globData.setPlaceList(placeItems);
			globData.setLocationList(loc_list);
		}
	}
	
	/**
	 * Always fetches under the name "popularSearch" without deleting a stored copy first, and
	 * returns the strings the parser extracts.
	 */
	public ArrayList<String> requestPopularSearch(Context ctx, boolean reloadFromServerInsteadOfLocalStorage)
	{
		
		InputStream in = fetchDataStreamFromServer(ctx, "popularSearch", REQUEST_POPULAR_SEARCH, new ArrayList<BasicNameValuePair>(), null);
		return XmlWrapper.paserPopularSearchRequest(in);
	}

	/**
	 * Edits an existing ad by sending its fields with the stored credentials, then uploads any
	 * staged edit images and video to that ad id. Returns true only if the edit reply parses as
	 * true and every upload replied 100. Example: the edit parses true, slot 0 replies 100, slot 1
	 * is empty, slot 2 replies -1, so the method returns false.
	 */
	public boolean requestEditAd(Context ctx, AdItem adItem)
	{
		GlobalData globData = GlobalData.getInstance();
		
		ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(5);
	    nameValuePairs.add(new BasicNameValuePair("email", globData.mUserEmail));
	    nameValuePairs.add(new BasicNameValuePair("pass", globData.mUserPasswordMD5));
	    nameValuePairs.add(new BasicNameValuePair("ad", "" +adItem.getAdId()));
	    nameValuePairs.add(new BasicNameValuePair("category", "" + adItem.mCat_id));
		nameValuePairs.add(new BasicNameValuePair("title", adItem.mTitle));
		nameValuePairs.add(new BasicNameValuePair("text", adItem.mInfo));
		nameValuePairs.add(new BasicNameValuePair("type", adItem.mAdType));
		nameValuePairs.add(new BasicNameValuePair("location", "" + adItem.mLoc_id));
		nameValuePairs.add(new BasicNameValuePair("price", adItem.mPrice));
		nameValuePairs.add(new BasicNameValuePair("currency", "" + adItem.mCurencyId));
		nameValuePairs.add(new BasicNameValuePair("cond", "" + adItem.mCondId));
		nameValuePairs.add(new BasicNameValuePair("user", globData.mUserID));
		// The flag is sent only when set, so its absence stands for a non-negotiable price;
		// requestUploadAd follows the same rule.
		if(adItem.mPriceNegotiable)
		{
			nameValuePairs.add(new BasicNameValuePair("price_negotiable", "1"));
		}
		
		InputStream in = fetchDataStreamFromServer(ctx, "EditAd", REQUEST_EDIT_AD, nameValuePairs, null);
			
		boolean status = XmlWrapper.parseEditAdResult(in);    
		
		int ret = 100;
		boolean failed = false;
		// Three slots are checked and null ones are skipped; a failed upload does not stop the
		// later slots or the video.
		for (int i=0; i<3; i++)
		{
			byte[] img_data = globData.getEditPicData(i);
			System.out.println("UploadAdRequest.run() img_data= " + img_data);
			if (img_data != null)
			{
				System.out.println("UploadAdRequest.run() WRITE IMAGE REQ START status= " + ret);
				ret = doPlacingImageRequest(img_data, adItem.getAdId(), globData.mUserEmail, globData.mUserPasswordMD5);
				// The |= keeps failed true once any upload returns a code other than 100, even if
				// later uploads succeed.
				failed |= ret != 100;
				System.out.println("UploadAdRequest.run() WRITE IMAGE REQ END staus= " + ret);
			}
		}
		byte[] video_data = globData.getEditVideoData();
		if (video_data != null)
		{
			ret = doPlacingVideoRequest(video_data, adItem.getAdId(), adItem, globData.mUserEmail, globData.mUserPasswordMD5);
			failed |= ret != 100;
		}
		// The create-ad item receives the edited ad's id only when all media uploads succeeded,
		// whatever the edit reply said.
		if (!failed)
		{
			globData.mCreateAdItem.setAdId(adItem.getAdId());
		}
		
		
		return status && !failed;
	}

	/**
	 * Updates the watch named by getItemId using email and password hash; duration and currency
	 * are turned into strings with String.valueOf.
	 */
	public boolean requestEditWatch(Context context, String mEmail, String mPassMD5, WatchListItem mItem)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
		nameValuePairs.add(new BasicNameValuePair("id", mItem.getItemId()));
		nameValuePairs.add(new BasicNameValuePair("watch", mItem.getValue()));
		nameValuePairs.add(new BasicNameValuePair("price_from", mItem.getPriceFrom()));
		nameValuePairs.add(new BasicNameValuePair("price_to", mItem.getPriceTo()));
		nameValuePairs.add(new BasicNameValuePair("duration", String.valueOf(mItem.getDuration())));
		nameValuePairs.add(new BasicNameValuePair("currency", String.valueOf(mItem.getCurrency())));
	
		InputStream in = fetchDataStreamFromServer(context, "EditWatch", REQUEST_EDIT_WATCH, nameValuePairs, null);
		
		boolean result = XmlWrapper.parseModifyWatchResult(in);
		
		return result;
	}
	
	/**
	 * Fetches one page of the user's own ads, from the start index up to start plus MAX_NBR_ADS,
	 * and parses it with the same parser as search results. The market code "l" is added only when
	 * a market is selected.
	 */
	public Dictionary requestMyAdsList(Context context, String mEmail, String mPassMD5, int mStartIdx)
	{
		GlobalData globData = GlobalData.getInstance();
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
		nameValuePairs.add(new BasicNameValuePair("from", Integer.toString(mStartIdx)));
		nameValuePairs.add(new BasicNameValuePair("to", Integer.toString(mStartIdx + MAX_NBR_ADS)));
		if(globData.getSelectedMarket() != null)
			nameValuePairs.add(new BasicNameValuePair("l", globData.getSelectedMarket().getCode()));
		
		InputStream in = fetchDataStreamFromServer(context, "ListMyAds", REQUEST_MY_ADS_LIST, nameValuePairs, null);
		
		Dictionary result = XmlWrapper.parseSearchResultList(in);
	
		return result;
	}

	/**
	 * Fetches the user's watch list with email and password hash, adding the market code "l" only
	 * when a market is selected.
	 */
	public List<WatchListItem> requestWatchList(Context context, String mEmail, String mPassMD5)
	{
		GlobalData globData = GlobalData.getInstance();
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
		if(globData.getSelectedMarket() != null)
			nameValuePairs.add(new BasicNameValuePair("l", globData.getSelectedMarket().getCode()));
		
		InputStream in = fetchDataStreamFromServer(context, "WatchList", REQUEST_WATCH_LIST, nameValuePairs, null);
		
		List<WatchListItem> result = XmlWrapper.parseWatchList(in);
	
		return result;
	}

	/**
	 * Unlike editing and removing, placing a watch identifies the owner only by user id and sends
	 * no email or password.
	 */
	public boolean requestPlaceWatch(Context context, String mUserId, WatchListItem mItem)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user", mUserId));
		nameValuePairs.add(new BasicNameValuePair("watch", mItem.getValue()));
		nameValuePairs.add(new BasicNameValuePair("price_from", mItem.getPriceFrom()));
		nameValuePairs.add(new BasicNameValuePair("price_to", mItem.getPriceTo()));
		nameValuePairs.add(new BasicNameValuePair("duration", String.valueOf(mItem.getDuration())));
		nameValuePairs.add(new BasicNameValuePair("currency", String.valueOf(mItem.getCurrency())));
	
		InputStream in = fetchDataStreamFromServer(context, "ModifyWatch", REQUEST_PLACE_WATCH, nameValuePairs, null);
		
		boolean result = XmlWrapper.parseModifyWatchResult(in);
		
		return result;
	}

	/**
	 * Same as requestPopularSearch but against the recent-search endpoint and the name
	 * "recentSearch"; both use one parser.
	 */
	public ArrayList<String> requestRecentSearch(Context ctx, boolean reloadFromServerInsteadOfLocalStorage)
	{
		InputStream in = fetchDataStreamFromServer(ctx, "recentSearch", REQUEST_RECENT_SEARCH, new ArrayList<BasicNameValuePair>(), null);
		return XmlWrapper.paserPopularSearchRequest(in);
	}

	/**
	 * Passes a null name and does not parse the reply; the result only tells whether a stream came
	 * back.
	 */
	public boolean requestRemoveAd(Context context, String mEmail, String mPassMD5, AdItem mAdItem)
	{
	    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(5);
	    nameValuePairs.add(new BasicNameValuePair("email", mEmail));
	    nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
	    nameValuePairs.add(new BasicNameValuePair("ad", Integer.toString(mAdItem.getAdId())));
	
	    InputStream in = fetchDataStreamFromServer(context, null, REQUEST_REMOVE_AD, nameValuePairs, null);
		
		return (in != null);
	}

	/**
	 * Converts the reply code: 100 becomes 5 and anything else becomes 3.
	 */
	public int requestRemoveImage(Context ctx, String mEmail, String mPassMD5, int mAdId, int mImageId)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
		nameValuePairs.add(new BasicNameValuePair("ad", Integer.toString(mAdId)));
		nameValuePairs.add(new BasicNameValuePair("image", Integer.toString(mImageId))); 
		
		Log.i("iBuyweSell", "Removing image... " + mImageId);
		InputStream in = fetchDataStreamFromServer(ctx, "RemoveImage", REQUEST_REMOVE_IMAGE, nameValuePairs, null);
		
		int status = XmlWrapper.parsePlaceImageReplyCode(in);
		Log.i("iBuyweSell", "Status remove for image " + mImageId + " is status " + status);
		
		int result = status == 100 ? 5 : 3;
		
		return result;
	}
	
	public boolean requestRemoveWatch(Context context, String mEmail, String mPassMD5, WatchListItem mItem)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("pass", mPassMD5));
		nameValuePairs.add(new BasicNameValuePair("id", mItem.getItemId()));
	
		InputStream in = fetchDataStreamFromServer(context, "RemoveWatch", REQUEST_REMOVE_WATCH, nameValuePairs, null);
		
		boolean result = XmlWrapper.parseModifyWatchResult(in);
		
		return result;
	}

	/**
	 * Clears the ad's image objects before the parser refills them and returns their count. It
	 * then fetches one bitmap per thumbnail address, in list order. When the count is 0 or less,
	 * an empty list is returned without any image requests.
	 */
	public ArrayList<Bitmap> requestAdImageList(Context ctx, AdItem adItem)
	{
		ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ad", Integer.toString(adItem.getAdId())));
		
		InputStream in = fetchDataStreamFromServer(ctx, "AdImageRequest", REQUEST_AD_PICTURES_LIST, nameValuePairs, null);
		adItem.clearAdImageObjectList();
		int size = XmlWrapper.parseAdPicturesList(in, adItem);
		ArrayList<Bitmap> bitmapLst = new ArrayList<Bitmap>();
		if (size > 0) 
		{
			ArrayList<AdImageObject> list = (ArrayList<AdImageObject>) adItem.getAdImagesObjects();
			for(AdImageObject el : list)
			{
				Bitmap img = requestImageRequest(ctx, adItem, el.mAdThumbImage);
				bitmapLst.add(img);
			}
		}
		
		return bitmapLst;
	}

	/**
	 * The message field is sent only when non-null; the parsed reply code is returned unchanged.
	 */
	public int requestBuyRequest(Context ctx, int mAdId, String mName, String mEmail, String mPhone, String mMessage)
	{	    
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("ad", "" + mAdId));
		nameValuePairs.add(new BasicNameValuePair("name", mName));
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("phone_number", mPhone));
		if (mMessage != null)
		{
			nameValuePairs.add(new BasicNameValuePair("message", mMessage));
		}
			
	
		InputStream in = fetchDataStreamFromServer(ctx, null, REQUEST_BUY_REQUEST, nameValuePairs, null);
	    int status = XmlWrapper.parseContactSellerReplyCode(in);
		
		return status;
	}

	/**
	 * Fetches one image from the given address with no name, no form fields and no market, and
	 * returns whatever bitmap fetchImageStreamFromServer produces.
	 */
	public Bitmap requestImageRequest(Context ctx, AdItem adItem, String bitmapUrl)
	{
		Bitmap ret = null;
	   
		ret = fetchImageStreamFromServer(ctx, null, bitmapUrl, null, null);
		
		return ret;
	}

	/**
	 * Searches ads with optional filters. It returns a map that echoes "from" and "to" next to the
	 * parsed "results", so the caller can tell which page arrived.
	 */
	public Map <String, Object> requestSearchForAds(Context context,
			int mFrom, int mTo, int mLoc_id, int mCat_id, String mOrder_by,
			String mFreeText, float mLat, float mLon, int mDistance)
	{
		GlobalData globData = GlobalData.getInstance();
		ArrayList<BasicNameValuePair> nameValuePairs =	new ArrayList<BasicNameValuePair>(5);
		// An id of 0 or less means no filter, so the field is left out altogether rather than sent
		// as zero.
		if (mCat_id > 0)
		{
			nameValuePairs.add(new BasicNameValuePair("cat", "" + mCat_id));
		}
		if (mLoc_id > 0)
		{
			nameValuePairs.add(new BasicNameValuePair("loc", "" + mLoc_id));
		}
		nameValuePairs.add(new BasicNameValuePair("sort_by", mOrder_by));
		if (!mFreeText.equals(""))
		{
			nameValuePairs.add(new BasicNameValuePair("q", mFreeText));
		}
		// Float.MAX_VALUE and Integer.MAX_VALUE mark an absent position, and all three must be
		// real values. Example: lat 59.3, lon 18.0 and a distance of Integer.MAX_VALUE send no
		// location fields.
		if (mLat != Float.MAX_VALUE && mLon != Float.MAX_VALUE && mDistance != Integer.MAX_VALUE)
		{
			Log.d("SearchForAdsRequest.run()", "lat: "+ mLat + " lon: " + mLon + " dist: " + mDistance);
			nameValuePairs.add(new BasicNameValuePair("lat", "" + mLat));
			nameValuePairs.add(new BasicNameValuePair("lon", "" + mLon));
			nameValuePairs.add(new BasicNameValuePair("distance", "" + mDistance));
		}
		nameValuePairs.add(new BasicNameValuePair("from", String.valueOf(mFrom)));
		nameValuePairs.add(new BasicNameValuePair("to", String.valueOf(mTo)));
		
		if(globData.getSelectedMarket() != null)
			nameValuePairs.add(new BasicNameValuePair("l", globData.getSelectedMarket().getCode()));

			
		InputStream in = fetchDataStreamFromServer(context, "searchAds", REQUEST_SEARCH_FOR_ADS, nameValuePairs, null);
	    Dictionary hash = XmlWrapper.parseSearchResultList(in);
	    
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("from", mFrom);
		params.put("to", mTo);
    	params.put("results", hash);
    	
    	return params;	
	}

	/**
	 * Places a new ad with media; the -1 id is ignored by that branch.
	 */
	public int requestUploadAd(Context ctx, AdItem adItem)
	{
		return requestUploadAd(ctx, adItem, TYPE_UPLOAD_AD, -1);
	}

	// Result codes: 0 ad placed, 1 images placed, 98 media upload failed, 99 ad not placed, -1 unknown type
	public int requestUploadAd(Context ctx, AdItem adItem, int type, int adId)
	{	    
		// The adId argument is read only by the image branch; the ad branch uses the id from the
		// place-ad reply, kept in mAdId.
		GlobalData globData = GlobalData.getInstance();
		int result = -1;
		
		if (type == TYPE_UPLOAD_AD)
		{
			ArrayList<BasicNameValuePair> nameValuePairs =	new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("category", "" + adItem.mCat_id));
			nameValuePairs.add(new BasicNameValuePair("title", adItem.mTitle));
			nameValuePairs.add(new BasicNameValuePair("text", adItem.mInfo));
			nameValuePairs.add(new BasicNameValuePair("type", adItem.mAdType));
			nameValuePairs.add(new BasicNameValuePair("location", "" + adItem.mLoc_id));
			nameValuePairs.add(new BasicNameValuePair("price", adItem.mPrice));
			nameValuePairs.add(new BasicNameValuePair("qty", "1"));
			nameValuePairs.add(new BasicNameValuePair("currency", "" + adItem.mCurencyId));
			nameValuePairs.add(new BasicNameValuePair("cond", "" + adItem.mCondId));
			nameValuePairs.add(new BasicNameValuePair("user", globData.mUserID));
			// Coordinates are sent only when GlobalData has a current position.
			if (globData.getCurrentPosition() != null)
			{
				nameValuePairs.add(new BasicNameValuePair("latitude", "" + globData.getCurrentPosition().getLatitude()));
				nameValuePairs.add(new BasicNameValuePair("longitude", "" + globData.getCurrentPosition().getLongitude()));
			}
			if (adItem.mPriceNegotiable)
			{
				nameValuePairs.add(new BasicNameValuePair("price_negotiable", "1"));
			}
			nameValuePairs.add(new BasicNameValuePair("client_id", CLIENT_ID));
			if(globData.getSelectedMarket() != null)
				nameValuePairs.add(new BasicNameValuePair("l", globData.getSelectedMarket().getCode()));
			
			InputStream in =	fetchDataStreamFromServer(ctx, "placeAd", REQUEST_PLACE_AD, nameValuePairs, null);
			mAdId = XmlWrapper.parsePlaceAdResult(in);
			// A -1 id means the ad was not placed, so the result is 99 and no media upload is
			// tried.
			if (mAdId != -1)
			{
				int ret = 100;
				boolean failed = false;
				// Media go up only after the ad has an id. Example: ad 57 is placed, images in
				// slots 0 and 1 reply 100 and the video replies -1, so the result is 98 although
				// the ad exists.
				for (int i=0; i<3; i++)
				{
					byte[] img_data = globData.getPicData(i);
					System.out.println("UploadAdRequest.run() img_data= " + img_data);
					if (img_data != null)
					{
						System.out.println("UploadAdRequest.run() WRITE IMAGE REQ START status= " + ret);
						ret = doPlacingImageRequest(img_data, mAdId, globData.mUserEmail, globData.mUserPasswordMD5);
						failed |= ret != 100;
						System.out.println("UploadAdRequest.run() WRITE IMAGE REQ END staus= " + ret);
					}
				}
				byte[] video_data = globData.getVideoData();
				if (video_data != null)
				{
					ret = doPlacingVideoRequest(video_data, mAdId, adItem, globData.mUserEmail, globData.mUserPasswordMD5);
					failed |= ret != 100;
				}
				
				if (!failed)
				{
					result = 0;
					// The create-ad item gets the new id only when every media upload succeeded.
					globData.mCreateAdItem.setAdId(mAdId);
				}
				else
				{
					result = 98;
				}
			}
			else
			{
				result = 99;		
			}
		}
		else if (type == TYPE_UPLOAD_IMAGE)
		{
			// ret starts at -1, so when all three slots are null no upload runs and the check
			// below yields 98.
			int ret = -1;
			boolean failed = false;
			for (int i=0; i<3; i++)
			{
				byte[] img_data = globData.getPicData(i);
				if (img_data != null)
				{
					System.out.println("UploadAdRequest.run() WRITE IMAGE REQ START status= " + ret);
					ret = doPlacingImageRequest(img_data, adId, globData.mUserEmail, globData.mUserPasswordMD5);
					failed |= ret != 100;
					System.out.println("UploadAdRequest.run() WRITE IMAGE REQ END staus= " + ret);
				}
			}
			// ret == 100 tests the last upload, while failed covers the earlier ones.
			if (ret == 100 && !failed)
			{
				result = 1;
			}
			else
			{
				result = 98;
			}
		}
		
	    return result;
	}

	/**
	 * Registers a user, returning 2 when the reply parses to a user and 3 otherwise. On success it
	 * stores the caller-supplied name, email, phone and password hash, and takes only the user id
	 * from the reply.
	 */
	public int requestSignup(Context ctx, String mFirstName, String mLastName, String password, String mEmail, String mPhone)
	{	    
		InputStream in;
		GlobalData globData = GlobalData.getInstance();
		GlobalData.getInstance().getLocalyticsSession().tagEvent("Signup.Complete");
		int result;
		String mPasswordMD5 = GPUtils.computeMD5Hash(password);
		
		ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("first_name", mFirstName));
        nameValuePairs.add(new BasicNameValuePair("last_name", mLastName));
        nameValuePairs.add(new BasicNameValuePair("pass", mPasswordMD5));
        nameValuePairs.add(new BasicNameValuePair("email", mEmail));
        nameValuePairs.add(new BasicNameValuePair("phone_number", mPhone));

        in = fetchDataStreamFromServer(ctx, "signUp", REQUEST_SIGNUP, nameValuePairs, globData.getSelectedMarket());
	    IbwsUser user = XmlWrapper.parseSignupInfo(in);
		Log.i("iBuyweSell", "user= " + user);
	    if ((user != null))
	    {
			result = 2;
			globData.setIsLoggedIn(true);
			globData.mUserName = mFirstName + " " + mLastName;
			globData.mUserPasswordMD5 = mPasswordMD5;
			globData.mUserEmail = mEmail;
			globData.mUserPhone = mPhone;
			globData.mUserID = user.mUserId;
			globData.saveUserInformation();
			Log.i("iBuyweSell", "userName= " + globData.mUserName + " email= " + globData.mUserEmail + " phone= " + globData.mUserPhone);
	    }
	    else
	    {
		    result = 3;
		    globData.setIsLoggedIn(false);
	    }
	    
	    return result;
	}
	
	/**
	 * Uploads one JPEG as a browser-compatible multipart form with text parts "ad", "email" and
	 * "pass" and a file part named "ibws_image". Returns the parsed reply code, or -1 when any
	 * caught exception occurs; the client is shut down on every path.
	 */
	private int doPlacingImageRequest(byte[] imgData, int ad_id, String email, String pass)
	{
		int status = -1;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(REQUEST_PLACE_IMAGE);
	
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    try
	    {
	    	InputStream in;
	    	
	    	StringBody param = new StringBody(String.valueOf(ad_id));
	           FormBodyPart type = new FormBodyPart("ad", param);
	           entity.addPart(type);
			   StringBody param1 = new StringBody(email);
	           FormBodyPart type1 = new FormBodyPart("email", param1);
	           entity.addPart(type1);
			   StringBody param2 = new StringBody(pass);
	           FormBodyPart type2 = new FormBodyPart("pass", param2);
	           entity.addPart(type2);
	         	               
	           ByteArrayBody bb = new ByteArrayBody(imgData, "image/jpeg", "ibws_image");
	           entity.addPart("image", bb);
	           post.setEntity(entity);
	           
	            HttpResponse response = httpclient.execute(post);
	     	    in = response.getEntity().getContent();
	    	    // The reply is parsed with the same code reader as the image and video removals,
	    	    // which also compare against 100.
	    	    status = XmlWrapper.parsePlaceImageReplyCode(in);
	    	    Log.i("UploadAdRequest.doPlacingImageRequest2()", "Status upload image: " + status);
	    } 
	    catch (UnsupportedEncodingException e)
	    {
	        e.printStackTrace();
	    } 
	    catch (IllegalArgumentException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IllegalStateException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        httpclient.getConnectionManager().shutdown();
	    }
	    
		return status;
	}

	/**
	 * Uploads one MP4 the same way as doPlacingImageRequest, adding the ad title as "name" and its
	 * info as "desc"; it returns -1 on any caught exception.
	 */
	private int doPlacingVideoRequest(byte[] video_data, int ad_id, AdItem adItem, String email, String pass)
	{
		int status = -1;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(REQUEST_PLACE_VIDEO);
	
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    try
	    {
	    	InputStream in;
	    	
	    	StringBody param = new StringBody(String.valueOf(ad_id));
	           FormBodyPart type = new FormBodyPart("ad", param);
	           entity.addPart(type);
			   StringBody param1 = new StringBody(email);
	           FormBodyPart type1 = new FormBodyPart("email", param1);
	           entity.addPart(type1);
			   StringBody param2 = new StringBody(pass);
	           FormBodyPart type2 = new FormBodyPart("pass", param2);
	           entity.addPart(type2);
			   StringBody param3 = new StringBody(adItem.mTitle);
	           FormBodyPart type3 = new FormBodyPart("name", param3);
	           entity.addPart(type3);
			   StringBody param4 = new StringBody(adItem.mInfo);
	           FormBodyPart type4 = new FormBodyPart("desc", param4);
	           entity.addPart(type4);
	         	               
	           ByteArrayBody bb = new ByteArrayBody(video_data, "video/mp4", "ibws_video");
	           entity.addPart("video", bb);
	           post.setEntity(entity);
	           
	            HttpResponse response = httpclient.execute(post);
	     	    in = response.getEntity().getContent();
	    	    status = XmlWrapper.parsePlaceImageReplyCode(in);
	    	    Log.i("UploadAdRequest.doPlacingVideoRequest()", "Status upload video: " + status);
	    } 
	    catch (UnsupportedEncodingException e)
	    {
	        e.printStackTrace();
	    } 
	    catch (IllegalArgumentException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IllegalStateException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        httpclient.getConnectionManager().shutdown();
	    }
	    
		return status;
	}
	
	/**
	 * Requests the market list again under the same name "markets" that requestMarketList uses and
	 * returns only the parsed last-modified value; the GlobalData market list is left unchanged.
	 */
	public int requestLastModifiedRequest(Context context)
	{
		Log.i("iBuyweSell", "LOAD MARKET LIST FROM SERVER");
		InputStream in2 = fetchDataStreamFromServer(context, "markets", REQUEST_MARKET_LIST, null, null);
		Log.i("iBuyweSell", "in2= " + in2);
		return XmlWrapper.parseLastModifedList(in2);
	}

	/**
	 * Logs in through the external-account endpoint, sending the profile link, locale, email and
	 * names. It returns true and stores the session when the reply parses to a user; otherwise it
	 * clears the logged-in flag.
	 */
	public boolean requestFBLogin(Context ctx, String locale, String email, String first_name, String last_name, String link)
	{	
		GlobalData globData = GlobalData.getInstance();
		
		globData.getLocalyticsSession().tagEvent("Login.Complete");
		
        ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("link", link));
        nameValuePairs.add(new BasicNameValuePair("l", locale));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("first_name", first_name));
		nameValuePairs.add(new BasicNameValuePair("last_name", last_name));

		Log.i("iBuyweSell", "LOAD CONDITION LIST FROM SERVER");
		InputStream in2 = fetchDataStreamFromServer(ctx, null, REQUEST_LOGIN_FB, nameValuePairs, null);
		Log.i("iBuyweSell", "in2= " + in2);
		IbwsUser user = XmlWrapper.parseLoginInfo(in2);
		
		if( user != null )
			Log.i("iBuyweSell", "user= " + user.toString());
		else
			Log.i("iBuyweSell", "user= NULL");
		boolean ret = false;	
		if ((user != null))
		{
			// The returned user id is URL-encoded and carries the password hash after a comma
			String[] userIdAndMD5 = URLDecoder.decode(user.mUserId).split(",");
			globData.setIsLoggedIn(true);
			globData.mUserName = user.mFirstName + " " + user.mLastName;
			globData.mUserPasswordMD5 = userIdAndMD5[1];
			globData.mUserEmail = user.mEmail;
			globData.mUserPhone = user.mPhoneNr;
			globData.mUserID = userIdAndMD5[0];
			globData.saveUserInformation();
			ret = true;
			Log.i("iBuyweSell", "userName= " + globData.mUserName + " email= " + globData.mUserEmail + " phone= " + globData.mUserPhone);
		}
		else
		{
			globData.setIsLoggedIn(false);
		}
		
		return ret;

	}

	/**
	 * Removes an ad's video and maps reply code 100 to 5 and anything else to 98; the selected
	 * market is passed along with the credentials.
	 */
	public int requestRemoveVideo(Context context, String email, String pass, int ad_id)
	{
		GlobalData globData = GlobalData.getInstance();
		
	    ArrayList<BasicNameValuePair> nameValuePairs =  new ArrayList<BasicNameValuePair>(3);
	    nameValuePairs.add(new BasicNameValuePair("pass", pass));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("ad", Integer.toString(ad_id)));	    
		InputStream in = fetchDataStreamFromServer(context, "RemoveVideo", REQUEST_REMOVE_VIDEO, nameValuePairs, globData.getSelectedMarket());
		
		int status = XmlWrapper.parsePlaceImageReplyCode(in);
		
		int ret = status == 100 ? 5 : 98;

	
	    return ret;
	}
}
