/*
 * Runs the search tab as a stack of screens in a ViewFlipper. Child 0 holds the entry buttons, and
 * category, around-me and result views are pushed on top of it as the user moves deeper. Each push
 * increments GlobalData.mMainSearchTabViewDepth, and handleKeyPress pops views and decrements it
 * on back. Search criteria live in the shared GlobalData.mSearchItem. Each search runs on a
 * DataSearchProgressDialog background task, whose results reach SearchResultController on the UI
 * thread. initLayout must run after the child views are inflated and after mSearchActivity is set.
 */
package com.dc.ibuywesell.layouts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabSearchActivity;
import com.dc.ibuywesell.asynctasks.MarketDataRefreshTask;
import com.dc.ibuywesell.controlers.ControllerHelper;
import com.dc.ibuywesell.controlers.SearchAroundMeController;
import com.dc.ibuywesell.controlers.SearchByCategoryController;
import com.dc.ibuywesell.controlers.SearchPopularController;
import com.dc.ibuywesell.controlers.SearchResultController;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.SearchItem;
import com.dc.ibuywesell.listeners.IbwsKeyListener;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.zaldavik.R;

import java.util.HashMap;
import java.util.Map;

public class SearchMainLayout extends LinearLayout implements TextView.OnEditorActionListener {

	private EditText mSearchEditText;

	/**
	 * Set to true by initLayout and setCategoryList; while false, the category button shows dialog
	 * 21 and waits for setCategoryList instead of pushing the category view.
	 */
	private boolean mDictionaryHasBeenLoaded;
	/**
	 * Records that dialog 21 is open, so setCategoryList knows to dismiss it and push the category
	 * view it delayed.
	 */
	private boolean mCategoryListDialogVisible;
	private Dictionary mDictionary;

	private TextView mTitle;
	private ViewFlipper mViewFlipper;
	private IbwsKeyListener mKeyListener;

	private GlobalData globalData;
	/**
	 * True while the result view is on top, so a back press goes to mSearchResultView before
	 * mKeyListener.
	 */
	private boolean mIsShowingSearchResultView;

	private SearchPopularController mSearchRecentSearchController;
	private SearchPopularController mSearchPopularSearchController;
	private SearchByCategoryController mSearchByCategoryController;
	private SearchResultController mSearchResultView;
	private TabSearchActivity mSearchActivity;
	private InputMethodManager mInputMethodManager;
	/**
	 * Chooses between the location-filtered and unfiltered search. It is set when the around-me
	 * view is pushed and cleared on back-pop or reset.
	 */
	private boolean mIsShowingAroundMeSearch;
	private SearchAroundMeController mSearchAroundMeController;
	private ImageButton mBtnSearch;
	private RelativeLayout mMainSearchLayout;

	/**
	 * Leaves mSearchActivity null, and prepareButtonsListeners dereferences it, so
	 * setSearchActivity must be called before initLayout when this constructor is used.
	 */
	public SearchMainLayout(Context context) {
		super(context);
		mIsShowingSearchResultView = false;
		mIsShowingAroundMeSearch = false;
		mDictionaryHasBeenLoaded = false;
		// Gives mDictionary a non-null value until the category button or setCategoryList assigns
		// the real one.
		mDictionary = new Dictionary(null, null);
		globalData = GlobalData.getInstance();
		mCategoryListDialogVisible = false;
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public SearchMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsShowingSearchResultView = false;
		mIsShowingAroundMeSearch = false;
		mDictionaryHasBeenLoaded = false;
		mCategoryListDialogVisible = false;
		mDictionary = new Dictionary(null, null);
		globalData = GlobalData.getInstance();
		// Inflating from XML requires the context to be a TabSearchActivity. The one-argument
		// constructor leaves the activity unset until setSearchActivity is called.
		mSearchActivity = (TabSearchActivity) context;

		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Must be called once the layout's children exist, since every findViewById here and in
	 * prepareButtonsListeners expects them.
	 */
	public void initLayout() {
		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
		mSearchEditText.setOnEditorActionListener(this);
		mTitle = (TextView) findViewById(R.id.txtSearchTabTitle);
		mDictionaryHasBeenLoaded = true;

		prepareButtonsListeners();
	}


	private void prepareButtonsListeners() {

		mBtnSearch = (ImageButton) findViewById(R.id.ImageButtonSearch);
		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> localyticsVariables = new HashMap<String, String>();
				// Tags the free-text search event with whether the around-me screen is the one
				// searching.
				localyticsVariables.put("around_me", String.valueOf(mIsShowingAroundMeSearch));
				globalData.getLocalyticsSession().tagEvent("Search.FreeText", localyticsVariables);

				doSearch(1, GlobalData.ADS_PER_PAGE);
			}
		});

		// test market code in shared preferences
		String marketCode = SharedPreferencesWrapper.loadString(mSearchActivity, "market_code");
		// Only when no market is selected: an empty stored code opens dialog 35, and any other
		// code starts a refresh. "".equals also treats a null result as non-empty.
		if (globalData.getSelectedMarket() == null) {
			if ("".equals(marketCode)) {
				mSearchActivity.showDialog(35);
			} else {
				// a market code is stored, refresh the market data
				new MarketDataRefreshTask(mSearchActivity).execute();
			}
		}

		mMainSearchLayout = (RelativeLayout) findViewById(R.id.mainSearchLayout);

		mViewFlipper = (ViewFlipper) findViewById(R.id.search_main_view_flipper);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translatein));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translateout));

		// Begin layout setup
		// --- Inflate and initialize layout ---------------------------------
		View searchDepth0 = View.inflate(getContext(), R.layout.search_depth0_layout, null);
		// The entry view is added first so that it is child 0, which onResume keeps and
		// onFlipperChange gives the large top margin.
		mViewFlipper.addView(searchDepth0);
		mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				// Updates margins and title as each new view starts sliding in.
				onFlipperChange();
			}

			public void onAnimationRepeat(Animation animation) {
				System.out.println();
			}

			public void onAnimationEnd(Animation animation) {
			}
		});

		// -- Setup button for category search -------------------------------
		Button btnCat = (Button) searchDepth0.findViewById(R.id.btnsearch_category);
		String str = getResources().getString(R.string.by_category);
		btnCat.setText("  " + str);
		btnCat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dictionary is fetched again on every click, but the controller is built
				// once, so newer dictionaries reach it only through getView.
				mDictionary = GlobalData.getCategoryDictionary();
				if (mSearchByCategoryController == null) {
					mSearchByCategoryController = new SearchByCategoryController(getContext(),
							SearchMainLayout.this, mDictionary);
				}

				setKeyListener(mSearchByCategoryController);

				if (!mDictionaryHasBeenLoaded) {
					mSearchActivity.showDialog(21);
					mCategoryListDialogVisible = true;
				} else {
					View view = mSearchByCategoryController.getView(mDictionary);
					// onFlipperChange reads this tag as the title while the view is displayed.
					view.setTag(getContext().getString(R.string.title_category_search));
					mViewFlipper.addView(view);
					mViewFlipper.showNext();
					// Paired with the decrement in handleKeyPress when this view is popped.
					globalData.mMainSearchTabViewDepth++;
				}
			}
		});

		// -- Setup button for search around me ------------------------------
		Button btnAround = (Button) searchDepth0.findViewById(R.id.btnsearch_around);
		str = getResources().getString(R.string.around_me);
		btnAround.setText("  " + str);
		btnAround.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mSearchAroundMeController == null) {
					mSearchAroundMeController = new SearchAroundMeController(getContext(),
							SearchMainLayout.this);
				}
				// Set before the push so that any doSearch started from this screen uses the
				// around-me coordinates and distance.
				mIsShowingAroundMeSearch = true;
				mSearchActivity.setDialogOnCancelListener(mSearchAroundMeController);
				setKeyListener(mSearchAroundMeController);
				mViewFlipper.addView(mSearchAroundMeController.getView());
				mViewFlipper.showNext();
				globalData.mMainSearchTabViewDepth++;
			}
		});

		// End layout setup
	}

	/**
	 * Callback for loaded categories. If the user already pressed the category button while
	 * loading, the controller exists and the delayed view is pushed now.
	 */
	public void setCategoryList(Dictionary dictionary) {
		mDictionary = dictionary;
		mDictionaryHasBeenLoaded = true;

		if (mCategoryListDialogVisible) {
			mCategoryListDialogVisible = false;
			mSearchActivity.dismissDialog(21);
			mViewFlipper.addView(mSearchByCategoryController.getView(mDictionary));
			mViewFlipper.showNext();
			globalData.mMainSearchTabViewDepth++;
		}
	}

	/**
	 * On a reset request, keeps only child 0 and zeroes all three depth counters. In every case it
	 * reapplies margins and title for whichever child is showing.
	 */
	public void onResume() {
		// When requested, reset the search view to its initial state
		if (globalData.shouldResetSearchViewData()) {
			mMainSearchLayout.setVisibility(View.VISIBLE);
			// With one child there is nothing pushed, so no state is cleared.
			if (mViewFlipper.getChildCount() > 1) {
				mViewFlipper.setDisplayedChild(0);
				globalData.mSearchResultViewDepth = 0;
				globalData.mSearchByCategoryViewDepth = 0;
				globalData.mMainSearchTabViewDepth = 0;

				mKeyListener = null;
				mIsShowingAroundMeSearch = false;
				globalData.mSearchItem.setCategoryId(GlobalData.LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID);
				mIsShowingSearchResultView = false;
				// Child 0 is saved before removeAllViews detaches it, then re-added as the only
				// child.
				View v = mViewFlipper.getChildAt(0);
				mViewFlipper.removeAllViews();
				mViewFlipper.addView(v);
			}
		}
		onFlipperChange();
	}

	public void setKeyListener(IbwsKeyListener listener) {
		mKeyListener = listener;
	}

	/**
	 * Returns true when a back press was consumed here. The result view gets first chance, then
	 * the current key listener. It returns false when the depth is negative, the key is not back,
	 * or neither is active, leaving the press to the caller.
	 */
	public boolean handleKeyPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (globalData.mMainSearchTabViewDepth >= 0) {
				mSearchEditText.setVisibility(View.VISIBLE);
				mBtnSearch.setVisibility(View.VISIBLE);
				if (mIsShowingSearchResultView) {
					// When the result controller has nothing left to unwind, only the flag is
					// cleared; this method does not remove its view.
					if (!mSearchResultView.handleKeyPress(keyCode, event)) {
						mIsShowingSearchResultView = false;
					}
					return true;
				}
				if (mKeyListener != null) {
					// A false return means the pushed screen is at its own root, so this layout
					// pops it. For example, with children [entry, aroundMe], showPrevious shows
					// child 0, removeViewAt(1) drops aroundMe, and the depth goes from 1 to 0.
					if (!mKeyListener.handleKeyPress(keyCode, event)) {
						mKeyListener = null;
						mIsShowingAroundMeSearch = false;
						globalData.mSearchItem.setCategoryId(GlobalData.LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID);
						mViewFlipper.showPrevious();
						mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
						globalData.mMainSearchTabViewDepth--;
					}
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
		mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		GlobalData.getInstance().mSearchItem.setFreeText(v.getText().toString());
		this.doSearch(1, GlobalData.ADS_PER_PAGE);

		return true;
	}

	/**
	 * Only acts while the result view is showing, handing the step back to the result controller.
	 */
	public void goBackInViewFlipper() {
		if (mIsShowingSearchResultView) {
			mSearchResultView.goBackInSearch();
			mIsShowingSearchResultView = false;
		}
	}

	public ViewFlipper getViewFlipper() {
		return mViewFlipper;
	}

	public void setViewFlipper(ViewFlipper mViewFlipper) {
		this.mViewFlipper = mViewFlipper;
	}

	public void setSelectedMarket(MarketListItem marketListItem) {
		GlobalData.getInstance().setSelectedMarket(marketListItem);
	}


	/**
	 * Flings are ignored until the first search has created the result controller.
	 */
	public void flingEvent(float velocityX) {
		if (mSearchResultView != null) {
			Log.i("SearchMainTab.flingEvent()", "vx: " + velocityX);
			mSearchResultView.flingEvent(velocityX);
		}
	}

	public TabSearchActivity getSearchActivity() {
		return mSearchActivity;
	}

	public void setSearchActivity(TabSearchActivity mSearchActivity) {
		this.mSearchActivity = mSearchActivity;
	}

	public void setNewLocation(int id, String loc) {
		// Saved through GlobalData; doInBackground sends globalData.mUserLocationId with each
		// search.
		Log.i("iBuyweSell", "Set new location: id= " + id + " location= " + loc);

		globalData.saveUserLocationInfo(id, loc);

	}

	/**
	 * Outside around-me, MAX_VALUE for both coordinates and the distance is sent in place of a
	 * location filter.
	 */
	public void doSearch(int from, int to) {
		if (mIsShowingAroundMeSearch) {
			doSearch(from, to, globalData.getAroundMeLat(), globalData.getAroundMeLon(),
					globalData.getAroundMeDistance());
		} else {
			doSearch(from, to, Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
		}
	}

	// Starts a new DataSearchProgressDialog to search and manages the search
	// result screen display once the result has been collected
	// This function doesn't add a next view in the view flipper.
	public void doSearchNoNextView(int from, int to) {
		// Unlike the other variants, this one neither resets the list nor pushes a view. It does
		// not store the text in mSearchItem. It filters by location while around-me is showing.
		String free_text = mSearchEditText.getText().toString();
		// Shares the single lazily built result controller with the doSearch variants.
		if (mSearchResultView == null) {
			mSearchResultView = new SearchResultController(this, getContext(), mViewFlipper, mTitle,
					mMainSearchLayout);
		}
		SearchItem searchItem = globalData.mSearchItem;
		if (mIsShowingAroundMeSearch) {
			new DataSearchProgressDialog(from, to, searchItem.getCategoryId(), searchItem.getOrderBy(), free_text,
					globalData.getAroundMeLat(), globalData.getAroundMeLon(), globalData.getAroundMeDistance()).execute();
		} else {
			new DataSearchProgressDialog(from, to, searchItem.getCategoryId(), searchItem.getOrderBy(), free_text,
					Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE).execute();
		}
	}

	// Starts a new DataSearchProgressDialog to search and manages the search
	// result screen display once the result has been collected
	public void doSearch(int from, int to, float lat, float lon, int distance) {
		// The field text is stored in mSearchItem before the search, so the shared item matches
		// what is requested.
		String free_text = mSearchEditText.getText().toString();
		GlobalData.getInstance().mSearchItem.setFreeText(free_text);

		Log.i("iBuyweSell", "doSearch free_text= " + free_text + " lat= " + lat + " lon= " + lon + " dist= "
				+ distance);

		if (mSearchResultView == null) {
			mSearchResultView = new SearchResultController(this, getContext(), mViewFlipper, mTitle,
					mMainSearchLayout);
		}

		// Clears the previous results before the view is pushed, so a new search starts from an
		// empty list.
		mSearchResultView.resetListAdapter();
		mSearchResultView.resetMaindictionary();

		mIsShowingSearchResultView = true;

		mViewFlipper.addView(mSearchResultView.getView());
		mViewFlipper.showNext();

		// Both counters grow together; onResume zeroes both.
		globalData.mMainSearchTabViewDepth++;
		globalData.mSearchResultViewDepth++;

		SearchItem searchItem = globalData.mSearchItem;
		int categoryId = searchItem.getCategoryId();
		// Category 0 is replaced by the id of the dictionary's first child when one exists. For
		// example, if that child's mId is 7, the request sends 7 while mSearchItem keeps 0.
		if (categoryId == 0) {
			Dictionary dictionary = GlobalData.getCategoryDictionary();
			if (dictionary.isPositionValid(0)) {
				Dictionary child = dictionary.getChild(0);
				CategoryItem item = (CategoryItem) child.getDictionaryItem();
				categoryId = item.mId;
			}
		}
		new DataSearchProgressDialog(from, to, categoryId, searchItem.getOrderBy(), free_text, lat, lon,
				distance).execute();
	}

	// Starts a new DataSearchProgressDialog to search and manages the search
	// result screen display once the result has been collected
	public void doSearch(int from, int to, String freeText) {

		if (mSearchResultView == null) {
			mSearchResultView = new SearchResultController(this, getContext(), mViewFlipper, mTitle,
					mMainSearchLayout);
		}

		mIsShowingSearchResultView = true;

		mViewFlipper.addView(mSearchResultView.getView());
		mViewFlipper.showNext();
		globalData.mMainSearchTabViewDepth++;
		globalData.mSearchResultViewDepth++;

		SearchItem searchItem = globalData.mSearchItem;
		new DataSearchProgressDialog(from, to, searchItem.getCategoryId(), searchItem.getOrderBy(), freeText,
				Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE).execute();
	}

	/**
	 * Returns early until initLayout has set the flipper and main layout. Child 0 gets a 110dp top
	 * margin and every other child gets none, with 5dp on both sides. The title is the shown
	 * view's tag, or empty text.
	 */
	private void onFlipperChange() {
		if (mViewFlipper == null || mMainSearchLayout == null) {
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Context context = getContext();
		int leftRightMarginh = ControllerHelper.dpToPixels(context, 5.0F);
		if (mViewFlipper.getDisplayedChild() == 0) {
			params.setMargins(leftRightMarginh, ControllerHelper.dpToPixels(context, 110.0F), leftRightMarginh, 0);
		} else {
			params.setMargins(leftRightMarginh, 0, leftRightMarginh, 0);
		}
		mMainSearchLayout.setLayoutParams(params);

		String title = "";
		Object objTitle = mViewFlipper.getCurrentView().getTag();
		if (objTitle != null) {
			title = objTitle.toString();
		}

		mTitle.setText(title);
	}

	/**
	 * Its pre- and post-execute steps add nothing; the network call runs in doInBackground, and
	 * results are handed to the UI thread through onProgressUpdate.
	 */
	public class DataSearchProgressDialog extends AsyncTask<Void, String, Void> {

		public DataSearchProgressDialog(int from, int to, int categoryId, String orderBy, String free_text,
				float lat, float lon, int distance) {
			this.from = from;
			this.to = to;
			this.categoryId = categoryId;
			this.orderBy = orderBy;
			this.lat = lat;
			this.lon = lon;
			this.distance = distance;
			this.free_text = free_text;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread and reads the result fields that doInBackground wrote just
			// before publishProgress.
			mSearchResultView.setSearchResult(resultValueFrom, resultValueTo, resultValueDictionary);
		}

		int from;
		int to;
		int categoryId;
		String free_text;
		String orderBy;
		float lat;
		float lon;
		int distance;

		Integer resultValueTo;
		Integer resultValueFrom;
		Dictionary resultValueDictionary;

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> result = null;

			// Called off the UI thread; the location id comes from GlobalData at run time, while
			// the other criteria were fixed when the task was built.
			result = NetworkService.getInstance().requestSearchForAds(getContext(), from, to,
					globalData.mUserLocationId, categoryId, orderBy, free_text, lat, lon, distance);

			resultValueTo = (Integer) result.get("to");
			resultValueFrom = (Integer) result.get("from");
			resultValueDictionary = (Dictionary) result.get("results");

			// Sends no values: the result travels in the fields, and this call only triggers
			// onProgressUpdate.
			publishProgress();
			return null;
		}
	}
}
