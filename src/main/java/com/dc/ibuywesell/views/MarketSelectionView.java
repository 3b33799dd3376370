/*
 * Shows the available markets in a grid and makes the tapped one the current market. The click
 * saves the choice in GlobalData, starts a task that refreshes market-related data, then steps the
 * flipper back and removes its last child, leaving the previous page showing.
 */
package com.dc.ibuywesell.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.adapters.MarketSelectionAdapter;
import com.dc.ibuywesell.asynctasks.UpdateMarketRelatedTask;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.zaldavik.R;

public class MarketSelectionView extends LinearLayout {

	private GridView mListAds;
	private static GlobalData globalData = GlobalData.getInstance();
	/**
	 * Static, so the most recently built instance sets it for all; the click listener reads it at
	 * click time, after the constructor has assigned it.
	 */
	private static Activity mParent;

	private ViewFlipper mViewFlipper;
	MarketSelectionAdapter listAdapter;
	
	public MarketSelectionView(Context context, Activity parent, ViewFlipper viewFlipper) {
		super(context);

		addView(View.inflate(context, R.layout.market_list, null));
		mListAds = (GridView) findViewById(R.id.ListViewMyAds);
		String []marketListStrings = globalData.getMarketListStrings();
		listAdapter = new MarketSelectionAdapter(context, marketListStrings);
		mListAds.setAdapter(listAdapter);
		mViewFlipper=viewFlipper;
		
		mListAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// The grid position indexes the market list directly, so the string list given to
				// the adapter must be in the same order as getMarketList.
				MarketListItem marketListItem = globalData.getMarketList().get(pos);
				if(marketListItem!=null)
				{
					globalData.setSelectedMarket(marketListItem);
					globalData.saveMarket(marketListItem.getMarket());
					listAdapter.notifyDataSetChanged();
					new UpdateMarketRelatedTask(mParent).execute();
					GlobalData.IS_NEW_MARKET_SELECTED = true;
					mViewFlipper.showPrevious();
					mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
				}
			}
			});

		mParent = parent;
	}
}
