/*
 * Shows a list of popular or recent search words and runs a search when one is tapped. getView
 * starts a background fetch and returns an empty list view at once. The task hands its results
 * back on the UI thread, which fills the list and stores the words used for taps. Once popular
 * words are loaded, getView reuses them, showing a placeholder layout when there are none, while
 * recent words are fetched again on each call.
 */
package com.dc.ibuywesell.controlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dc.ibuywesell.adapters.ListViewAdapter;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.layouts.SearchMainLayout;
import com.dc.ibuywesell.listeners.IbwsKeyListener;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.util.ArrayList;

public class SearchPopularController implements AdapterView.OnItemClickListener, IbwsKeyListener {
    private Context mContext= null;
    private View mPopularSearchView= null;
    private SearchMainLayout mParentView;
    private ListView listView;
    private ArrayList<String> mSearchWords= null;
    private boolean mShowRecent;

    public SearchPopularController(Context context, SearchMainLayout parentView, boolean showRecent) {
        mContext= context;
        mParentView= parentView;
        mShowRecent= showRecent;
    }

    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Keys are never consumed here.
        return false;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GlobalData.getInstance().getLocalyticsSession().tagEvent("Search.Popular");
        // mSearchWords is the list behind the adapter, so the position maps directly to the tapped
        // word.
        mParentView.doSearch(1, GlobalData.ADS_PER_PAGE, mSearchWords.get(position));
    }

    public View getView() {
        // A new list view and a new fetch are made whenever no words are stored or recent words
        // are wanted.
        if (mSearchWords != null && !mShowRecent) {
            if (mSearchWords.size() == 0) {
                if (mPopularSearchView == null) {
                    mPopularSearchView= View.inflate(mContext, R.layout.popular_search_layout, null);
                }
                return mPopularSearchView;
            }
            else {
                return listView;
            }
        }
        else {
            listView = new ListView(mContext);
            new SearchPopularOrRecentItems(mShowRecent).execute();
            return listView;
        }
    }

    public void networkRequestDone(ArrayList<String> requestResults) {
        // Runs on the UI thread because it touches listView. The task calls it from
        // onProgressUpdate.
        mSearchWords= requestResults;
        ListViewAdapter adapter= new ListViewAdapter(mContext, requestResults);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public class SearchPopularOrRecentItems extends AsyncTask<Void, String, Void> {
        private ProgressDialog mProgressDlg;
        /**
         * Shadows the outer field with the value passed at creation.
         */
        private boolean mShowRecent;
        ArrayList<String> requestResults= new ArrayList<String>();

        public SearchPopularOrRecentItems(boolean showRecent) {
            mShowRecent= showRecent;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDlg.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // dismisses it.
            mProgressDlg= ProgressDialog.show(mContext,
                    mContext.getString(R.string.dialog_seaching_title),
                    mContext.getString(R.string.txt_splash_view_loading_text), true, false);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            networkRequestDone(requestResults);
        }

        @Override
        protected Void doInBackground(Void... params) {
            NetworkService networkService= NetworkService.getInstance();
            if (mShowRecent) {
                requestResults= networkService.requestRecentSearch(mContext, true);
            }
            else {
                requestResults= networkService.requestPopularSearch(mContext, true);
            }
            // publishProgress delivers the fetched words to onProgressUpdate on the UI thread,
            // where the list is filled.
            publishProgress();
            return null;
        }
    }
}
