/*
 * Runs every native helper end to end on a Robolectric phone, taking the certificates, referrer
 * and video from system properties. It first plays Unity's part by publishing a started activity
 * as UnityPlayer.currentActivity, then fakes what the phone would provide: signing info, the
 * store's install broadcast and a media file registered with the shadow media player. Only after
 * that setup does it call each helper as Unity's scripts would and print what they return. The
 * video is played twice, once by path and once from its bytes, so that both routes are exercised.
 */
package com.jaldarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import com.jaldarix.mydrama.ApkSignature;
import com.jaldarix.nativehelper.DeviceInfo;
import com.jaldarix.nativehelper.ReferrerReceiver;
import com.jaldarix.nativevideoplayer.NativeVideoPlayer;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Does Unity's part, and the phone's through Robolectric, then calls each job as Unity's scripts do.
 * mvn -q test -Dtest=UnityHostExample -Dreferrer=TEXT -Dcert=HEX[,HEX...] -Dvideo=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Unity's part
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helpers read this static field, so it must be set before any of them is called.
        UnityPlayer.currentActivity = activity;

        // the phone's part: signing certificates, the store's broadcast, a media file the player can open
        Signature[] certs = Arrays.stream(System.getProperty("cert").split(",")).map(Signature::new).toArray(Signature[]::new);
        // The "cert" property is required, because a missing property makes split throw a
        // NullPointerException; each comma-separated hex value becomes one Signature.
        SigningInfo si = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(si).setSignatures(certs);
        shadowOf(si).setPastSigningCertificates(certs);
        // Writes the signing info into the package info that the shadow package manager returns
        // for this app.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = si;

        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The referrer is optional, so the broadcast is sent without the extra when the property
        // is absent.
        if (System.getProperty("referrer") != null) {
            intent.putExtra("referrer", System.getProperty("referrer"));
        }
        activity.sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, and idling delivers it before
        // getReferrer is read.
        shadowOf(Looper.getMainLooper()).idle();

        String video = System.getProperty("video");
        // The "video" property is required, and the file must exist, since readAllBytes throws
        // otherwise.
        byte[] data = Files.readAllBytes(Paths.get(video));
        // MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay, so one idle is
        // enough to finish preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new MediaInfo(1000, 0));
        // Registers the key that the byte-array route is looked up under, the same key the
        // player's own test registers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new MediaInfo(1000, 0));

        // Unity's scripts
        System.out.println("DeviceInfo.getCountryCode: " + DeviceInfo.getCountryCode());
        System.out.println("DeviceInfo.getDeviceName: " + DeviceInfo.getDeviceName());
        System.out.println("ReferrerReceiver.getReferrer: " + ReferrerReceiver.getReferrer());
        System.out.println("ApkSignature.getApkSignature: " + String.join(",", ApkSignature.getApkSignature()));
        NativeVideoPlayer byPath = new NativeVideoPlayer();
        play("videoWithPath", byPath, byPath.videoWithPath(video, false));
        NativeVideoPlayer byData = new NativeVideoPlayer();
        play("videoWithData", byData, byData.videoWithData(data, false));
    }

    /**
     * Idles first so that an asynchronous prepare can finish; if the player is still not ready,
     * for example because its source was refused, it prints and stops there.
     */
    private static void play(String how, NativeVideoPlayer player, boolean opened) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(how + ": opened " + opened + ", ready " + player.isReady());
        if (!player.isReady()) {
            return;
        }
        // Creates the texture before playVideo, in the same order the player's test uses.
        System.out.println(how + ": texture " + player.createGLESTexture());
        player.playVideo();
        System.out.println(how + ": updateGLES " + player.updateGLES() + ", size " + player.getVideoWidth() + "x" + player.getVideoHeight());
        player.pauseVideo();
        player.stopVideo();
        player.releaseVideo();
        player.releaseSurface();
        System.out.println(how + ": paused, stopped, released");
    }
}
