/*
 * Stand-in for the platform SDK's Google Play billing (not a billing service). Product details
 * come from products.json beside this file, as Play's own SkuDetails JSON; ids it lacks are left
 * out. Subscriptions answer unpaid unless a test has switched BeldelinProxy to paid.
 */
package com.beldelin.platform.android.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GooglePlaySdk {
    private static GooglePlaySdk instance;

    public interface QuerySkuListener {
        void onFinished(int responseCode, List<SkuDetails> skuDetailsList);
    }

    public static GooglePlaySdk getInstance() {
        if (instance == null) {
            instance = new GooglePlaySdk();
        }
        return instance;
    }

    public void getSkuDetails(Activity activity, List<String> productIds, String type, QuerySkuListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            InputStream in = GooglePlaySdk.class.getResourceAsStream("products.json");
            JSONArray catalogue = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < catalogue.length(); i++) {
                SkuDetails details = new SkuDetails(catalogue.getJSONObject(i).toString());
                if (productIds.contains(details.getSku()) && type.equals(details.getType())) {
                    found.add(details);
                }
            }
        } catch (JSONException e) {
            listener.onFinished(6, found);
            return;
        }
        listener.onFinished(0, found);
    }

    public void updateSubsPurchases(Activity activity, String itemCode, String purchaseToken, Beldelin.PurchaseListener listener) {
        if (BeldelinProxy.isPaid()) {
            listener.onComplete(0, itemCode);
        } else {
            listener.onComplete(Beldelin.CODE_NOT_PAID, "not paid");
        }
    }

    public void getSubsPurchases(Activity activity, Bundle extraInfo) {
        Log.i("GooglePlaySdk", "subscriptions for " + extraInfo + ": " + (BeldelinProxy.isPaid() ? "paid" : "none"));
    }
}
