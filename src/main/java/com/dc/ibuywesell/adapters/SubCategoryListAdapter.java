/*
 * Draws the same rows as CategoryListAdapter, but sets the arrow only when a row is first
 * inflated. The constructor's cat_id argument is not stored, so it has no effect on the rows.
 */
package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.utilities.Dictionary;
import com.zaldavik.R;

public class SubCategoryListAdapter extends CategoryListAdapter
{
   public SubCategoryListAdapter(Dictionary data, Context context, int cat_id)
   {
      super(context, data);
   }

   @Override
   public View getView(int position, View view, ViewGroup parent)
   {
      TextView holder;
      if (view == null)
      {
         view = View.inflate(mContext, R.layout.search_list_item, null);
         holder = (TextView) view.findViewById(R.id.search_item_text);
         // Set once at inflation; recycled rows already carry the arrow, so binding only changes
         // the text.
         holder.setCompoundDrawables(null, null, mRightArrowIcon, null);
         view.setTag(holder);
      }
      else
         holder = (TextView) view.getTag();

      Dictionary d = mData.getChild(position);
      CategoryItem item = (CategoryItem) d.getDictionaryItem();

      holder.setText("  " + item.mName);
      return view;
   }
}
