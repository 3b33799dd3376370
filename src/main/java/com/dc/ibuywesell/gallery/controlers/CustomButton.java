/*
 * Abstract image view that acts as a button for attaching a resource to an ad, driving a chain of
 * alert dialogs on click. With no resource set, a click opens a picker dialog whose camera and
 * gallery actions come from subclasses. With a resource set, it offers preview or removal, and
 * removal asks for confirmation before clearing hasResourceSet and calling the subclass's
 * countinueDeleteProcess. In view mode for search results, a click casts the button to VideoButton
 * and plays instead. The context must be an Activity, because the constructor casts it and
 * subclasses start activities for results from it.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dc.ibuywesell.data.GlobalData;
import com.zaldavik.R;

public abstract class CustomButton extends ImageView implements android.view.View.OnClickListener {

	/**
	 * Set by a subclass before a camera capture, so the result handler can read where the picture
	 * was written.
	 */
	public Uri captureUri;
	/**
	 * Decides which dialog a click opens. ImageButton sets it true once a picture is attached, and
	 * the confirm-delete listener sets it false.
	 */
	public boolean hasResourceSet = false;
	GlobalData globalData = GlobalData.getInstance();
	protected Activity context;
	public boolean viewModeForSearchResults = false; //when true, no edit allowed for this view
	/**
	 * Used both as an offset added to GlobalData request codes and as the slot index in
	 * GlobalData, so two buttons with the same id would share slots and request codes.
	 */
	public int buttonId;


	/**
	 * Throws ClassCastException if inflated with a context that is not an Activity. It registers
	 * itself as its own click listener.
	 */
	public CustomButton(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = (Activity)context;
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Assumes the button is a VideoButton in this mode because of the cast; any other subclass
		// would throw ClassCastException here.
		if(viewModeForSearchResults){
			((VideoButton)this).handleVideoPlay();
		} else{
			if(isHasResourceSet()){
				previewOrDeleteResoruceDialog();
			} else {
				selectResourceDialog();
			}
		}
	}


	/**
	 * The positive button previews through the subclass listener. The negative one opens a second
	 * confirmation dialog instead of deleting at once.
	 */
	protected void previewOrDeleteResoruceDialog(){
		AlertDialog.Builder previewOrDeleteResourceDialogClick = new AlertDialog.Builder(context);
		previewOrDeleteResourceDialogClick.setTitle(context.getResources().getString(R.string.choose_option_text));
		previewOrDeleteResourceDialogClick.setIcon(R.drawable.star_big_on);
		previewOrDeleteResourceDialogClick.setPositiveButton(context.getResources().getString(R.string.preview_text), previewResourceDialogClickListener()); 
		previewOrDeleteResourceDialogClick.setNegativeButton(context.getResources().getString(R.string.title_remove), removeResoureceDialogClickListener());

		previewOrDeleteResourceDialogClick.create();
		previewOrDeleteResourceDialogClick.show();
	}

	private DialogInterface.OnClickListener removeResoureceDialogClickListener() {
		return new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeResourceDialog();
			}
		};
	}

	/**
	 * The title switches to the delete-video text for a VideoButton and otherwise uses the
	 * delete-image text.
	 */
	protected void removeResourceDialog() {
		AlertDialog.Builder longClickPopUpDialog = new AlertDialog.Builder(context);
		int titleId = R.string.dialog_delete_image;
		if(this instanceof VideoButton){
			titleId = R.string.dialog_delete_video;
		}
		longClickPopUpDialog.setTitle(titleId);
		longClickPopUpDialog.setIcon(R.drawable.star_big_on);
		longClickPopUpDialog.setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes), confirmDeleteSourceDialogClickListener());
		longClickPopUpDialog.setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), rejectDeleteSourceDialogClickListener());
		longClickPopUpDialog.create();
		longClickPopUpDialog.show();
	}




	protected abstract DialogInterface.OnClickListener previewResourceDialogClickListener();

	/**
	 * The layout comes from the subclass and is inflated with no parent, so its root layout params
	 * are dropped. The positive button is camera and the negative is gallery, each with a listener
	 * from the subclass.
	 */
	protected void selectResourceDialog(){

		AlertDialog.Builder popUpDialog = new AlertDialog.Builder(context);
		popUpDialog.setIcon(R.drawable.star_big_on);
		LayoutInflater factory = LayoutInflater.from(context);

		View dlgView = factory.inflate(getLayoutForButtons(), null);


		popUpDialog.setView(dlgView);
		popUpDialog.setPositiveButton(context.getResources().getString(R.string.camera), cameraCaptureDialogClickListener());
		popUpDialog.setNegativeButton(context.getResources().getString(R.string.gallery), gallerySelectionDialogClickListener());

		popUpDialog.show();
	}
	protected abstract int getLayoutForButtons();

	protected abstract DialogInterface.OnClickListener cameraCaptureDialogClickListener();

	protected abstract DialogInterface.OnClickListener gallerySelectionDialogClickListener();

	/**
	 * Called only after the user confirms removal, by which point hasResourceSet is already false.
	 * The subclass clears the stored data and the shown image here.
	 */
	protected abstract void countinueDeleteProcess();

	/**
	 * Does nothing, so the dialog just closes and the resource stays attached.
	 */
	private DialogInterface.OnClickListener rejectDeleteSourceDialogClickListener() {

		return new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		};
	}

	private DialogInterface.OnClickListener confirmDeleteSourceDialogClickListener() {

		return new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is cleared before the subclass runs, so the next click opens the picker
				// again.
				setHasResourceSet(false);
				countinueDeleteProcess();
			}

		};
	}


	public boolean isHasResourceSet() {
		return hasResourceSet;
	}

	public void setHasResourceSet(boolean hasResourceSet) {
		this.hasResourceSet = hasResourceSet;
	}
}
