/*
 * Lets the user pick a category for a new ad by drilling through the category dictionary on a view
 * flipper. Tapping a branch pushes a subcategory list and raises a shared depth counter. Tapping a
 * leaf hands the category to the create-ad layout and removes the lists the picker added. Back
 * pops one level while the counter is above zero.
 */
package com.dc.ibuywesell.controlers;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.adapters.SubCategoryListAdapter;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.layouts.CreateAdMainLayout;
import com.dc.ibuywesell.utilities.Dictionary;
import com.zaldavik.R;

public class SelectCategoryController extends AbstractCategoryControler {
    /**
     * Shared state that holds this picker's depth counter.
     */
    GlobalData globalData= GlobalData.getInstance();
    private CreateAdMainLayout mParentView;

    public SelectCategoryController(Context context, CreateAdMainLayout parentView, Dictionary dictionary, ViewFlipper viewFlipper) {
        mContext= context;
        mDictionary= dictionary;
        mParentView= parentView;
        mViewFlipper= viewFlipper;
    }

    public void initializeCounter() {
        // Resets the counter before the picker is shown, so the unwinding loops remove only the
        // views this picker added.
        globalData.mSelectCategoryViewDepth= 0;
    }
    
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if (mDictionary != null && mDictionary.isPositionValid(position)) {
            if (mDictionary.hasChildren(position)) {
                // Descending replaces mDictionary, so Back has to step to the parent node to stay
                // in step with the flipper.
                mDictionary= mDictionary.getChild(position);
                CategoryItem ci= (CategoryItem) mDictionary.getDictionaryItem();
                ListView listView = new ListView(mContext);
                SubCategoryListAdapter adapter= new SubCategoryListAdapter(mDictionary, mContext, ci.mPicId);
                listView.setAdapter(adapter);
                ControllerHelper.decorateListView(mContext, listView);
                // Each sublist is tagged with the category search title string.
                listView.setTag(mContext.getString(R.string.title_category_search));
                listView.setOnItemClickListener(this);
                mViewFlipper.addView(listView);
                mViewFlipper.showNext();
                globalData.mSelectCategoryViewDepth++;
            }
            else {
                Dictionary dictionary= mDictionary.getChild(position);
                CategoryItem categoryItem= (CategoryItem) dictionary.getDictionaryItem();
                mParentView.setCategoryItem(categoryItem);
                // Unwinding removes depth plus one views from the end: first the pushed sublists,
                // then one more. With depth 2, three views are removed and the counter ends at 0.
                mViewFlipper.showPrevious();
                while (globalData.mSelectCategoryViewDepth > 0) {
                    globalData.mSelectCategoryViewDepth--;
                    mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
                }
                mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
            }
        }
    }
    
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        boolean consumed= false;
        // Back is consumed only above depth 0. Otherwise nothing is popped and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && globalData.mSelectCategoryViewDepth > 0) {
            // At the root the node has no parent, so the node is kept while the view is still
            // popped.
            if (mDictionary.getParentNode() != null) {
                mDictionary= mDictionary.getParentNode();
            }
            // The item is only logged. Unlike the search controller, Back changes no selection
            // here.
            CategoryItem ci= (CategoryItem) mDictionary.getDictionaryItem();
            if (ci != null) {
                Log.d("SelectCategoryController.handleKeyPress()", "back to: " + ci.mName);
                System.out.println("SearchByCategoryController.handleKeyPress() name= " + ci.mName + " id= " + ci.mId);
            }

            mViewFlipper.showPrevious();
            mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
            globalData.mSelectCategoryViewDepth--;
                
            consumed= true;
        }
        return consumed;
    }
}
