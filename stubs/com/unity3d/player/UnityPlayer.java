// Stand-in for Unity's player class, with only what this project calls; Unity supplies the real one.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
