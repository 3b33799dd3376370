/*
 * First page of the create or edit ad form, hosted in a ViewFlipper: it gathers category, title,
 * price, condition, type and description, then copies them into GlobalData's shared mCreateAdItem
 * and flips to the summary view. initLayout must run before anything else, because it looks up
 * every child view, reads the ad to edit from GlobalData and inflates the summary view that later
 * calls are forwarded to. Tapping a field either pushes a category picker onto the flipper or asks
 * the parent activity to show a dialog by id. The activity reports back through
 * handleDialogResult, handlePriceDialogResult, setConditionItem, setTypeItem or setCategoryItem,
 * and handleKeyPress pops pushed views on back.
 */
package com.dc.ibuywesell.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.AdEditorActivity;
import com.dc.ibuywesell.controlers.AbstractCategoryControler;
import com.dc.ibuywesell.controlers.SelectCategoryController;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.entities.CurrencyItem;
import com.dc.ibuywesell.listeners.IbwsKeyListener;
import com.dc.ibuywesell.views.CreateAdSummaryView;
import com.zaldavik.R;

import java.util.HashMap;

/**
 * View for first page of Ad creation process
 */
public class CreateAdMainLayout extends LinearLayout {

	// These are fields where tapped text views are stored to be used in text
	// dialog activity showing afterwards
	private TextView mCurrentTextView;

	// These are category view controls
	private TextView mCategoryTitle;
	private TextView mCategoryTextView;
	/**
	 * Chosen category; null means none is chosen yet, which isFormComplete flags as missing.
	 */
	private CategoryItem mCategoryItem = null;
	/**
	 * Created on the first category tap and reused on later taps.
	 */
	private AbstractCategoryControler mSelectCategoryControler;

	// Title view controls
	private TextView mHeadingTitle;
	private TextView mTitle;

	// Price view controls
	private TextView mPriceTitle;
	private TextView mPrice;
	private boolean mPriceNegotiable;
	/**
	 * Bare price without a currency symbol; it seeds the price dialog and is copied into the ad,
	 * while mPrice shows it with the symbol appended.
	 */
	private String mPriceValue;
	/**
	 * Currency from the price dialog or from the edited ad; its code and symbol are copied into
	 * the ad on continue.
	 */
	private CurrencyItem mSelCurrency;

	// Free text view controls
	private TextView mFreeTextTitle;
	private TextView mFreeText;

	// Condition view controls
	private TextView mConditionTitle;
	private TextView mCondition;
	private ConditionItem mSelCondition;

	// Type view controls
	private TextView mTypeTitle;
	private TextView mType;
	/**
	 * Index handed to GlobalData.getTypeById to get the type text and the ad type.
	 */
	private int mSelType;

	private ViewFlipper mViewFlipper;
	private AdEditorActivity mParentActivity;
	/**
	 * Gets key presses before this layout's own back handling; the category controller is set here
	 * while its picker is shown.
	 */
	private IbwsKeyListener mKeyListener;

	private CreateAdSummaryView createAdSummaryView;
	GlobalData globalData = GlobalData.getInstance();

	// Data of ad to be edited. Used in ad edit mode only.
	private AdItem mAdToEdit;

	public CreateAdMainLayout(Context context) {
		super(context);
	}

	public CreateAdMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The ad to edit is read once here, so its presence decides edit mode for the rest of this
	 * layout's life.
	 */
	public void initLayout(AdEditorActivity createAdActivity, ViewFlipper viewFlipper) {

		mAdToEdit = globalData.getAdToEdit();
		Log.w("CreateAdMainTab.init()", "CALLED");

		mParentActivity = createAdActivity;
		if (mAdToEdit != null) {
			((TextView) findViewById(R.id.txtSearchTabTitle)).setText(R.string.title_my_ads);
		}

		// initialize summary view
		createAdSummaryView = (CreateAdSummaryView) View.inflate(mParentActivity, R.layout.create_ad_summary, null);
		// The last argument tells the summary view whether an existing ad is being edited.
		createAdSummaryView.init(mParentActivity, this, viewFlipper, mParentActivity, mAdToEdit != null);

		mCategoryTitle = (TextView) findViewById(R.id.create_ad_cat_title);
		mCategoryTextView = (TextView) findViewById(R.id.create_ad_cat_text);

		mHeadingTitle = (TextView) findViewById(R.id.create_ad_title_title);
		mTitle = (TextView) findViewById(R.id.create_ad_title_text);

		mPriceTitle = (TextView) findViewById(R.id.create_ad_price_title);
		mPrice = (TextView) findViewById(R.id.create_ad_price_text);

		mFreeTextTitle = (TextView) findViewById(R.id.create_ad_freetext_title);
		mFreeText = (TextView) findViewById(R.id.create_ad_free_text);

		mConditionTitle = (TextView) findViewById(R.id.create_ad_condition_title);
		mCondition = (TextView) findViewById(R.id.create_ad_condition_text);

		mTypeTitle = (TextView) findViewById(R.id.create_ad_type_title);
		mType = (TextView) findViewById(R.id.create_ad_type_text);

		mViewFlipper = viewFlipper;
		// initFields needs the text views looked up above.
		initFields();

		prepareButtonsListeners();

	}

	private void initFields() {
		if (mAdToEdit != null) {
			// The lookup may return null, in which case setCategoryItem leaves the label alone and
			// the category still counts as missing.
			setCategoryItem(GlobalData.findCategoryById(mAdToEdit.mCat_id));
			mTitle.setText(mAdToEdit.mTitle);
			mSelCurrency = globalData.getCurrencyById(mAdToEdit.mCurencyId);
			// Without a matching currency the price text stays empty, though the bare price and
			// negotiable flag are still copied below.
			if (mSelCurrency != null) {
				mPrice.setText(mAdToEdit.mPrice + mSelCurrency.getSymbol());
			}
			mPriceNegotiable = mAdToEdit.mPriceNegotiable;
			mPriceValue = mAdToEdit.mPrice;

			mSelCondition = globalData.getConditionById(mAdToEdit.mCondId);
			mCondition.setText(mSelCondition.getName());

			String type = mAdToEdit.mAdType;
			// Type "buying" maps to index 1 and any other value, null included, to 0.
			mSelType = "buying".equals(type) ? 1 : 0;
			mType.setText(GlobalData.getTypeById(mSelType));

			mFreeText.setText(mAdToEdit.mInfo);

			// Clears the edit-mode media slots in GlobalData as soon as an existing ad is loaded.
			resetEditGlobalData();

		} else {
			mCategoryItem = null;
		}
	}

	private void prepareButtonsListeners() {
		// //CATEGORY BUTTON
		LinearLayout btnCategory = (LinearLayout) findViewById(R.id.create_ad_cat_button);
		// One listener per field serves the row, its heading and its value text, so a tap anywhere
		// on the row does the same thing.
		CategorySelector categorySelector = new CategorySelector();
		btnCategory.setOnClickListener(categorySelector);
		mCategoryTitle.setOnClickListener(categorySelector);
		mCategoryTextView.setOnClickListener(categorySelector);

		// // //TITLE BUTTON
		LinearLayout btnTitle = (LinearLayout) findViewById(R.id.create_ad_title_button);
		TitleSelector titleSelector = new TitleSelector();
		btnTitle.setOnClickListener(titleSelector);
		mHeadingTitle.setOnClickListener(titleSelector);
		mTitle.setOnClickListener(titleSelector);

		// // //PRICE BUTTON
		LinearLayout btnPrice = (LinearLayout) findViewById(R.id.create_ad_price_button);
		PriceSelector priceSelector = new PriceSelector();
		mPriceTitle.setOnClickListener(priceSelector);
		mPrice.setOnClickListener(priceSelector);
		btnPrice.setOnClickListener(priceSelector);

		// // //CONDITION BUTTON
		LinearLayout btnCondition = (LinearLayout) findViewById(R.id.create_ad_condition_button);
		ConditionSelector conditionSelector = new ConditionSelector();
		mConditionTitle.setOnClickListener(conditionSelector);
		mCondition.setOnClickListener(conditionSelector);
		btnCondition.setOnClickListener(conditionSelector);

		// // //TYPE BUTTON
		LinearLayout btnType = (LinearLayout) findViewById(R.id.create_ad_type_button);
		TypeSelector typeSelector = new TypeSelector();
		mTypeTitle.setOnClickListener(typeSelector);
		mType.setOnClickListener(typeSelector);
		btnType.setOnClickListener(typeSelector);

		// // //FREETEXT BUTTON
		LinearLayout btnFreeText = (LinearLayout) findViewById(R.id.create_ad_free_text_button);
		DescriptionSelector descriptionSelector = new DescriptionSelector();
		mFreeTextTitle.setOnClickListener(descriptionSelector);
		mFreeText.setOnClickListener(descriptionSelector);
		btnFreeText.setOnClickListener(descriptionSelector);

		// //CONTINUE BUTTON
		Button btnContinue = (Button) findViewById(R.id.create_ad_continue_button);
		btnContinue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An incomplete form stops here, leaving the red headings set by isFormComplete in
				// place.
				if (!isFormComplete()) {
					mParentActivity.showDialog(7);
				} else {

					// Reset the headings color in case it was red before
					mCategoryTitle.setTextColor(0xFF3D3D3D);
					mHeadingTitle.setTextColor(0xFF3D3D3D);
					mPriceTitle.setTextColor(0xFF3D3D3D);
					mFreeTextTitle.setTextColor(0xFF3D3D3D);
					mConditionTitle.setTextColor(0xFF3D3D3D);
					mTypeTitle.setTextColor(0xFF3D3D3D);

					AdItem adItem = globalData.mCreateAdItem;
					// The shared item is reset first so no values from an earlier ad remain in
					// fields not assigned below.
					adItem.reset();
					adItem.mCat_id = mCategoryItem.mId;
					adItem.setCategoryName(mCategoryItem.mName);
					adItem.mTitle = mTitle.getText().toString();

					adItem.mPrice = mPriceValue;
					adItem.mPriceNegotiable = mPriceNegotiable;
					adItem.mInfo = mFreeText.getText().toString();
					adItem.mCurencyId = mSelCurrency.getCode();
					adItem.mCondId = mSelCondition.getId();
					adItem.mAdType = GlobalData.getTypeById(mSelType);

					adItem.setCurrencySymbol(mSelCurrency.getSymbol());
					if (mAdToEdit != null) {
						// Only in edit mode does the built item carry an ad id, copied from the ad
						// being edited.
						adItem.setAdId(mAdToEdit.getAdId());
						globalData.getLocalyticsSession().tagEvent("EditAd.Start");
					}else{
						
						HashMap<String, String> locAttrs = new HashMap<String, String>();
						locAttrs.put("LoggedIn", String.valueOf(globalData.isLoggedIn()));
						globalData.getLocalyticsSession().tagEvent("CreateAd.Start",locAttrs);
					}
					
					// When not logged in, the item is still filled and the event tagged, but the
					// flipper stays on this page.
					if (globalData.isLoggedIn()) {
						// This is to CALL summary view
						mViewFlipper.addView(createAdSummaryView);
						mViewFlipper.showNext();
					}
				}
			}
		});
	}

	private boolean isFormComplete() {
		// Every check runs instead of stopping at the first failure, so all failing fields get a
		// red heading at once.
		boolean ret = true;
		if (mCategoryItem == null) {
			mCategoryTitle.setTextColor(Color.RED);
			ret = false;
		}
		if (mTitle.getText().equals("")) {
			mHeadingTitle.setTextColor(Color.RED);
			ret = false;
		}
		if (mPrice.getText().equals("")) {
			mPriceTitle.setTextColor(Color.RED);
			ret = false;
		}
		if (mFreeText.getText().equals("")) {
			mFreeTextTitle.setTextColor(Color.RED);
			ret = false;
		}
		if (mCondition.getText().equals("")) {
			mConditionTitle.setTextColor(Color.RED);
			ret = false;
		}
		if (mType.getText().equals("")) {
			mTypeTitle.setTextColor(Color.RED);
			ret = false;
		}

		return ret;
	}

	private class CategorySelector implements OnClickListener {
		public void onClick(View view) {
			// Lazily built so the same controller, and its state, is reused across taps.
			if (mSelectCategoryControler == null) {
				mSelectCategoryControler = new SelectCategoryController(getContext(), CreateAdMainLayout.this, GlobalData.getCategoryDictionary(), mViewFlipper);
			}
			// The controller becomes the key listener so back presses reach it before this layout
			// pops views.
			setKeyListener(mSelectCategoryControler);
			mViewFlipper.addView(mSelectCategoryControler.getView(GlobalData.getCategoryDictionary()));
			mViewFlipper.showNext();
			// Raises GlobalData's shared view-depth counter by one for each picker pushed.
			globalData.mMainSearchTabViewDepth++;
		}
	}

	private class TitleSelector implements OnClickListener {
		public void onClick(View view) {
			// Remembered so that handleDialogResult writes the dialog's text back into the title.
			mCurrentTextView = mTitle;
			mCurrentTextView.setText(mTitle.getText());
			mParentActivity.setDialogTitle(getResources().getString(R.string.txt_title) + "!", mTitle.getText().toString());
			mParentActivity.showDialog(0);
		}
	}

	private class PriceSelector implements OnClickListener {
		public void onClick(View view) {
			// Remembered so handlePriceDialogResult accepts the result; the dialog is seeded with
			// the bare price, not the text with its symbol.
			mCurrentTextView = mPrice;
			mCurrentTextView.setText(mPrice.getText());
			mParentActivity.setDialogTitle(getResources().getString(R.string.txt_price) + "!", mPriceValue);
			mParentActivity.showDialog(17);
		}
	}

	private class ConditionSelector implements OnClickListener {
		public void onClick(View view) {
			Log.i("iBuyweSell", "pressed on condition list...");
			mParentActivity.showDialog(18);
		}
	}

	private class TypeSelector implements OnClickListener {
		public void onClick(View view) {
			Log.i("iBuyweSell", "pressed on ad type list...");
			mParentActivity.showDialog(36);
		}
	}

	private class DescriptionSelector implements OnClickListener {
		public void onClick(View view) {
			// Remembered so that handleDialogResult writes the dialog's text back into the
			// description.
			mCurrentTextView = mFreeText;
			mCurrentTextView.setText(mFreeText.getText());
			mParentActivity.setDialogTitle(getResources().getString(R.string.txt_free_text) + "!", mFreeText.getText().toString());
			mParentActivity.showDialog(1);
		}
	}

	public void handleDialogResult(String text) {
		// Writes into whichever view the last title, price or description tap chose; before any
		// such tap mCurrentTextView is null.
		mCurrentTextView.setText(text);
	}

	public void setCategoryItem(CategoryItem categoryItem) {
		mCategoryItem = categoryItem;
		if (mCategoryItem != null) {
			mCategoryTextView.setText(mCategoryItem.mName);

		}
	}

	public boolean handleKeyPress(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The key listener gets the first chance; only when it is absent or declines is the top
		// flipper view popped.
		if ((mKeyListener == null) || !mKeyListener.handleKeyPress(keyCode, event)) {
			if (mViewFlipper.getChildCount() > 1) {
				// Showing the previous child before removing the last keeps the removed view off
				// screen: with main and summary pushed, the count is 2, main is shown and index 1
				// is removed.
				mViewFlipper.showPrevious();
				mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
			} else {
				// At the root with nothing consumed, false lets the caller handle the key itself.
				ret = false;
			}
		}
		return ret;
	}

	public void handlePriceDialogResult(String price, boolean isNeg, int selectedCurrencyIdx) {
		// Ignored unless the price view opened the dialog and the price is non-empty.
		if (mCurrentTextView == mPrice && !price.equals("")) {
			// The same index picks from the symbol list and the currency list, which must line up;
			// price "25" with index 0 shows "25" followed by the first symbol.
			mCurrentTextView.setText(price + GlobalData.getInstance().getCurrencySymbolsList()[selectedCurrencyIdx]);
			mPriceValue = price;
			mPriceNegotiable = isNeg;
			mSelCurrency = GlobalData.getInstance().getCurrencyList()[selectedCurrencyIdx];
		}
	}

	public void setConditionItem(int idx) {
		// idx indexes GlobalData's condition list; the item is kept so its id goes into the ad on
		// continue.
		mCondition.setText(GlobalData.getInstance().getConditionList()[idx].getName());
		mSelCondition = GlobalData.getInstance().getConditionList()[idx];
	}

	public void setTypeItem(int idx) {
		mType.setText(GlobalData.getTypeById(idx));
		mSelType = idx;
	}

	public void setKeyListener(IbwsKeyListener listener) {
		mKeyListener = listener;
	}

	/**
	 * Clears the form, the summary view and the create-mode media: picture, image and thumbnail
	 * slots 0 to 2 and the video.
	 */
	public void resetCreateAdForm() {
		resetFields();
		createAdSummaryView.resetFields();
		for (int i = 0; i < 3; i++) {
			globalData.setPicData(null, i);
			globalData.setAdImage(null, i);
			globalData.setThumbImage(null, i);

		}
		globalData.setVideoData(null);
	}

	/**
	 * Like resetCreateAdForm, but clears the edit-mode media slots instead.
	 */
	public void resetEditAdForm() {
		resetFields();
		createAdSummaryView.resetFields();
		resetEditGlobalData();
	}

	public void resetEditGlobalData() {
		for (int i = 0; i < 3; i++) {
			globalData.setEditPicData(null, i);
			globalData.setEditAdImage(null, i);
			globalData.setEditThumbImage(null, i);
		}
		globalData.setEditVideoData(null);
	}

	/**
	 * Only texts, the bare price and the category are cleared; currency, negotiable flag,
	 * condition and type selections keep their values.
	 */
	public void resetFields() {
		mTitle.setText("");
		mFreeText.setText("");
		mPrice.setText("");
		mPriceValue = "";
		mCondition.setText("");
		mType.setText("");
		mCategoryItem = null;
		if (mCategoryTextView != null) {
			mCategoryTextView.setText(R.string.txt_no_category);
		}
		// Needs the parent activity that initLayout assigns.
		mParentActivity.setDialogTitle("", "");

	}

	/**
	 * Picture results from the activity are passed straight to the summary view.
	 */
	public void handleGallerySelectionPicture(Intent data, int requestCode) {
		createAdSummaryView.handleGallerySelectionPicture(data, requestCode);
	}

	public void handleCameraCapturePicture(int resultCode, int requestCode, Intent data) {
		createAdSummaryView.handleCameraCapturePicture(resultCode, requestCode, data);
	}

	public void setLocationItem(String loc_item) {
		createAdSummaryView.setLocationItem(loc_item);

	}

	public TextView getmCurrentTextView() {
		return mCurrentTextView;
	}

	public void setmCurrentTextView(TextView mCurrentTextView) {
		this.mCurrentTextView = mCurrentTextView;
	}

}
