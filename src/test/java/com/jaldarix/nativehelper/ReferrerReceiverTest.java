/*
 * Checks that the referrer stays empty until the store broadcast arrives, then keeps the received
 * value. A later broadcast without a referrer extra leaves that value unchanged.
 */
package com.jaldarix.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";

    @Test
    public void storeBroadcastIsKeptAndOneWithoutReferrerChangesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Before any broadcast the referrer is an empty string, not null.
        assertEquals("", ReferrerReceiver.getReferrer());

        activity.sendBroadcast(new Intent(ACTION).putExtra("referrer", "utm_source=store"));
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", ReferrerReceiver.getReferrer());

        // This intent has the same action but no "referrer" extra.
        activity.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", ReferrerReceiver.getReferrer());
    }
}
