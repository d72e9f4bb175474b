/*
 * Declares the hooks a helper provides for initialisation, purchase logging and exception logging.
 */
package com.beldelin.spark;

import android.app.Activity;

public interface IFabricHelper {
	void init(Activity activity);
	void logPurchase(float price, String orderId, String itemId, String itemType);
	void logExp(Exception exp);
}
