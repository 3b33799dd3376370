package com.dc.ibuywesell.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zaldavik.R;

import java.util.ArrayList;

/**
 * Rows of search words, one search_list_item each.
 */
public class ListViewAdapter extends ArrayAdapter<String>
{
   public ListViewAdapter(Context context, ArrayList<String> words)
   {
      super(context, R.layout.search_list_item, R.id.search_item_text, words);
   }
}
