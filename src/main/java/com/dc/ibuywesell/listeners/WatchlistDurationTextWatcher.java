package com.dc.ibuywesell.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a watch's duration field to digits, since the duration is read with Long.parseLong.
 */
public class WatchlistDurationTextWatcher implements TextWatcher {

	private final EditText mDuration;

	public WatchlistDurationTextWatcher(EditText duration) {
		mDuration = duration;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("[^0-9]", "");
		if (!digits.equals(s.toString())) {
			mDuration.setText(digits);
			mDuration.setSelection(digits.length());
		}
	}
}
