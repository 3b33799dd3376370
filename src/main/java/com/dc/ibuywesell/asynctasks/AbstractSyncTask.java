/*
 * Base for background tasks that block the screen with a modal progress dialog. onPreExecute shows
 * the dialog with the chosen title and message strings, each published string replaces the
 * message, and onPostExecute dismisses the dialog. Subclasses supply doInBackground and may pick
 * other string resources through the three-argument constructor.
 */
package com.dc.ibuywesell.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zaldavik.R;

public abstract class AbstractSyncTask extends AsyncTask<Void, String, Void>
{


   protected Context ctx;

   protected ProgressDialog mProgressDlg;

   /**
    * Default title and message resources, used by the one-argument constructor.
    */
   protected int progressDialogTitle = R.string.dialog_seaching_title;

   protected int progressDialogMessage = R.string.dialog_searching_message;

   public AbstractSyncTask(Context ctx)
   {
      this.ctx = ctx;
   }

   public AbstractSyncTask(Context ctx, int progressDialogTitle, int progressDialogMessage)
   {
      this.ctx = ctx;
      this.progressDialogTitle = progressDialogTitle;
      this.progressDialogMessage = progressDialogMessage;
   }

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
      
      // The dialog is indeterminate and not cancelable, so Back cannot close it; it must exist
      // before onProgressUpdate or onPostExecute touch it.
      mProgressDlg = ProgressDialog.show(ctx, ctx.getString(progressDialogTitle), ctx
            .getString(progressDialogMessage), true, false);
   }

   @Override
   protected void onProgressUpdate(String... values)
   {
      // A published message replaces the one the dialog shows; a bare publishProgress keeps it.
      if (values.length > 0)
         mProgressDlg.setMessage(values[0]);
   }

   @Override
   protected void onPostExecute(Void result)
   {
      // A subclass overriding onPostExecute must call super, or the dialog stays on screen.
      mProgressDlg.dismiss();
      super.onPostExecute(result);
   }
}
