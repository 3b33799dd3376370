/*
 * Builds a swipeable gallery of one ad's images with an "n of total" caption. The constructor
 * inflates the slider layout once and picks the caption view. Each getView call ties the caption
 * to the gallery's selection and starts a GalleryAsyncTask. The task shows a blocking progress
 * dialog, downloads each of the ad's images through NetworkService on a worker thread, then
 * installs a GalleryAdapter over the downloaded bitmaps and jumps to the requested position.
 * Downloads that return null are dropped, so gallery indices count only the images that arrived.
 */
package com.dc.ibuywesell.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.UIUtils;
import com.zaldavik.R;

import java.util.ArrayList;
import java.util.List;

public class ShowAdImageView {

        private TextView mTitle;
        private View mAdImageView;
        private AdItem mAdItem;
        private Context mContext;

        public ShowAdImageView(Context context, AdItem adItem, TextView title){

            mContext = context;
            mAdItem = adItem;
            mTitle = title;
            mAdImageView = View.inflate(context, R.layout.image_view_slider, null);
            // A title passed in by the caller is used as is; without one, the layout's own title
            // view is shown and used, so mTitle is never null afterwards.
            if(mTitle == null){
                mTitle = (TextView) mAdImageView.findViewById(R.id.imgSliderTitle);
                mTitle.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returns the same inflated view on every call, but each call attaches a new selection
         * listener and launches a fresh download task.
         */
        public View getView(int position){

            Gallery gallery = (Gallery) mAdImageView.findViewById(R.id.gallery_slider);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view,
                                           int position, long id) {
                    // Positions are zero-based, so selecting index 0 of three loaded images shows
                    // "1 of 3".
                    mTitle.setText((position + 1) + " of " + adapter.getCount());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {

                    mTitle.setText("");
                }
            });

            GalleryAsyncTask galleryAsyncTask = new GalleryAsyncTask(mAdItem, mContext, gallery, position);
            galleryAsyncTask.execute();
            return mAdImageView ;
        }

        /**
         * Static, so the task holds only the references passed to it and not the enclosing view
         * object.
         */
        private static class GalleryAsyncTask extends AsyncTask<String, Void, List<Bitmap>>
        {
            private Gallery mGallery;
            private AdItem mAdItem;
            private Context mContext;
            private ProgressDialog mDialog;
            private int mPosition;

            private GalleryAsyncTask(AdItem adItem, Context context, Gallery gallery, int position)
            {
                mAdItem = adItem;
                mContext = context;
                mGallery = gallery;
                mPosition = position;
            }

            @Override
            protected void onPreExecute() {

                // Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so
                // the screen stays blocked until onPostExecute dismisses it.
                mDialog = new ProgressDialog(mContext);
                mDialog.setMessage(mContext.getString(R.string.txt_splash_view_loading_text));
                mDialog.setCancelable(false);
                mDialog.show();
            }

            @Override
            protected List<Bitmap> doInBackground(String... strings) {

                List<Bitmap> bitmapArray = new ArrayList<Bitmap>();
                // Runs off the UI thread; a null image list yields an empty result and so an empty
                // gallery.
                ArrayList<AdImageObject> adImageList = (ArrayList<AdImageObject>) mAdItem.getAdImagesObjects();
                if(adImageList != null){

                    for(AdImageObject imageObj : adImageList){

                        Bitmap bm = null;
                        NetworkService ns = NetworkService.getInstance();
                        bm = ns.requestImageRequest(mContext, mAdItem, imageObj.mAdImage);
                        if(bm != null)
                        {
                            Log.i("iBuyweSell", "imageRequestDone");
                            bitmapArray.add(bm);
                        }
                        else
                            Log.i("iBuyweSell", "imageRequestFailed");
                    }
                }

                return bitmapArray;
            }

            @Override
            protected void onPostExecute(List<Bitmap> result) {

                // Back on the UI thread; if earlier images failed, mPosition indexes into the
                // shorter list of successful downloads.
                mGallery.setAdapter(new GalleryAdapter(mContext, result));
                mGallery.setSelection(mPosition);
                if(mDialog.isShowing())
                    mDialog.dismiss();

            }
        }

        /**
         * Serves the downloaded bitmaps to the gallery, one ImageView per bitmap.
         */
        private static class GalleryAdapter extends BaseAdapter {

            private Context mContext;
            private List<Bitmap> mBitmapArray;

            private GalleryAdapter(Context context, List<Bitmap> bitmap){
                mContext = context;
                mBitmapArray = bitmap;
            }

            @Override
            public int getCount() {
                return mBitmapArray.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                ImageView imageView = null;

                // A recycled view is reused as the ImageView, and a new one is created only when
                // none is offered.
                if(view == null){
                    imageView = new ImageView(mContext);
                }else
                    imageView = (ImageView) view;

                // Corners are rounded again each time a cell is bound; the rounded bitmap is not
                // cached.
                imageView.setImageBitmap(UIUtils.getRoundedCornerBitmap(mBitmapArray.get(i)));

                return imageView;
            }
        }


}
