/*
 * Builds a styled ListView of category rows for a given Dictionary, with this controller as its
 * item click listener. Subclasses must assign mContext before getView, because this class never
 * sets it and the list and its resources are built from it. Subclasses also implement
 * initializeCounter, which getView calls after storing the dictionary and before building the
 * list.
 */
package com.dc.ibuywesell.controlers;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.adapters.CategoryListAdapter;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.listeners.IbwsKeyListener;
import com.dc.ibuywesell.utilities.Dictionary;
import com.zaldavik.R;

import java.util.List;

public abstract class AbstractCategoryControler implements
		AdapterView.OnItemClickListener, IbwsKeyListener{

	protected GlobalData globalData;
	protected Context mContext;
	protected Dictionary mDictionary;
	protected List<CategoryItem> items;
	protected ViewFlipper mViewFlipper;

	public AbstractCategoryControler() {
		globalData = GlobalData.getInstance();
	}

	public ListView getView(Dictionary dictionary) {

		/* init mDictionary */
		mDictionary = dictionary;
		// Runs after mDictionary is assigned, so the subclass hook can read the new dictionary.
		initializeCounter();
		/* create ListView */
		ListView lv = new ListView(mContext);
		/* init Adapter */
		lv.setAdapter(new CategoryListAdapter(mContext, mDictionary));
		/* set listener for list items selection */
		lv.setOnItemClickListener(this);
		/* set divider */
		lv.setDivider(mContext.getResources().getDrawable(
				android.R.color.transparent));
		/* set selector */
		lv.setSelector(mContext.getResources().getDrawable(
				android.R.color.transparent));
		/* set divider height */
		lv.setDividerHeight(dpToPixels(1));
		/* set Tag */
		lv.setTag(mContext.getString(R.string.title_category_search));
		return lv;
	}

	private int dpToPixels(float dp) {

		/*
		 * convert dp into pixels
		 */
		Resources r = mContext.getResources();
		// Scales by display density; for example, 1dp at density 1.5 gives 1.5, which the cast
		// truncates to 1 pixel.
		int pixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return pixels;
	}
	
	public abstract void initializeCounter();

}
