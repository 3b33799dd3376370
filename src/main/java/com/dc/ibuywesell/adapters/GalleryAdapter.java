/*
 * Shows the thumbnails held in GlobalData's three image slots as gallery cells, one cell per
 * filled slot. slotAt turns a cell position into a slot index by skipping empty slots, so getItem
 * and getView read the same thumbnails that getCount counted. Each thumbnail is drawn with rounded
 * corners.
 */
package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.UIUtils;
import com.zaldavik.R;

public class GalleryAdapter extends BaseAdapter
{
   private Context mContext;

   GlobalData appState = GlobalData.getInstance();

   public GalleryAdapter(Context context)
   {
      mContext = context;
   }

   public int getCount()
   {

      int attachments = 0;

      // Only non-null slots count, so the result ranges from 0 to 3.
      for (int i = 0; i < 3; ++i)
      {
         if (appState.getThumbAdImage(i) != null)
         {
            ++attachments;
         }
      }

      return attachments;
   }

   public Object getItem(int position)
   {
      return appState.getThumbAdImage(slotAt(position));
   }

   /**
    * The slot of the position-th filled thumbnail, so empty slots get no cell.
    */
   private int slotAt(int position)
   {
      for (int i = 0; i < 3; ++i)
      {
         // With slots 0 and 2 filled, position 1 works like this: slot 0 is filled but 1 is not 0,
         // so position drops to 0; slot 1 is empty, and the short-circuit skips the decrement;
         // slot 2 matches and 2 is returned. A position past the filled slots gives -1.
         if (appState.getThumbAdImage(i) != null && position-- == 0)
         {
            return i;
         }
      }
      return -1;
   }

   public long getItemId(int position)
   {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      ImageView imView;

      if (convertView == null)
      {
         imView = new ImageView(mContext);

         // The selector background is set only on new cells; recycled cells already carry it.
         imView
               .setBackgroundResource(R.drawable.list_selector_background2);
      }
      else
      {
         imView = (ImageView) convertView;
      }

      int slot = slotAt(position);
      // When the slot is empty, the cell keeps whatever image a recycled view already showed.
      if (appState.getThumbAdImage(slot) != null)
      {
         imView.setImageBitmap(UIUtils.getRoundedCornerBitmap(appState
               .getThumbAdImage(slot)));
      }

      return imView;
   }
}
