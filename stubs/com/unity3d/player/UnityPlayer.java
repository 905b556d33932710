// Stand-in for Unity's UnityPlayer: a message to the game's scripts is only logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d("UnityPlayer", "UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
