package com.dc.ibuywesell.views;

import android.view.View;

/**
 * Implementations return a WatchlistDialog whose outcome is reported once through the listener's
 * onSuccess, onError or onCanceled.
 */
public interface Authorizer {
	/**
	 * Authorize
	 * 
	 * @param listener
	 *            passed to callback
	 */
	public WatchlistDialog initDialog(AuthorizationListener<View> listener);

	/**
	 * Callback interface for the authorization result
	 * 
	 */
	public interface AuthorizationListener<T> {
		/**
		 * Called when authorization succeeded.
		 * 
		 * @param value
		 *            The callback value.
		 * 
		 */
		public void onSuccess(T value);

		/**
		 * Called when there is a generic error
		 * 
		 * @param e
		 *            The error.
		 */
		public void onError(Exception e);

		/**
		 * Called when the authorization is cancelled
		 */
		public void onCanceled();
		
		

	}

	

	
}
