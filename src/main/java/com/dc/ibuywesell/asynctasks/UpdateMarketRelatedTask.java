/*
 * Refreshes the location, category, currency and condition lists and the category id for the
 * selected market, behind an updating dialog whose message changes between requests. When
 * GlobalData has no selected market, nothing is requested and the dialog simply closes.
 */
package com.dc.ibuywesell.asynctasks;

import android.content.Context;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

public class UpdateMarketRelatedTask extends AbstractSyncTask
{
   GlobalData globalData = GlobalData.getInstance();

   public UpdateMarketRelatedTask(Context ctx)
   {
      super(ctx,R.string.dialog_updating_title,R.string.txt_splash_view_loading_text);
   }

   @Override
   protected Void doInBackground(Void... voids)
   {
      // Without a selected market, doInBackground returns at once.
      if (globalData.getSelectedMarket() != null)
      {
         
         NetworkService nwService = NetworkService.getInstance();
         
         nwService.requestLocationList(ctx, true);
         publishProgress(ctx.getString(R.string.txt_splash_loading_loc_list));
         
         nwService.requestCategoryList(ctx, true);
         publishProgress(ctx.getString(R.string.txt_splash_loading_cat_list));
         
         nwService.requestCurrencyList(ctx, true);
         publishProgress(ctx.getString(R.string.txt_splash_view_loading_text));
         
         nwService.requestConditionList(ctx, true);
         publishProgress(ctx.getString(R.string.txt_splash_view_loading_text));
         
         nwService.requestCategoryID(ctx);
      }

      return null;
   }
}
