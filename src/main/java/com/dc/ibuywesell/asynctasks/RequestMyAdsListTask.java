/*
 * Fetches the signed-in user's ads with the email and password hash kept in GlobalData, behind the
 * default searching dialog. The result goes to MyAdsView's setSearchResult on the UI thread.
 */
package com.dc.ibuywesell.asynctasks;

import android.content.Context;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.views.MyAdsView;

public class RequestMyAdsListTask extends AbstractSyncTask
{

   private MyAdsView view;

   Dictionary requestMyAdsList;

   public RequestMyAdsListTask(Context ctx, MyAdsView view)
   {
      super(ctx);
      this.view = view;
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      GlobalData mAppState = GlobalData.getInstance();
      NetworkService networkService = NetworkService.getInstance();
      requestMyAdsList = networkService.requestMyAdsList(ctx, mAppState.mUserEmail,
            mAppState.mUserPasswordMD5, 1);

      // Moves delivery to the UI thread; onProgressUpdate is overridden to hand the result to the
      // view, so the dialog message is not changed.
      publishProgress();

      return null;
   }

   @Override
   protected void onProgressUpdate(String... values)
   {
      view.setSearchResult(requestMyAdsList);
   }
}
