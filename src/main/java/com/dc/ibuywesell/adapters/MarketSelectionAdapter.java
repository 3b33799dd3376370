/*
 * Builds the market picker rows. Each row shows a title from the given string array, a flag found
 * from the code of the market at the same position in GlobalData's market list, and a tick when
 * that market is the selected one. The array and the market list are read by the same index, so
 * they must list the markets in the same order and the list must be at least as long as the array.
 * A ViewHolder kept as the row's tag holds the title and flag views.
 */
package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.zaldavik.R;

public class MarketSelectionAdapter extends BaseAdapter
{
   private Context mContext;
   private String[] values;
   private GlobalData globalData = GlobalData.getInstance();

   public MarketSelectionAdapter(Context context, String[] values)
   {
      mContext = context;
      this.values = values;
   }

   public int getCount()
   {
      // The row count follows the titles array, not the market list.
      return values.length;
   }

   public Object getItem(int position)
   {
      return values[position];
   }

   public long getItemId(int position)
   {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      ViewHolder viewHolder;
      View rowView = convertView;
      String title = "";

      if (values != null)
         title = values[position];

      // The same position indexes GlobalData's market list.
      MarketListItem marketListItem = globalData.getMarketList().get(position);

      if (rowView == null)
      {
         viewHolder = new ViewHolder();
         rowView = View.inflate(mContext, R.layout.market_item, null);
      }
      else
         viewHolder = (ViewHolder) convertView.getTag();

      // The views are looked up again on every bind, even when the holder came from the tag.
      viewHolder.title = (TextView) rowView.findViewById(R.id.TextViewMarketTerm);
      viewHolder.icon = (ImageView) rowView.findViewById(R.id.countryImageView);
      ImageView tickIcon = (ImageView) rowView.findViewById(R.id.tickImageView);

      // The tick is hidden first, so a recycled row does not keep the tick from a market it showed
      // before.
      tickIcon.setVisibility(View.INVISIBLE);

      // The country part of the market code follows the underscore
      String marketCode = marketListItem.getCode();
      // A code like ab_CD becomes cd and is looked up as drawable country_cd; with no underscore,
      // indexOf gives -1 and the whole lower-cased code is used.
      int separatorIdx = marketCode.indexOf("_");
      marketCode = marketCode.substring(separatorIdx + 1, marketCode.length());
      marketCode = marketCode.toLowerCase();

      int flagImageID = mContext.getResources().getIdentifier("country_" + marketCode,
            "drawable", GlobalData.PACKAGE_NAME);
      // getIdentifier returns 0 when no such drawable exists, and the icon is then cleared.
      if (flagImageID != 0)
      {
         viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(flagImageID));
      }
      else
      {
         viewHolder.icon.setImageDrawable(null);
      }


      rowView.setTag(viewHolder);
      
      MarketListItem selectedMarket = globalData.getSelectedMarket();
      // Markets are matched by code rather than by object identity.
      if (selectedMarket != null && selectedMarket.getCode().equals(marketListItem.getCode()))
      {
         tickIcon.setVisibility(View.VISIBLE);
      }

      viewHolder.title.setText(title);
      return rowView;
   }

   private static class ViewHolder
   {
      TextView title;
      ImageView icon;
   }
}
