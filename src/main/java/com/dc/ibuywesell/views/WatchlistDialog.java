/*
 * Builds and validates the add/edit form for a watchlist entry inside an AlertDialog. initDialog
 * inflates the form, fills the currency spinner and, in edit mode, pre-fills the fields from the
 * item GlobalData holds for editing. Once the dialog is shown, the OK button gets its own handler.
 * That handler writes valid input back into that same GlobalData item and sends it through
 * NetworkService.requestPlaceWatch, or asks the activity for dialog 7 when a field is empty.
 * createDialog hands out the built AlertDialog, so initDialog has to run first.
 */
package com.dc.ibuywesell.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.listeners.WatchlistDurationTextWatcher;
import com.dc.ibuywesell.utilities.GPUtils;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

public class WatchlistDialog extends AlertDialog implements Authorizer {

	public Spinner currencyWatch;
	public EditText watch;
	public EditText priceFrom;
	public EditText priceTo;
	public EditText duration;
	AlertDialog alertDialog;
	GlobalData globalData = GlobalData.getInstance();
	boolean isEditWatchList = true;
	
	private Context ctx;

	public WatchlistDialog(Context ctx, boolean isEdit) {
		super(ctx);
		this.ctx = ctx;
		this.isEditWatchList = isEdit;
	}
	
	
	/**
	 * Returns this for chaining; the dialog that is actually displayed is the inner alertDialog
	 * returned by createDialog.
	 */
	@Override
	public WatchlistDialog initDialog(AuthorizationListener<View> authorizationListener) {
		
		View v = View.inflate(ctx, R.layout.watchlist_item_dialog, null);

		watch = (EditText) v.findViewById(R.id.EditTextWatchTerm);
		priceFrom = (EditText) v.findViewById(R.id.EditTextWatchPriceFrom);
		priceTo = (EditText) v.findViewById(R.id.EditTextWatchPriceTo);
		duration = (EditText) v.findViewById(R.id.EditTextWatchDuration);
		duration.addTextChangedListener(new WatchlistDurationTextWatcher(duration));
  	    currencyWatch = (Spinner) v.findViewById(R.id.SpinnerCurrency);
  	    
  	    String[] currencies = GlobalData.getInstance().getCurrencySymbolsList();
  	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
	  	android.R.layout.simple_spinner_item, currencies);
	  	adapter
	  		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	    currencyWatch.setAdapter(adapter);
  	    // Defaults to the last currency in the list; in edit mode the item's own currency replaces
  	    // this choice below.
  	    currencyWatch.setSelection(currencies.length - 1, true);
		
  	    
  	    if(isEditWatchList)
  	    {
  	    	// The item comes from GlobalData, set by whoever opens the dialog; if it is null, the
  	    	// fields keep their defaults.
  	    	WatchListItem item = globalData.getWatchlistItemToEdit();
  	    	if(item != null)
  	    	{
  	    		if(!GPUtils.isNullOrEmpty(item.getValue()))
  	    			watch.setText(item.getValue());
  	    		if(!GPUtils.isNullOrEmpty(item.getPriceTo()))
  	    			priceTo.setText(item.getPriceTo());
  	    		if(!GPUtils.isNullOrEmpty(item.getPriceFrom()))
  	    			priceFrom.setText(item.getPriceFrom());
  	    		if(!GPUtils.isNullOrEmpty(String.valueOf(item.getDuration())))
  	    			duration.setText(String.valueOf(item.getDuration()));
  	    		currencyWatch.setSelection(globalData.getCurencyIndexById(item.getCurrency()), true);
  	    	}
  	    }
		// Sets a plain text keyboard class and removes a special IME action for the duration
		// field.
		duration.setRawInputType(InputType.TYPE_CLASS_TEXT);
		duration.setImeOptions(EditorInfo.IME_NULL);
		duration.addTextChangedListener(new WatchlistDurationTextWatcher(duration));

		Spinner priceCurrency = (Spinner) v
			.findViewById(R.id.SpinnerCurrency);

		// The builder's button listeners do nothing; the positive button's real handling is
		// installed once the dialog is shown.
		alertDialog = new AlertDialog.Builder(ctx)
			.setTitle(R.string.txt_watchlist)
			.setView(v)
			.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing here if not specially needed
					}
				})
			.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing here if not specially needed
					}
				}).create();
		
		alertDialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// The button exists only after the dialog is shown. Replacing its own click
					// listener skips the automatic dismiss, so the dialog stays open when
					// validation fails.
					Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
						    if(isFormCompleted(ctx, watch, priceFrom, priceTo, duration))
						    {
								// Copies the form into the shared GlobalData item, which must be
								// non-null here in both add and edit mode, before sending it with
								// the user id.
								globalData.getWatchlistItemToEdit().setValue(watch.getText().toString());
								globalData.getWatchlistItemToEdit().setPriceFrom(priceFrom.getText().toString());
								globalData.getWatchlistItemToEdit().setPriceTo(priceTo.getText().toString());
								globalData.getWatchlistItemToEdit().setDuration(Long.parseLong(duration.getText().toString()));
								// Takes the currency code from getCurrencyList at the spinner's
								// position, so that list must be in the same order as
								// getCurrencySymbolsList, which fills the spinner.
								globalData.getWatchlistItemToEdit().setCurrencyId(globalData.getCurrencyList()[priceCurrency.getSelectedItemPosition()].getCode());
								alertDialog.dismiss();
								NetworkService service = NetworkService.getInstance();
								service.requestPlaceWatch(ctx, globalData.mUserID, globalData.getWatchlistItemToEdit());
						    }else
						    	((Activity) ctx).showDialog(7);
						}
					});
				}
			});
				
        return this;
	}


	/**
	 * Checks all four fields without stopping at the first gap, so every empty field gets a red
	 * hint. For example, an empty term and duration turn both hints red and return false.
	 */
	public static boolean isFormCompleted(Context ctx, EditText watch, EditText priceFrom, EditText priceTo,
			EditText duration)
	{
		boolean isCompleted = true;
		int color = ctx.getResources().getColor(R.color.color_red);

	   
		if(GPUtils.isNullOrEmpty(watch.getText().toString()))
		{
			isCompleted = false;
			watch.setHintTextColor(color);
		}
		if(GPUtils.isNullOrEmpty(priceFrom.getText().toString()))
		{
			isCompleted = false;
			priceFrom.setHintTextColor(color);
		}
		
		if(GPUtils.isNullOrEmpty(priceTo.getText().toString()))
		{
			isCompleted = false;
			priceTo.setHintTextColor(color);
		}
		
		if(GPUtils.isNullOrEmpty(duration.getText().toString()))
		{
			isCompleted = false;
			duration.setHintTextColor(color);
		}
	    return isCompleted;
	}

	
	/**
	 * Restores the dark gray hint colour that isFormCompleted may have turned red; null entries
	 * are skipped.
	 */
	public static void resetFields(EditText... pFields)
	{
		for(EditText field : pFields)
			if(field != null)
				field.setHintTextColor(ColorStateList.valueOf(
						field.getContext().getResources().getColor(R.color.color_gray_dark)));
	}
	
	
	/**
	 * Returns null until initDialog has built the dialog.
	 */
	public AlertDialog createDialog() {
		return alertDialog;
	}

	}
