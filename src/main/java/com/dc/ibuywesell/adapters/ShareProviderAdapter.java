/*
 * Lists share targets, one row per ResolveInfo, each showing the target app's label with its icon
 * on the left. Label and icon are both loaded through the PackageManager given to the constructor.
 * Every row is inflated from search_list_item and reused when the list recycles it.
 */
package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldavik.R;

import java.util.List;

public class ShareProviderAdapter extends ArrayAdapter<ResolveInfo>
{
   Context context;

   private PackageManager pman;

   public ShareProviderAdapter(Context context, int viewResourceId, List<ResolveInfo> items,
         PackageManager packageManager)
   {
      super(context, viewResourceId, items);
      this.context = context;
      pman = packageManager;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      if (convertView == null)
      {
         convertView = View.inflate(context, R.layout.search_list_item, null);
      }

      final TextView label = (TextView) convertView.findViewById(R.id.search_item_text);
      // The label and icon are loaded again from the PackageManager on each bind.
      label.setText(getItem(position).loadLabel(pman));
      Drawable icon = getItem(position).loadIcon(pman);
      // setCompoundDrawables uses the drawable's bounds, so the icon is fixed at 40 by 40 pixels
      // here.
      icon.setBounds(0, 0, 40, 40);
      label.setCompoundDrawables(icon, null, null, null);
      // Leaves 10 pixels between the icon and the label text.
      label.setCompoundDrawablePadding(10);

      return convertView;
   }
}
