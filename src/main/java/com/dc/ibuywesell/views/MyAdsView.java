/*
 * Lists the user's own ads and routes taps to editing or removal. setSearchResult wraps the result
 * dictionary in a ListAdapter that shares the same dictionary object, so removeAd and updateView
 * change and redraw that shared data. A tap stores the ad in GlobalData as the ad to edit and asks
 * the TabManageAdsActivity to open the editor; a long press stores it as the ad to remove and
 * shows dialog 30. Row thumbnails are fetched at most once per ad and cached on the ad item.
 */
package com.dc.ibuywesell.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabManageAdsActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.listeners.RequestImageListener;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.UIUtils;
import com.zaldavik.R;

public class MyAdsView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView mListAds;
	public Dictionary mDictionary;

	private Context mContext;
	private GlobalData mAppState = GlobalData.getInstance();
	
	private Activity mParent;

	/**
	 * The parent must be a TabManageAdsActivity, because onItemClick casts it to that type.
	 */
	public MyAdsView(Context context, Activity parent, ViewFlipper viewFlipper) {
		super(context);
		mContext = context;

		addView(View.inflate(context, R.layout.my_ads_list, null));
		mListAds = (ListView) findViewById(R.id.ListViewMyAds);
		
		mParent = parent;
	}

	public void setSearchResult(Dictionary dictionary){
		mDictionary = dictionary;
		// An empty result sets no listeners and drops any earlier adapter.
		if(mDictionary.getNbrOfChildren()>0) {
			mListAds.setAdapter(new ListAdapter(mDictionary, mContext));
			mListAds.setOnItemClickListener(this);
			mListAds.setOnItemLongClickListener(this);
		} else {
			mListAds.setAdapter(null);
		}
	}

	public void deletedAd() {}

	@Override
	public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
		Dictionary d = (Dictionary) parent.getAdapter().getItem(position);
		AdItem ad = (AdItem) d.getDictionaryItem();
		mAppState.setAdToEdit(ad);
		((TabManageAdsActivity) mParent).showAdEditor();
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,	int position, long id) {
		
		Dictionary d = (Dictionary) parent.getAdapter().getItem(position);
		AdItem ad = (AdItem) d.getDictionaryItem();
		// The ad to remove is stored globally so the handler of dialog 30 can find it.
		mAppState.setAdToRemove(ad);
		mParent.showDialog(30);
		
		// Returning true consumes the long press, so the normal click does not also open the
		// editor.
		return true;
	}

	
	public void updateView() {
		
		if (mDictionary != null) {
	
			if (mDictionary.getNbrOfChildren() > 0) {
				Log.d("MyAdsView.updateView()", "list ad: "+ mListAds.getAdapter());
			}
		}
		
		// if a list is displayed, refresh its list contents
		if (mListAds != null && mListAds.getAdapter() != null) {
			((ListAdapter)mListAds.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the adapter's data directly, so an adapter must be set; only the first ad with a
	 * matching id is removed.
	 */
	public void removeAd(AdItem ad) {
		Dictionary data = ((ListAdapter)mListAds.getAdapter()).mData;
		for (int i=0; i<data.getNbrOfChildren(); i++){
			AdItem dictionaryAd = (AdItem)data.getChild(i).getDictionaryItem();
			if(dictionaryAd.getAdId() == ad.getAdId()) {
				// Stopping at the match avoids walking on after the removal has shifted the
				// remaining indexes.
				data.removeChild(i);
				break;
			}
		}
		((ListAdapter)mListAds.getAdapter()).notifyDataSetChanged();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//// ViewHolder pattern:
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Holds the views of a list row so they are looked up only once.
	 */
	private static class ViewHolder {
		TextView title;
		ImageView image;
		TextView price;
		TextView location;
		TextView date;
		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//// Now ListAdapter
	/////////////////////////////////////////////////////////////////////////////

	// List adapter
	private static class ListAdapter extends BaseAdapter implements RequestImageListener {

		private Dictionary mData;
		private Context mContext;
		private GlobalData mAppState;
		private Bitmap mDefaultIcon;

		/**
		 * Keeps the given dictionary by reference; it is the same object held in the view's
		 * mDictionary.
		 */
		public ListAdapter(Dictionary data, Context context) {

			mData = data;
			mContext = context;
			mAppState = GlobalData.getInstance();

			// Load "No image" icon
			BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.img_no_image);
			// The default icon is decoded once per adapter and shown for every row still without
			// its own thumbnail.
			mDefaultIcon = d.getBitmap();
		}

		@Override
		public int getCount() {
			return mData.getNbrOfChildren();
		}

		@Override
		public Object getItem(int position) {
			return mData.getChild(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The purpose of the 'ViewHolder' is to gain efficiency:
			// the first time the view is displayed findViewById is called, and the values are
			// saved in the "holder" object.
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.buy_list_item2, null);
								
				holder = new ViewHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.resTitle);
				holder.image = (ImageView) convertView.findViewById(R.id.resImage);
				holder.price = (TextView) convertView.findViewById(R.id.resPrice);
				holder.location = (TextView) convertView.findViewById(R.id.resLoc);
				holder.date = (TextView) convertView.findViewById(R.id.resDate);
				
				// store for the future, when views are recycled
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// minimum row height
			convertView.setMinimumHeight(70);

			// get ad item
			Dictionary d = mData.getChild(position);
			AdItem item = (AdItem) d.getDictionaryItem();

			holder.title.setText(item.mTitle);
			holder.price.setText( item.mPrice+item.getCurrencySymbol());
			holder.date.setText(item.mDate);
			// A missing place name is looked up from the location id once and cached on the item,
			// so later redraws skip the lookup.
			if(item.mPlace==null){
				item.mPlace=GlobalData.getLocationNameFromId(item.mLoc_id);
			}

			holder.location.setText(item.mPlace);
			
			if (item.getBitmapIcon() != null) {
				holder.image.setImageBitmap(item.getBitmapIcon());
			}
			else {
				holder.image.setImageBitmap(mDefaultIcon);

				if (item.shoudlRequestImage()) {

					// Cleared before the request so each item is fetched at most once, even if the
					// request fails.
					item.setShouldRequestImage(false);
					Log.i("iBuyweSell", "item.getBitmapIcon() == NULL");

					NetworkService networkService = NetworkService.getInstance();
					// The request returns the bitmap directly and the result is fed to this
					// adapter's own listener methods.
					Bitmap image = networkService.requestImageRequest(mContext, item,item.getThumbImageUrl());
					if(image!=null){
						imageRequestDone(item,image);
					}else{
						imageRequestFailed(1);
					}

				}
			}

			return convertView;
		}

		///////////////////////////////////////////////////////////////////////
		//// LISTENER: image download
		///////////////////////////////////////////////////////////////////////

		@Override
		public void imageRequestDone(AdItem adItem, Bitmap bitmap) {
			Log.i("iBuyweSell", "imageRequestDone bitmap= "+ bitmap);

			// The stored icon is the rounded copy, and notifying redraws the row so it replaces
			// the default icon.
			Bitmap bm = UIUtils.getRoundedCornerBitmap(bitmap);
			adItem.setBitmapIcon(bm);
			
			this.notifyDataSetChanged();
		}

		@Override
		public void imageRequestFailed(int status) {
			
			Log.i("iBuyweSell", "imageRequestFailed status= "+ status);
		}

	}
	

}
