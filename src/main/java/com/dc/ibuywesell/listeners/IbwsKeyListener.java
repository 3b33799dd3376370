package com.dc.ibuywesell.listeners;

import android.view.KeyEvent;

/**
 * Generic interface for handling key events
 */
public interface IbwsKeyListener {
	/**
	 * Handle the given key press
	 * @param keyCode Android KeyEvent key code
	 * @param event The event
	 * @return true if key was handled
	 */
	public boolean handleKeyPress(int keyCode, KeyEvent event);
}
