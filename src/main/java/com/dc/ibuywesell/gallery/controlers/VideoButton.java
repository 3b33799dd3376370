/*
 * Media button for an ad's single video: it offers camera recording or gallery picking, plays a
 * YouTube video or a locally captured one, and handles deletion. Camera and gallery intents are
 * started on the hosting activity with request codes offset by buttonId, and the captured bytes
 * come back through setVideoDataToGlobalSetting, which stores them in GlobalData. editMode chooses
 * between the edit-ad and create-ad video slots, and initVideoResource turns it on when an
 * existing ad's video is loaded. A non-empty youtubeURL takes precedence over captureUri for both
 * playback and deletion.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.util.List;

public class VideoButton extends CustomButton {
	/**
	 * YouTube video id of the ad being edited; initVideoResource stores null here rather than an
	 * empty string.
	 */
	public String youtubeURL = null;
	/**
	 * When true, captured video bytes and deletions use GlobalData's edit video slot instead of
	 * the create slot.
	 */
	public boolean editMode = false;

	public VideoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoButton(Context context, AttributeSet attrs, boolean view_Mode) {
		super(context, attrs);
		viewModeForSearchResults = view_Mode;

	}

	// //////////////////////////////////////////////////////////////////////////////////
	// //////// DIALOG LISTENERS
	// //////////////////////////////////////////////////////////////////////////////////

	@Override
	protected DialogInterface.OnClickListener cameraCaptureDialogClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.TITLE, "VID__100_" + System.currentTimeMillis());
				Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// The size limit is in bytes: 10 MB, as handleVideoCapture accepts.
				cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10485760L);
				// The duration limit is in seconds, so recording stops after 30 seconds.
				cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

				// Adding buttonId to the base request code lets the activity's result handler tell
				// which button started the capture.
				context.startActivityForResult(cameraIntent, GlobalData.CAMERA_ID + buttonId);
			}
		};
	}

	@Override
	protected DialogInterface.OnClickListener gallerySelectionDialogClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				// Same buttonId offset as the camera request, but on the gallery base code.
				context.startActivityForResult(Intent.createChooser(intent, "Select Video"), GlobalData.GALLERY_ID + buttonId);
			}
		};
	}

	@Override
	protected void countinueDeleteProcess() {
		// A YouTube video is removed through the server, while a locally captured one only needs
		// its GlobalData slot cleared.
		if (null != youtubeURL && false == "".equals(youtubeURL)) {
			NetworkService networkService = NetworkService.getInstance();
			AdItem adToEdit = globalData.getAdToEdit();
			if (adToEdit != null) {
				int status;
				status = networkService.requestRemoveVideo(context, globalData.mUserEmail, globalData.mUserPasswordMD5, adToEdit.getAdId());

				int stringResource = R.string.video_didnt_removed_text;
				// Only status 5 counts as success; any other value keeps the URL and the ad's
				// video reference and shows the failure toast.
				if (5 == status) {
					stringResource = R.string.video_removed_success_text;
					youtubeURL = null;
					adToEdit.video = null;
				}
				Toast toast = Toast.makeText(getContext(), stringResource, Toast.LENGTH_LONG);
				toast.show();
			}
			// The edit slot is cleared whatever the server status, and also when there is no ad
			// being edited.
			globalData.setEditVideoData(null);
		} else if (captureUri != null) {
			// A recorded video sits in the slot setVideoDataToGlobalSetting filled.
			if (editMode) {
				globalData.setEditVideoData(null);
			} else {
				globalData.setVideoData(null);
			}
		}

		// Every path, including the one with no video at all, ends by showing the empty video
		// background.
		setImageDrawable(getResources().getDrawable(R.drawable.video_gallery_ad_button_background));
	}

	@Override
	protected int getLayoutForButtons() {
		return R.layout.capture_video_dialog;
	}

	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity can handle the intent in its default category.
		return list.size() > 0;
	}

	@Override
	protected DialogInterface.OnClickListener previewResourceDialogClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleVideoPlay();
			}
		};
	}

	public void handleVideoPlay() {
		if (null != youtubeURL && false == "".equals(youtubeURL)) {
			// Try the YouTube app scheme first; if nothing resolves it, fall back to the mobile
			// web page for the same id.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeURL));
			if (!isCallable(intent)) {
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://m.youtube.com/watch?v=" + youtubeURL));
				intent.putExtra("VIDEO_ID", youtubeURL);
			}
			context.startActivity(intent);
		} else {
			// Without a YouTube id, a captured video is opened by its URI; with neither, the tap
			// does nothing.
			if (captureUri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, captureUri);
				context.startActivity(intent);
			}
		}
	}

	public void setVideoDataToGlobalSetting(byte[] videoData) {
		// The play icon and the has-resource flag are set before storing, even when the bytes are
		// null.
		setVideoPlayable();
		if (editMode) {
			globalData.setEditVideoData(videoData);
		} else {
			globalData.setVideoData(videoData);
		}

	}

	public void initVideoResource(String video) {
		// Loading an existing ad's video always switches to edit mode, so later captures go to the
		// edit slot.
		editMode = true;
		youtubeURL = null == video || "".equals(video) ? null : video;
		if (video != null && !"".equals(video)) {
			setVideoPlayable();
		} else {
			setImageDrawable(getResources().getDrawable(R.drawable.camera_video_icon));
			setHasResourceSet(false);
		}
	}

	private void setVideoPlayable() {
		setImageDrawable(getResources().getDrawable(R.drawable.camera_icon_play_video));
		setHasResourceSet(true);
	}
}
