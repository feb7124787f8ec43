/*
 * Callback that hands an implementer an array of posted int values.
 */
package com.special.iOximeter;

public interface OnPostDataDelegate {
	void onPostData(int[] postedData);
}
