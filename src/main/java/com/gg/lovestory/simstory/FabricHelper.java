/*
 * Reports crashes and purchases to Firebase. init must run first, because it sets the analytics
 * instance that logPurchase uses. logExp records exceptions with Crashlytics, and any failure
 * while building or sending a purchase event goes back through logExp instead of reaching the
 * caller.
 */
package com.gg.lovestory.simstory;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldelin.spark.IFabricHelper;

public class FabricHelper implements IFabricHelper {

    private FirebaseAnalytics analytics;

    @Override
    public void init(Activity context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logExp(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void logPurchase(float revenue, String contentType, String contentId, String currency) {
        // If init has not run, analytics is null; the NullPointerException from logEvent is caught
        // below and recorded through logExp.
        try {
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            // The product id goes under a literal "content" key, not under a predefined Firebase
            // parameter constant.
            bundle.putString("content", contentId);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        } catch (Exception ex) {
            logExp(ex);
        }
    }
}
