/*
 * The SparkActivity that the game's activity extends for its Google Play build. It declares the
 * tracking calls that the game's activity fills in with its analytics back ends.
 */
package com.beldelin.spark.platform;

import com.beldelin.spark.SparkActivity;

import java.util.HashMap;

public abstract class GoogleBeldelinActivity extends SparkActivity {

    public abstract void TrackEvent(String name, HashMap<String, Object> values);

    public abstract void TrackPurchaseEvent(float revenue, String contentType, String contentId, String currency);
}
