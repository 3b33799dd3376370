/*
 * Feeds a list from a Dictionary node: each child becomes a row showing its CategoryItem name, led
 * by two spaces, with a small right arrow at the end of the text. Row count and item lookup go
 * through the Dictionary and give zero rows or a null item when no data was given. Rows reuse
 * their inflated view, with the TextView kept as the view's tag. A static lookup maps category ids
 * to icon drawables, with the app icon as fallback.
 */
package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.utilities.Dictionary;
import com.zaldavik.R;

public class CategoryListAdapter extends BaseAdapter
{
   protected Dictionary mData;
   protected Context mContext;
   /**
    * Loaded once in the constructor and shared by every row this adapter draws.
    */
   protected Drawable mRightArrowIcon;

   public CategoryListAdapter(Context context, Dictionary data)
   {
      mContext = context;
      mData = data;
      mRightArrowIcon = context.getResources().getDrawable(
            R.drawable.right_arrow_small);
      // setCompoundDrawables draws a drawable at its bounds, so without these the arrow would have
      // zero size; here it is fixed at 22 by 24 pixels.
      mRightArrowIcon.setBounds(0, 0, 22, 24);
   }

   public int getCount()
   {
      return mData != null ? mData.getNbrOfChildren() : 0;
   }

   public Object getItem(int position)
   {
      return mData != null ? mData.getChild(position) : null;
   }

   public long getItemId(int position)
   {
      // The position doubles as the id, so ids are not stable when the data changes.
      return position;
   }

   public View getView(int position, View view, ViewGroup parent)
   {
      Dictionary d = mData.getChild(position);
      CategoryItem item = (CategoryItem) d.getDictionaryItem();
      TextView holder;
      if (view == null)
      {
         view = View.inflate(mContext, R.layout.search_list_item, null);
         holder = (TextView) view.findViewById(R.id.search_item_text);
         // The TextView is stored as the tag so a recycled row can skip findViewById.
         view.setTag(holder);
      }
      else
         holder = (TextView) view.getTag();
      // The arrow is set on every bind, for new and recycled rows alike.
      holder.setCompoundDrawables(null, null, mRightArrowIcon, null);
      holder.setText("  " + item.mName);
      return view;
   }

   // Maps a top-level category id to its icon; unknown ids get the app icon.
   protected static int getImageFromPosition(int cat_id)
   {
      int id;
      // Two id ranges share the same eight icons: 1921+k and 385+k give the same drawable for k
      // from 0 to 7, e.g. 1925 and 389 both give cat_housing.
      switch (cat_id)
      {
         case 1921 :
            id = R.drawable.cat_vehicles;
            break;

         case 1922 :
            id = R.drawable.cat_electronics;
            break;

         case 1923 :
            id = R.drawable.cat_home_family;
            break;

         case 1924 :
            id = R.drawable.cat_leisure_hoby;
            break;

         case 1928 :
            id = R.drawable.cat_other;
            break;

         case 1927 :
            id = R.drawable.cat_tools;
            break;

         case 1926 :
            id = R.drawable.cat_business;
            break;

         case 1925 :
            id = R.drawable.cat_housing;
            break;

         case 385 :
            id = R.drawable.cat_vehicles;
            break;

         case 386 :
            id = R.drawable.cat_electronics;
            break;

         case 387 :
            id = R.drawable.cat_home_family;
            break;

         case 388 :
            id = R.drawable.cat_leisure_hoby;
            break;

         case 389 :
            id = R.drawable.cat_housing;
            break;

         case 390 :
            id = R.drawable.cat_business;
            break;

         case 391 :
            id = R.drawable.cat_tools;
            break;

         case 392 :
            id = R.drawable.cat_other;
            break;

         // Any other id, e.g. 0 or 393, gets the app icon.
         default :
            id = R.drawable.ibws_icon;
            break;
      }
      return id;
   }
}
