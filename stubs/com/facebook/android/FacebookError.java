/*
 * Stand-in for the Facebook SDK's error type; see Facebook.java.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
