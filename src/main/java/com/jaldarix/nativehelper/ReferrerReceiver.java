/*
 * Saves the referrer string that arrives in a broadcast into the private "pref" preferences, and
 * lets Unity read it back later through getReferrer. The receiver and the static getter must use
 * the same file name and key.
 */
package com.jaldarix.nativehelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ReferrerReceiver extends BroadcastReceiver {

    protected static final String gameObject = "ReferrerManager";
    protected static final String referrerMethod = "onReferrer";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(KEY_REFERRER);
        // A broadcast without the extra leaves any stored referrer untouched.
        if (referrer == null)
            return;

        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_REFERRER, referrer);
        // commit writes synchronously, so the value is stored before onReceive returns.
        edit.commit();

        Log.d("Referrer", "referrer=" + referrer);
    }

    public static String getReferrer() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns "" if no referrer has been received.
        return pref.getString(KEY_REFERRER, "");
    }
}
