/*
 * Drives the search-result screens inside a ViewFlipper, from the paged list of ads down to one
 * ad's details, its image gallery and a buy-request form. Search pages arrive through
 * setSearchResult, are merged into the current Dictionary and shown by a ListAdapter that loads
 * row thumbnails lazily. Taps go to onItemClick, which either pushes a nested list or an ad detail
 * view. The shared GlobalData.mSearchResultViewDepth counts the views pushed above the result
 * list; each push increments it and goBackInSearch or a successful buy request pops a view and
 * decrements it. Reaching the list's end triggers a request for the next page through the parent
 * layout.
 */
package com.dc.ibuywesell.controlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabSearchActivity;
import com.dc.ibuywesell.asynctasks.AbstractSyncTask;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.gallery.controlers.VideoButton;
import com.dc.ibuywesell.layouts.SearchMainLayout;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.UIUtils;
import com.dc.ibuywesell.views.ShowAdImageView;
import com.zaldavik.R;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultController implements AdapterView.OnItemClickListener
{

    /**
     * Shared singleton that holds the view depth, the selected ad and user details; every push and
     * pop of the flipper must keep mSearchResultViewDepth in step.
     */
    GlobalData              globalData        = GlobalData.getInstance();
    int                     counter           = 1;
    private SearchMainLayout mParentView;
    private Context         mContext;
    private LinearLayout    mSearchResultListView;
    private Dictionary      mDictionary;
    /**
     * Created once by setSearchResult and reused for later pages; resetListAdapter nulls it so the
     * next result builds a fresh one.
     */
    private ListAdapter     listAdapter;
    private ViewFlipper     mViewFlipper;
    private TextView        mTitle;
    boolean                 buttonPressed     = false;
    private TabSearchActivity mSearchActivity;
    /**
     * Static and rebuilt by each GalleryAdapter when its images arrive, so a gallery click shows
     * the images of whichever ad loaded last.
     */
    private static ShowAdImageView mShowImageView;
    View                    tw;
    private RelativeLayout  mMainSearchLayout;
    private SearchResultController mThis;
    int                     itemsPerPage      = GlobalData.ADS_PER_PAGE;
    /**
     * True while a DataSearchProgress is fetching; the scroll listener will not ask for another
     * page until returnRes clears it.
     */
    boolean                 loadingMore       = false;
    ArrayList<String>       myListItems;
    View                    footerView;
    /**
     * Number of full pages loaded so far, derived from the last "to" index in setSearchResult and
     * used to compute the next page's range.
     */
    private int             currentPage;
    final int               numberOfPages     = (GlobalData.SEARCH_RESULT_TOTAL / GlobalData.ADS_PER_PAGE)
                                                      + ((GlobalData.SEARCH_RESULT_TOTAL % GlobalData.ADS_PER_PAGE > 0) ? 1
                                                              : 0);
    private ListView        lv;

    /**
     * The context must be a TabSearchActivity, because it is cast to one and used later for
     * dialogs, sharing and UI-thread posts.
     */
    public SearchResultController(SearchMainLayout parentView, Context context, ViewFlipper viewFlipper, TextView title, RelativeLayout mainSearchLayout)
    {
        mParentView = parentView;
        mContext = context;
        mViewFlipper = viewFlipper;
        mTitle = title;
        mMainSearchLayout = mainSearchLayout;
        mSearchActivity = (TabSearchActivity) context;
        mThis = this;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once here and added to or removed from the list as paging goes
        // on; it is disabled so it cannot be clicked.
        footerView = li.inflate(R.layout.listfooter, null, false);
        footerView.setEnabled(false);
        myListItems = new ArrayList<String>();

    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Builds the container for the result list; it must run before setSearchResult, which reads
     * the ListView as child 0 of the returned layout and uses lv to drop the footer.
     */
    public View getView()
    {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the list take the remaining height of the vertical container.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);// weight is set to one
        lv = new ListView(mContext);
        lv.setLayoutParams(param);
        ll.addView(lv);

        // On the first build listAdapter may still be null; setSearchResult sets the adapter again
        // once data arrives.
        lv.setAdapter(listAdapter);
        lv.addFooterView(footerView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Per-listener scroll state filled by onScroll and checked when scrolling stops.
            int lastVisibleItem = 0;
            int currentScrollState = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                currentScrollState = scrollState;
                isScrollCompleted();

            }

            // loads the next page once the list has been scrolled to its end and stopped
            private void isScrollCompleted()
            {

                // The list counts as finished when the last visible index equals the item count;
                // with 20 ads plus the footer the total is 21, so first 15 and 6 visible gives 21
                // and a load.
                if (lastVisibleItem == totalItemCount && !loadingMore && currentScrollState == SCROLL_STATE_IDLE)
                {
                    // Requests the 1-based range right after the loaded pages: with ADS_PER_PAGE
                    // 20 and currentPage 1 this asks for 21 to 40.
                    mParentView.doSearchNoNextView((currentPage * GlobalData.ADS_PER_PAGE) + 1,
                            (currentPage + 1) * GlobalData.ADS_PER_PAGE);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

                // Stored rather than acted on, so a load fires only when scrolling settles, not on
                // every scroll frame.
                this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        mSearchResultListView = ll;
        mSearchResultListView.setTag(mContext.getString(R.string.title_search_result));
        return mSearchResultListView;
    }

    /**
     * Feeds an ad's images, plus an optional video slot, to the detail view's Gallery; images are
     * fetched in the background as soon as the adapter is built, so its count starts at zero or
     * one.
     */
    private class GalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private Context mContext;
        private Gallery mGallery;
        private ArrayList<Bitmap> mBitmapArray = new ArrayList<Bitmap>();
        private AdItem mAdItem;
        GlobalData globalData = GlobalData.getInstance();
        private ViewFlipper mViewFlipper;
    private String videoId;

        public GalleryAdapter(Context context, Gallery gallery, AdItem adItem, ViewFlipper viewFlipper)
        {
            mContext = context;
            mGallery = gallery;
            mAdItem = adItem;
            mViewFlipper = viewFlipper;
            // A non-null video id adds one extra gallery slot after the images.
            videoId = adItem.video;
            RequestAdImageListTask requestAdImageListTask = new RequestAdImageListTask();
            requestAdImageListTask.execute();
            gallery.setOnItemClickListener(this);
        }

        @Override
        public int getCount()
        {
            // Example: 3 images and a video give 4 items, with position 3 being the video button.
            int size = mBitmapArray.size();
        if(null!=videoId){
        size += 1;
        }
            return size;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        ImageView imView;
        // Recycles the passed view when there is one; the video slot below always builds a new
        // button instead.
        if(convertView==null){
        imView = new ImageView(mContext);
        }else{
        imView = (ImageView) convertView;
        }
        // the last position shows the video button when the ad has a video
        if(position==(getCount()-1) && null!=videoId){
        VideoButton btn = new VideoButton(mContext, null, true);
        imView = (ImageView)btn;
        btn.youtubeURL  = videoId;
        
      imView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.camera_icon_play_video_for_search));
        }else{
        // Image positions map straight onto mBitmapArray, so they are only valid once the images
        // have arrived and notifyDataSetChanged has run.
        imView.setImageBitmap(UIUtils.getRoundedCornerBitmap(mBitmapArray.get(position)));
        }

            return imView;
        }
    

        /**
         * Loads the ad's image list off the UI thread and hands it back through publishProgress,
         * so imageRequestDone runs on the UI thread.
         */
        private class RequestAdImageListTask extends AbstractSyncTask
        {
            ArrayList<Bitmap> requestAdImageList = new ArrayList<Bitmap>();

            public RequestAdImageListTask()
            {
                super(mContext);
            }

            @Override
            protected Void doInBackground(Void... arg0)
            {

                NetworkService networkService = NetworkService.getInstance();
                requestAdImageList = networkService.requestAdImageList(mContext, mAdItem);
                this.publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values)
            {

                // An empty list is handled as a failure, which only logs, so the gallery keeps
                // showing just the video slot if there is one.
                if (requestAdImageList.size() > 0)
                {
                    imageRequestDone(mAdItem, requestAdImageList);
                } else
                {
                    imageRequestFailed(1);
                }
                super.onProgressUpdate(values);
            }

        }

        /**
         * Swaps in the loaded images, builds the full-size image view used by onItemClick, then
         * redraws the gallery.
         */
        public void imageRequestDone(AdItem adItem, ArrayList<Bitmap> requestAdImageList)
        {
            Log.i("iBuyweSell", "imageRequestDone");
            mBitmapArray = requestAdImageList;
            // With two or more images the gallery starts on the second one.
            if (mBitmapArray.size() > 1)
            {
                mGallery.setSelection(1);
            }
            mShowImageView = new ShowAdImageView(mContext, mAdItem, mTitle);
            notifyDataSetChanged();
        }

        public void imageRequestFailed(int status)
        {
            Log.i("iBuyweSell", "imageRequestFailed");
        }

        /**
         * Pushes the full-size view for the tapped position and counts it in the shared depth so
         * the back key can pop it.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mViewFlipper.addView(mShowImageView.getView(position));
            mViewFlipper.showNext();
            globalData.mSearchResultViewDepth++;

        }
    }

    /**
     * Merges one page of results into the current Dictionary and refreshes the list; from and to
     * are the 1-based range the server returned.
     */
    public void setSearchResult(int from, int to, Dictionary dictionary)
    {
        if (dictionary.getNbrOfChildren() > 0)
        {
            // On the first page mDictionary and the new adapter are given the same Dictionary
            // object, so later pages are merged through concateDictionary instead of by building a
            // new adapter.
            if (mDictionary == null)
            {
                mDictionary = dictionary;
            } else
            {

                mDictionary.concateDictionary(dictionary);
            }
            // Example: to = 40 with 20 ads per page gives currentPage 2, so the next scroll
            // request asks for 41 to 60.
            currentPage = to / GlobalData.ADS_PER_PAGE;

            if (listAdapter == null || listAdapter.getDictionary() == null)
            {
                listAdapter = new ListAdapter(dictionary, mContext);
            }
            // Relies on getView having built mSearchResultListView, with the ListView as its first
            // child.
            ListView listView = (ListView) mSearchResultListView.getChildAt(0);
            // keep the scroll position while the adapter is set again
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            // Setting the adapter again resets the scroll position, which is why the first visible
            // index and its top offset were saved just above.
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(mThis);
            listView.setSelectionFromTop(index, top);
            // Compares the merged total, not this page: fewer than one page's worth in total means
            // nothing more to fetch, so the loading footer goes away.
            if (mDictionary.getNbrOfChildren() < GlobalData.ADS_PER_PAGE)
            {
                lv.removeFooterView(footerView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves 15 dp on the left and right and 5 dp on top of the list.
            params.setMargins(dpToPixels(15), dpToPixels(5), dpToPixels(15), 0);
            listView.setLayoutParams(params);
            listView.setDivider(mContext.getResources().getDrawable(android.R.color.transparent)); // sets the divider color
            listView.setSelector(mContext.getResources().getDrawable(android.R.color.transparent));// sets the selector
            listView.setDividerHeight(dpToPixels(5)); // sets the divider thickness

        }else if (from > 1)
        {
            // An empty later page ends the paging: the loading footer is dropped.
            lv.removeFooterView(footerView);
        }else
        {
            // An empty first page leaves mDictionary, currentPage and the list untouched.
            mSearchActivity.showDialog(25);
        }

    }

    /**
     * Converts density-independent pixels to pixels for the current screen and drops the fraction;
     * 15 dp at density 2.0 gives 30.
     */
    private int dpToPixels(float dp)
    {
        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        return i;
    }

    /**
     * Handles back only when a view is pushed above the result list: at depth 2 it pops and
     * returns true, while at depth 1 it pops to 0 and returns false so the caller handles the key
     * too.
     */
    public boolean handleKeyPress(int keyCode, KeyEvent event)
    {
        boolean retVal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (globalData.mSearchResultViewDepth > 0)
            {
                goBackInSearch();
                if (globalData.mSearchResultViewDepth > 0)
                {
                    retVal = true;
                }
            }
        }
        return retVal;

    }

    public void resetListAdapter()
    {
        listAdapter = null;
    }

    public void resetMaindictionary()
    {
        mDictionary = null;
    }

    /**
     * Pops the top view of the flipper; the top view must be the last child, as every push in this
     * class adds to the end before calling showNext.
     */
    public void goBackInSearch()
    {
        // Leaving the first pushed view returns to the result list, so the search form above it is
        // shown again.
        if (globalData.mSearchResultViewDepth == 1)
        {
            mMainSearchLayout.setVisibility(View.VISIBLE);
        }
        // Only leaving a nested list, a bare ListView, moves mDictionary back up.
        if (mDictionary != null && mViewFlipper.getCurrentView() instanceof ListView)
        {
            if (mDictionary.getParentNode() != null)
            {
                mDictionary = mDictionary.getParentNode();
            }
        }

        // showPrevious runs before the removal so the flipper moves off the view before it is
        // taken out.
        mViewFlipper.showPrevious();
        mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
        View currentView = mViewFlipper.getCurrentView();
        if (currentView != null)
        {
            // The root result view is the LinearLayout built by getView, whose first child is the
            // ListView; landing on it shows the search form again.
            if (((ViewGroup) currentView).getChildAt(0) instanceof ListView)
            {
                mMainSearchLayout.setVisibility(View.VISIBLE);
            }
        }
        // Decremented once per pop, matching the increment made when the view was pushed.
        globalData.mSearchResultViewDepth--;

    }

    public void flingEvent(float velocityX)
    {

    }

    /**
     * A node with children opens as a nested list built from that child, and a leaf opens the ad's
     * detail view; both push one view and raise the depth by one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps on positions the Dictionary rejects, and taps made before any result arrived, are
        // ignored.
        if (mDictionary != null && mDictionary.isPositionValid(position))
        {
            if (mDictionary.hasChildren(position))
            {

                // mDictionary moves down to the child so further taps index into the nested list;
                // goBackInSearch moves it back up.
                mDictionary = mDictionary.getChild(position);
                ListView v = new ListView(mContext);
                v.setAdapter(new ListAdapter(mDictionary, mContext));
                v.setOnItemClickListener(this);
                mViewFlipper.addView(v);
                mViewFlipper.showNext();

                globalData.mSearchResultViewDepth++;
            } else
            {
                // Hides the search form while the ad details fill the screen.
                mMainSearchLayout.setVisibility(View.GONE);
                View adInfoView = View.inflate(mContext, R.layout.buy_ad_info, null);
                TextView title = (TextView) adInfoView.findViewById(R.id.TextViewTitle);
                TextView price = (TextView) adInfoView.findViewById(R.id.TextViewPrice);
                TextView cond = (TextView) adInfoView.findViewById(R.id.TextViewCondition);
                TextView negotiable = (TextView) adInfoView.findViewById(R.id.TextViewNegotiationPrice);
                TextView date = (TextView) adInfoView.findViewById(R.id.TextViewDate);
                TextView info = (TextView) adInfoView.findViewById(R.id.TextViewAdInfo);
                TextView category = (TextView) adInfoView.findViewById(R.id.TextViewCategory);
                // labels get a trailing colon
                TextView descLabel = (TextView) adInfoView.findViewById(R.id.LabelDescription);
                decorate(descLabel);
                TextView priceLabel = (TextView) adInfoView.findViewById(R.id.LabelPrice);
                decorate(priceLabel);
                TextView condLabel = (TextView) adInfoView.findViewById(R.id.LabelCondition);
                decorate(condLabel);
                TextView negotiableLabel = (TextView) adInfoView.findViewById(R.id.LabelNegotiationPrice);
                decorate(negotiableLabel);
                TextView dateLabel = (TextView) adInfoView.findViewById(R.id.LabelDate);
                decorate(dateLabel);
                TextView categoryLabel = (TextView) adInfoView.findViewById(R.id.LabelCategory);
                decorate(categoryLabel);
                // The ad comes from the tapped list's own adapter, whose items are Dictionary
                // children wrapping an AdItem.
                final AdItem adItem = (AdItem) ((Dictionary) parent.getItemAtPosition(position)).getDictionaryItem();
                // Stored globally so the tip button and other screens read the ad shown last.
                globalData.mSelectedAdItem = adItem;
                adItem.clearAdImageObjectList();
                title.setText(adItem.mTitle);
                price.setText(adItem.mPrice + globalData.getCurrencyById(adItem.mCurencyId).getSymbol());
                ConditionItem condition = globalData.getConditionById(adItem.mCondId);
                // An unknown condition id leaves the condition text as it is in the layout.
                if (null != condition)
                {
                    cond.setText(condition.getName());
                }
                negotiable.setText(adItem.mPriceNegotiable ? "Yes" : "No");
                date.setText(ControllerHelper.formatDate(adItem.mDate));
                info.setText(adItem.mInfo);
                category.setText(adItem.getCategoryName());
                System.out.println("SearchResultController.onItemClick() CAT_NAME= " + adItem.getCategoryName());
                ImageView imView = (ImageView) adInfoView.findViewById(R.id.img_buy_preview);
                // Falls back to the placeholder image when the row thumbnail has not loaded yet.
                if (adItem.getBitmapIcon() != null)
                {
                    imView.setImageBitmap(adItem.getBitmapIcon());
                } else
                {

                    imView.setImageBitmap(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.img_no_image))
                            .getBitmap());
                }
                final Button btnAddToWatchlist = (Button) adInfoView.findViewById(R.id.btnAddToWatchlist);
                // The button's first label reflects whether the ad is already a favourite; the
                // cursor is only used for its count and then closed.
                Cursor fetchWatchlistItem = FavoriteAdsDbManager.get().fetchWatchlistItemByAdItemId(adItem.getAdId());
                if (fetchWatchlistItem.getCount() > 0)
                {
                    btnAddToWatchlist.setText(R.string.btn_remove_from_favs);
                }
                fetchWatchlistItem.close();
                btnAddToWatchlist.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Queries the database again on every click, so the toggle follows the
                        // stored state rather than the button text; both branches flag the
                        // favourites list for refresh and close the cursor.
                        Cursor fetchWatchlistItem = FavoriteAdsDbManager.get().fetchWatchlistItemByAdItemId(adItem.getAdId());
                        if (fetchWatchlistItem.getCount() > 0)
                        {
                            GlobalData.REFRESH_FAVORITES_LIST = true;
                            btnAddToWatchlist.setText(R.string.btn_add_to_favs);
                            Toast.makeText(mContext, R.string.removed_from_favorites_message, Toast.LENGTH_SHORT).show();
                            FavoriteAdsDbManager.get().removeWatchlistByAdItem(adItem);
                            fetchWatchlistItem.close();
                        } else
                        {
                            GlobalData.REFRESH_FAVORITES_LIST = true;
                            Toast.makeText(mContext, R.string.added_to_favorites_message, Toast.LENGTH_SHORT).show();
                            btnAddToWatchlist.setText(R.string.btn_remove_from_favs);
                            FavoriteAdsDbManager.get().addWatchlistItem(adItem, 0);
                            fetchWatchlistItem.close();
                        }

                    }
                });
                Button btnTipAFriend = (Button) adInfoView.findViewById(R.id.btnTipAFriend);
                btnTipAFriend.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Builds a plain-text share with a link made from the market code and ad
                        // id, then the heading and price, and lets the user pick an app through
                        // the chooser.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        StringBuilder sb = new StringBuilder();
                        sb.append("Tip\nhttp://www.shop.example/").append(globalData.getSelectedMarket().getCode()).append("/item/")
                                .append(globalData.mSelectedAdItem.getAdId()).append("\n");
                        sb.append(globalData.mSelectedAdItem.getHeading()).append("\n");
                        sb.append(globalData.mSelectedAdItem.mPrice).append(globalData.mSelectedAdItem.getCurrencySymbol());

                        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "shop.example tip");
                        mSearchActivity.startActivity(Intent.createChooser(sendIntent, "Tip"));
                    }
                });
                Gallery adImageGallery = (Gallery) adInfoView.findViewById(R.id.buy_info_gallery);
                // The adapter starts its own image download as soon as it is built.
                GalleryAdapter galleryAdapter = new GalleryAdapter(mContext, adImageGallery, adItem, mViewFlipper);
                adImageGallery.setAdapter(galleryAdapter);

                final Button btnReqBuy = (Button) adInfoView.findViewById(R.id.btnRequestBuy);
                btnReqBuy.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Builds a fresh buy-request form on each click and pushes it on the
                        // flipper.
                        View reqBuy = View.inflate(mContext, R.layout.buy_ad_request_buy, null);
                        // textviews
                        final TextView emailLabel = (TextView) reqBuy.findViewById(R.id.req_buy_textview_email);
                        ControllerHelper.capitalise(emailLabel);
                        final TextView msgLabel = (TextView) reqBuy.findViewById(R.id.req_buy_textview_msg);
                        ControllerHelper.capitalise(msgLabel);
                        final TextView nameLabel = (TextView) reqBuy.findViewById(R.id.req_buy_textview_name);
                        ControllerHelper.capitalise(nameLabel);
                        final TextView phoneLabel = (TextView) reqBuy.findViewById(R.id.req_buy_textview_phone);
                        ControllerHelper.capitalise(phoneLabel);

                        final EditText name = (EditText) reqBuy.findViewById(R.id.req_buy_name);
                        final EditText email = (EditText) reqBuy.findViewById(R.id.req_buy_email);
                        final EditText phone = (EditText) reqBuy.findViewById(R.id.req_buy_phone);
                        final EditText message = (EditText) reqBuy.findViewById(R.id.req_buy_message);
                        // Prefills the form from the logged-in user's details, otherwise from the
                        // details saved from the last send made without logging in.
                        if (globalData.isLoggedIn())
                        {
                            name.setText(globalData.mUserName);
                            email.setText(globalData.mUserEmail);
                            phone.setText(globalData.mUserPhone);
                        } else
                        {

                            name.setText(globalData.mNotLoggedInUserName);
                            email.setText(globalData.mNotLoggedInUserEmail);
                            phone.setText(globalData.mNotLoggedInUserPhone);
                        }
                        Button send = (Button) reqBuy.findViewById(R.id.btnReqSend);
                        send.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // All four fields must be non-empty; otherwise every label turns
                                // red and dialog 27 is shown without sending.
                                if (!name.getText().toString().equals("") && !email.getText().toString().equals("")
                                        && !phone.getText().toString().equals("") && !message.getText().toString().equals(""))
                                {
                                    // The entered details are stored as the not-logged-in user's
                                    // details and saved, even when the user is logged in, so the
                                    // next form is prefilled with them.
                                    globalData.mNotLoggedInUserName = name.getText().toString();
                                    globalData.mNotLoggedInUserEmail = email.getText().toString();
                                    globalData.mNotLoggedInUserPhone = phone.getText().toString();

                                    globalData.saveNotLoggedInUserInformation();
                                    mSearchActivity.showDialog(20);
                                    final NetworkService networkService = NetworkService.getInstance();
                                    // Field values are copied here on the UI thread so the
                                    // background task never touches the EditTexts.
                                    final String[] fields = { name.getText().toString(), email.getText().toString(),
                                            phone.getText().toString(), message.getText().toString() };
                                    // The request runs off the UI thread while dialog 20, shown just
                                    // above, is up. Its status goes to handleRequstBuyDone, which
                                    // dismisses dialog 20.
                                    new AsyncTask<Void, Void, Integer>()
                                    {
                                        @Override
                                        protected Integer doInBackground(Void... params)
                                        {
                                            return networkService.requestBuyRequest(mContext, adItem.getAdId(), fields[0],
                                                    fields[1], fields[2], fields[3]);
                                        }

                                        @Override
                                        protected void onPostExecute(Integer requestBuyRequestStatus)
                                        {
                                            handleRequstBuyDone(requestBuyRequestStatus);
                                        }
                                    }.execute();
                                } else
                                {
                                    emailLabel.setTextColor(Color.RED);
                                    msgLabel.setTextColor(Color.RED);
                                    nameLabel.setTextColor(Color.RED);
                                    phoneLabel.setTextColor(Color.RED);
                                    mSearchActivity.showDialog(27);
                                }
                            }
                        });
                        // Counted before the push so the back key and handleRequstBuyDone can pop
                        // this form.
                        globalData.mSearchResultViewDepth++;
                        mViewFlipper.addView(reqBuy);
                        mViewFlipper.showNext();

                    }
                });
                mViewFlipper.addView(adInfoView);
                mViewFlipper.showNext();

                globalData.mSearchResultViewDepth++;
            }
        }
    }

    /**
     * Appends ": " to a label unless it already has a colon, so "Price" becomes "Price: " and
     * running it twice changes nothing; a null view or text is left alone.
     */
    private void decorate(TextView textView)
    {
        if ((null == textView || textView.getText() == null))
        {
            return;
        }
        CharSequence charSequence = textView.getText();
        if (null == charSequence)
        {
            return;
        }
        String text = charSequence.toString();
        if (!text.contains(":"))
        {
            textView.setText(text + ": ");
        }
    }

    /**
     * Always dismisses the progress dialog; status 100 shows dialog 24 and pops the request form,
     * any other status shows dialog 28 and keeps the form so it can be sent again.
     */
    public void handleRequstBuyDone(int status)
    {
        mSearchActivity.dismissDialog(20);
        if (status == 100)
        {
            mSearchActivity.showDialog(24);
            mViewFlipper.showPrevious();
            mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
            globalData.mSearchResultViewDepth--;
        } else
        {
            mSearchActivity.showDialog(28);
        }
    }

    /**
     * Serves the children of a Dictionary as rows, overriding count and item lookup so
     * ArrayAdapter's own list is not what is displayed; a null Dictionary yields an empty list.
     */
    private static class ListAdapter extends ArrayAdapter
    {
        private Dictionary mData;
        private Context mContext;
        private Bitmap mDefaultIcon;

        public ListAdapter(Dictionary data, Context context)
        {
            super(context, 1);
            mData = data;
            mContext = context;
            BitmapDrawable d = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.img_no_image));
            mDefaultIcon = d.getBitmap();
        }

        public Dictionary getDictionary()
        {
            return mData;
        }

        @Override
        public int getCount()
        {
            return mData != null ? mData.getNbrOfChildren() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mData != null ? mData.getChild(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Uses the ViewHolder kept in the row's tag, so findViewById runs only when a row is first
         * inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.buy_list_item2, null);

                holder = new ViewHolder();

                holder.titel = ((TextView) convertView.findViewById(R.id.resTitle));

                holder.image = ((ImageView) convertView.findViewById(R.id.resImage));
                holder.price = ((TextView) convertView.findViewById(R.id.resPrice));
                holder.location = ((TextView) convertView.findViewById(R.id.resLoc));
                holder.date = ((TextView) convertView.findViewById(R.id.resDate));
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setMinimumHeight(70);
            Dictionary d = mData.getChild(position);
            AdItem item = (AdItem) d.getDictionaryItem();
            holder.titel.setText(item.mTitle);
            holder.titel.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.price.setText(item.mPrice + item.getCurrencySymbol());
            holder.date.setText(ControllerHelper.formatDate(item.mDate));
            // The place name is looked up from the location id once and cached on the item.
            if(null == item.mPlace){
              item.mPlace= GlobalData.getLocationNameFromId(item.mLoc_id);
            }
            holder.location.setText(item.mPlace);
            if (item.getBitmapIcon() != null)
            {
                holder.image.setImageBitmap(item.getBitmapIcon());
            } else
            {
                holder.image.setImageBitmap(mDefaultIcon);
                // the thumbnail is requested only once per item
                if (item.shoudlRequestImage())
                {
                    // Cleared before the request starts so redraws during the download do not
                    // start it again; a failed download leaves it cleared, so there is no retry.
                    item.setShouldRequestImage(false);
                    Log.i("iBuyweSell", "item.getBitmapIcon() == NULL");
                    ImageRequestAsyncTask task = new ImageRequestAsyncTask(item, item.getThumbImageUrl());
                    task.execute();
                }
            }

            return convertView;
        }

        /**
         * Downloads one row thumbnail at low thread priority and passes the result back to the UI
         * thread through publishProgress.
         */
        private class ImageRequestAsyncTask extends AsyncTask<Void, String, Void>
        {
            AdItem adItem;
            String imageUrl;
            Bitmap image;

            public ImageRequestAsyncTask(AdItem item, String imageUrl)
            {
                this.adItem = item;
                this.imageUrl = imageUrl;
            }

            @Override
            protected void onPostExecute(Void result)
            {

                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute()
            {

                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(String... values)
            {
                // A null bitmap counts as a failure, which only logs, so the row keeps the
                // placeholder.
                if (image != null)
                {
                    imageRequestDone(adItem, image);
                } else
                {
                    imageRequestFailed(1);
                }
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                image = NetworkService.getInstance().requestImageRequest(mContext, adItem, imageUrl);

                this.publishProgress();

                return null;
            }

        }

        /**
         * Rounds the corners once, stores the bitmap on the AdItem so later redraws and the detail
         * view reuse it, and redraws the list.
         */
        public void imageRequestDone(AdItem adItem, Bitmap bitmap)
        {
            Log.i("iBuyweSell", "imageRequestDone bitmap= " + bitmap);
            Bitmap bm = UIUtils.getRoundedCornerBitmap(bitmap);
            adItem.setBitmapIcon(bm);
            notifyDataSetChanged();
        }

        public void imageRequestFailed(int status)
        {
            Log.i("iBuyweSell", "imageRequestFailed status= " + status);

        }

        public void addNewSearchResults(Dictionary newSearchResults)
        {
            if (newSearchResults != null)
            {
                if (mData != null)
                {
                    ArrayList<Dictionary> getmChildren = newSearchResults.getmChildren();
                    for (int i = 0; i < getmChildren.size(); i++)
                    {

                        Dictionary dictionary = getmChildren.get(i);
                        mData.getmChildren().add(dictionary);

                    }
                }
            }
        }

    }

    private static class ViewHolder
    {
        TextView  titel;
        ImageView image;
        TextView  price;
        TextView  location;
        TextView  date;
    }

    private final Runnable loadMoreListItems = new Runnable()
                                             {
                                                 @Override
                                                 public void run()
                                                 {
                                                     loadingMore = true;

                                                     myListItems = new ArrayList<String>();
                                                     try
                                                     {
                                                         Thread.sleep(1000);
                                                     } catch (InterruptedException e)
                                                     {

                                                     }
                                                     new DataSearchProgress(1, GlobalData.ADS_PER_PAGE,
                                                             globalData.mSearchItem.getCategoryId(),
                                                             globalData.mSearchItem.getOrderBy(), "", Float.MAX_VALUE,
                                                             Float.MAX_VALUE, Integer.MAX_VALUE).execute();
                                                     for (int i = 0; i < itemsPerPage; i++)
                                                     {

                                                     }

                                                     mSearchActivity.runOnUiThread(returnRes);
                                                 }
                                             };

    /**
     * Runs on the UI thread after a page fetch to end the loading state; the adapter refresh and
     * footer removal happen only when a list adapter exists.
     */
    private final Runnable returnRes         = new Runnable()
                                             {

                                                 @Override
                                                 public void run()
                                                 {
                                                     // An empty first page builds no list to update.
                                                     if (listAdapter == null)
                                                     {
                                                         loadingMore = false;
                                                         return;
                                                     }
                                                     if (myListItems != null && myListItems.size() > 0)
                                                     {
                                                         for (String item : myListItems)
                                                         {
                                                             listAdapter.add(item);
                                                         }

                                                     }

                                                     // loadingMore is cleared here, which lets the scroll
                                                     // listener ask for the next page again.
                                                     listAdapter.notifyDataSetChanged();
                                                     loadingMore = false;
                                                     lv.removeFooterView(footerView);
                                                 }

                                             };

    /**
     * Fetches one page of ads in the background behind a modal progress dialog and delivers it to
     * setSearchResult on the UI thread.
     */
    public class DataSearchProgress extends AsyncTask<Void, String, Void>
    {

        private ProgressDialog mProgressDlg;
        
        int from;
        int to;
        int categoryId;
        String orderBy;
        float lat;
        float lon;
        int distance;
        String free_text;
        
        Dictionary resultValueDictionary;
        Integer resultValueFrom ;
        Integer resultValueTo ;
        

        public DataSearchProgress(int from, int to, int categoryId, String orderBy, String free_text, float lat, float lon,
                int distance)
        {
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
        protected void onPostExecute(Void result)
        {

            super.onPostExecute(result);
            if (mProgressDlg != null && mProgressDlg.isShowing())
            {
                mProgressDlg.dismiss();
            }
        }

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            mProgressDlg = ProgressDialog.show(getContext(), "Searching...", getContext().getString(R.string.txt_splash_view_loading_text), true, false);

        }

        @Override
        protected void onProgressUpdate(String... values)
        {          

            setSearchResult(resultValueFrom, resultValueTo, resultValueDictionary);
        }

        @Override
        protected Void doInBackground(Void... params)
        {           

            // Set from the background thread so the scroll listener skips further loads until
            // returnRes clears it.
            loadingMore = true;

            NetworkService networkService = NetworkService.getInstance();
            Map<String, Object> resultMap = networkService.requestSearchForAds(getContext(), from, to, globalData.mUserLocationId, categoryId,
                    orderBy, free_text, lat, lon, distance);
            // The server's actual "from" and "to" are used rather than the requested ones, so
            // currentPage follows what really came back.
            resultValueTo = (Integer) resultMap.get("to");
            resultValueFrom = (Integer) resultMap.get("from");
            resultValueDictionary = (Dictionary) resultMap.get("results");

            // Hands the page to onProgressUpdate on the UI thread, and returnRes is then posted to
            // the UI thread to end the loading state.
            this.publishProgress();

            mSearchActivity.runOnUiThread(returnRes);

            return null;
        }

    }
}
