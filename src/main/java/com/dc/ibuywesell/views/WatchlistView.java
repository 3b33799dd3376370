/*
 * Shows the user's watchlist as a list with an "add" button and routes user actions to activity
 * dialogs through shared GlobalData state. setResult installs a ListAdapter over the received list
 * and hands that same list object to GlobalData. A tap stores the item to edit and opens dialog
 * 33, a long press stores the item to remove and opens dialog 34, and the add button stores a
 * fresh item and opens dialog 33. updateItem and removeItem change the list returned by GlobalData
 * and refresh the adapter, so they rely on setResult having installed an adapter first.
 */
package com.dc.ibuywesell.views;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CurrencyItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.zaldavik.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WatchlistView extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    private Activity mParent;
    private GlobalData    mAppState = GlobalData.getInstance();

    private ListView mListWatchItems;
    private Context mContext;
    /**
     * Caches a row's three text views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView term;
        TextView priceRange;
        TextView expiryDate;
    }

    private static class ListAdapter extends BaseAdapter {

        private ArrayList<WatchListItem> mData;
        private Context mContext;
        private GlobalData mAppState;

        public ListAdapter(ArrayList<WatchListItem> data, Context context) {
            mData = data;
            mContext = context;

            mAppState = GlobalData.getInstance();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.watchlist_item, null);
                holder = new ViewHolder();
                holder.term = (TextView) convertView.findViewById(R.id.TextViewWatchTerm);
                holder.priceRange = (TextView) convertView.findViewById(R.id.TextViewPriceRange);
                holder.expiryDate = (TextView) convertView.findViewById(R.id.TextViewWatchlistItemExpires);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The minimum height is in pixels and is applied on every bind, recycled rows
            // included.
            convertView.setMinimumHeight(70);
            WatchListItem watchItem = mData.get(position);

            holder.term.setText(watchItem.getValue());

            // An unknown currency id leaves the suffix empty; for example, prices 10 and 20 with
            // the symbol € read "10 - 20€".
            CurrencyItem currencyItem = mAppState.getCurrencyById(watchItem.getCurrency());
            String currency = "";
            if (currencyItem != null)
                currency = currencyItem.getSymbol();

            holder.priceRange.setText(watchItem.getPriceFrom() + " - " + watchItem.getPriceTo() + currency);

            Calendar date = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // If the stored date does not match the pattern, the exception is only printed and
                // the calendar keeps the current time as its base.
                date.setTime(formatter.parse(watchItem.getDate()));
            } catch (ParseException e) {

                e.printStackTrace();
            }

            // Expiry is the creation date plus the watch duration in days
            date.add(Calendar.DAY_OF_YEAR, (int) watchItem.getDuration());

            // Formats the expiry with the device locale's medium date style and no time.
            holder.expiryDate.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date.getTime()));

            return convertView;

        }

    }

    public WatchlistView(Context context, Activity parent,
                         ViewFlipper viewFlipper) {

        super(context);
        mContext = context;

        addView(View.inflate(context, R.layout.watchlist_main_layout, null));
        mListWatchItems = (ListView) findViewById(R.id.ListViewWatchlist);
        mParent = parent;
        Button add = (Button) findViewById(R.id.ButtonNewWatchlistItem);
        add.setOnClickListener(this);
    }


    /**
     * A null list installs no adapter or listeners, but dialog 19 is dismissed in both cases.
     */
    public void setResult(ArrayList<WatchListItem> data) {
        if (data != null) {
            mListWatchItems.setAdapter(new ListAdapter(data, mContext));
            mListWatchItems.setOnItemClickListener(this);
            mListWatchItems.setOnItemLongClickListener(this);
            mAppState.setWatchList(data);

        }

        // dismissDialog acts on a dialog the activity manages under id 19.
        mParent.dismissDialog(19);
    }

    public void deletedAd() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the adapter, so the position maps straight into the list passed
        // to setResult.
        WatchListItem selectedItem = (WatchListItem)parent.getAdapter().getItem(position);
        Log.d("WatchlistView.onItemClick()", "item: " + selectedItem);
        mAppState.setWatchlistItemToEdit(selectedItem);
        mParent.showDialog(33);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mAppState.setWatchListItemToRemove((WatchListItem) parent.getItemAtPosition(position));
        mParent.showDialog(34);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    public void updateView()  {


        if (mAppState.getWatchList() != null) {
            ((ListAdapter)mListWatchItems.getAdapter()).notifyDataSetChanged();

        }

    }

    public void removeWatchlistItem(AdItem adItem) {

        ((ListAdapter)mListWatchItems.getAdapter()).notifyDataSetChanged();
    }




    @Override
    public void onClick(View v) {
        
        if(v.getId() == R.id.ButtonNewWatchlistItem)
        {
            // A blank item is stored first, so the dialog opened next has an item to fill in.
            mAppState.setWatchlistItemToEdit(new WatchListItem("", "", "", "", 1, 5L, ""));
            mParent.showDialog(33);
        }
    }


    /**
     * Uses the item's equals to find an existing entry: a match is replaced in place, otherwise
     * the item is appended.
     */
    public void updateItem(WatchListItem item) {

        int index = mAppState.getWatchList().indexOf(item);
        if(index >= 0)
            mAppState.getWatchList().set(index, item);
        else
            mAppState.getWatchList().add(item);
        ((ListAdapter)mListWatchItems.getAdapter()).notifyDataSetChanged();

    }


    /**
     * Also relies on equals; an item not in the list leaves it unchanged, and the adapter is
     * refreshed in both cases.
     */
    public void removeItem(WatchListItem item) {

        mAppState.getWatchList().remove(item);
        ((ListAdapter)mListWatchItems.getAdapter()).notifyDataSetChanged();
    }
}
