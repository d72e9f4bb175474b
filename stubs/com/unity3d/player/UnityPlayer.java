/*
 * Stand-in for the Unity engine's UnityPlayer (not the engine): UnitySendMessage prints each
 * message that the Android side sends to the game.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
