/*
 * Fetches an ad's images in the background and loads up to three of them into three ImageButtons
 * for editing, behind a modal loading dialog. doInBackground fetches the bitmap list and takes the
 * first three buttons from the list it is given. publishProgress then moves to the UI thread,
 * where publishImages pushes each available bitmap into its matching button. The caller must pass
 * a list holding at least three buttons.
 */
package com.dc.ibuywesell.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.gallery.controlers.ImageButton;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.util.ArrayList;
import java.util.List;

public class RequestAdImageListTask extends AsyncTask<List<ImageButton>, String, Void>
{

   private Context ctx;

   private ProgressDialog mProgressDlg;

   private AdItem adItem;

   private ImageButton image1, image2, image3;

   /**
    * Written on the background thread and read on the UI thread after publishProgress.
    */
   ArrayList<Bitmap> list;

   public RequestAdImageListTask(Context ctx, AdItem adItem)
   {
      this.ctx = ctx;
      this.adItem = adItem;
   }

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
      mProgressDlg = ProgressDialog.show(ctx, ctx.getString(R.string.txt_splash_view_loading_title),
            ctx.getString(R.string.txt_splash_view_loading_text), true, false);
      mProgressDlg.show();
   }

   @Override
   protected void onProgressUpdate(String... values)
   {
      super.onProgressUpdate(values);
      publishImages();
   }

   private void publishImages()
   {

      Bitmap img1 = null;
      Bitmap img2 = null;
      Bitmap img3 = null;

      // The list may hold fewer than three images
      try
      {
         // With two bitmaps, list.get(2) throws, so img3 stays null and the third button is left
         // as it was; with one bitmap, only the first button is filled.
         img1 = list.get(0);
         img2 = list.get(1);
         img3 = list.get(2);
      }
      catch (IndexOutOfBoundsException e)
      {
      }

      if (img1 != null)
         image1.initPicDataForEditMode(img1);

      if (img2 != null)
         image2.initPicDataForEditMode(img2);

      if (img3 != null)
         image3.initPicDataForEditMode(img3);

   }

   @Override
   protected void onPostExecute(Void result)
   {
      mProgressDlg.dismiss();
      super.onPostExecute(result);
   }

   @Override
   protected Void doInBackground(List<ImageButton>... params)
   {
      NetworkService networkService = NetworkService.getInstance();
      list = networkService.requestAdImageList(ctx, adItem);
      // params[0] must hold at least three buttons, or get throws on the background thread.
      image1 = params[0].get(0);
      image2 = params[0].get(1);
      image3 = params[0].get(2);

      // Hands off to onProgressUpdate, which ignores the values and fills the buttons on the UI
      // thread.
      publishProgress();
      return null;
   }
}
