/*
 * Stand-in for the platform SDK's SMS payment proxy (not the platform): names the SMS channel,
 * which is the app's Beldelin.channel.
 */
package com.beldelin.platform.android;

public class BeldelinSmsProxy {

    public static String getChannel() {
        return Beldelin.channel;
    }
}
