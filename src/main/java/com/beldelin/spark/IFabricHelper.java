/*
 * Declares the hooks a helper provides for initialisation, purchase logging and exception logging.
 */
package com.beldelin.spark;

import android.app.Activity;

public interface IFabricHelper {
	void init(Activity activity);
	void logPurchase(float revenue, String contentType, String contentId, String currency);
	void logExp(Exception exp);
}
