/*
 * Stand-in for the platform SDK's push service switch (not the platform).
 */
package com.beldelin.platform.android.google;

public class MessagingService {
    private static boolean receiverMsg = true;

    public static void setIsReceiverMsg(boolean enabled) {
        receiverMsg = enabled;
    }
}
