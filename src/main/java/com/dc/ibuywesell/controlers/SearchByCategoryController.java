/*
 * Drives category drill-down for search on the parent layout's view flipper. Each tap on a
 * category with children pushes a list of its subcategories and raises a shared depth counter, and
 * a tap on a leaf starts a search for that category. The Back key pops one level, keeping the
 * current dictionary node, the search item's category and the counter in step with the flipper.
 */
package com.dc.ibuywesell.controlers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dc.ibuywesell.adapters.SubCategoryListAdapter;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.layouts.SearchMainLayout;
import com.dc.ibuywesell.utilities.Dictionary;

public class SearchByCategoryController extends AbstractCategoryControler {

    private SearchMainLayout mParentView;

    public SearchByCategoryController(Context context, SearchMainLayout parentView, Dictionary dict) {
        mContext= context;
        mDictionary= dict;
        mParentView= parentView;
        mViewFlipper= mParentView.getViewFlipper();
    }

    public void initializeCounter() {
        // The depth counts the sublists pushed above the first list. Back pops a sublist only
        // while the depth is above zero, so this reset belongs wherever the picker starts fresh.
        globalData.mSearchByCategoryViewDepth= 0;
    }

    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if (mDictionary != null && mDictionary.isPositionValid(position)) {
            if (mDictionary.hasChildren(position)) {
                // The controller moves down to the tapped node, so later taps and Back resolve
                // positions at this level. The branch itself also becomes the search category.
                mDictionary= mDictionary.getChild(position);
                CategoryItem ci= (CategoryItem) mDictionary.getDictionaryItem();
                globalData.mSearchItem.setCategoryId(ci.mId);
                globalData.mSearchItem.setCategoryName(ci.mName);
                ListView listView = new ListView(mContext);
                SubCategoryListAdapter adapter= new SubCategoryListAdapter(mDictionary, mContext, ci.mPicId);
                listView.setAdapter(adapter);
                // The same controller listens to the list at every level.
                listView.setOnItemClickListener(this);
                ControllerHelper.decorateListView(mContext, listView);
                mViewFlipper.addView(listView);
                mViewFlipper.showNext();
                globalData.mSearchByCategoryViewDepth++;
            }
            else {
                // A leaf is not entered. The current node stays, only the category is set, and the
                // search starts at page 1 with ADS_PER_PAGE ads.
                Dictionary d= mDictionary.getChild(position);
                CategoryItem ci= (CategoryItem) d.getDictionaryItem();
                globalData.mSearchItem.setCategoryId(ci.mId);
                globalData.mSearchItem.setCategoryName(ci.mName);
                globalData.getLocalyticsSession().tagEvent("Search.Category");
                mParentView.doSearch(1, GlobalData.ADS_PER_PAGE);
            }
        }
    }

    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        boolean consumed= false;
        if (keyCode == KeyEvent.KEYCODE_BACK && globalData.mSearchByCategoryViewDepth > 0) {
            if (mDictionary.getParentNode() != null) {
                mDictionary= mDictionary.getParentNode();
            }
            // At the root the node's item is null, so the category falls back to the "All
            // Categories" entry.
            CategoryItem ci= (CategoryItem) mDictionary.getDictionaryItem();
            if (ci != null) {
                globalData.mSearchItem.setCategoryId(ci.mId);
                globalData.mSearchItem.setCategoryName(ci.mName);
                System.out.println("SearchByCategoryController.handleKeyPress() name= " + ci.mName + " id= " + ci.mId);
            }
            else {
                globalData.mSearchItem.setCategoryId(GlobalData.LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID);
                globalData.mSearchItem.setCategoryName("All Categories");
            }
            // Shows the list below, then removes the last child, which is the sublist just left.
            mViewFlipper.showPrevious();
            mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
            globalData.mSearchByCategoryViewDepth--;
            consumed= true;
        }
        return consumed;
    }
}
