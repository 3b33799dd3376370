/*
 * Reloads market data behind the splash loading dialog. It first restores the stored market id and
 * code as GlobalData's selected market. It then requests the market, location, category, currency
 * and condition lists and the category id from NetworkService, one after another, and finally
 * loads the user information. Progress messages update the dialog between requests.
 */
package com.dc.ibuywesell.asynctasks;

import android.content.Context;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

public class MarketDataRefreshTask extends AbstractSyncTask
{

   GlobalData globalData = GlobalData.getInstance();

   public MarketDataRefreshTask(Context ctx)
   {
      super(ctx, R.string.txt_splash_view_loading_title, R.string.txt_splash_view_loading_text);
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      String storedMarketCode, storedMarketID;
      NetworkService networkService = NetworkService.getInstance();

      storedMarketID = globalData.loadMarket();
      storedMarketCode = globalData.loadMarketCode();
      // The stored id and code become the selected market before any list request is made.
      globalData.setSelectedMarket(new MarketListItem(storedMarketID, storedMarketCode));

      networkService.requestMarketList(ctx, true);
      networkService.requestLocationList(ctx, true);

      // Each message is posted only after the request before it has returned, since the requests
      // run in sequence on this background thread.
      publishProgress(ctx.getString(R.string.txt_splash_loading_loc_list));

      networkService.requestCategoryList(ctx, true);

      publishProgress(ctx.getString(R.string.txt_splash_loading_cat_list));

      networkService.requestCurrencyList(ctx, true);

      publishProgress(ctx.getString(R.string.txt_splash_view_loading_text));

      networkService.requestConditionList(ctx, true);

      publishProgress(ctx.getString(R.string.txt_splash_view_loading_text));

      networkService.requestCategoryID(ctx);

      globalData.loadUserInformation(ctx);

      return null;
   }
}
