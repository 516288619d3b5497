/*
 * Drives NativeVideoPlayer against Robolectric's shadow media player and asserts the shadow's
 * state after each call. A create listener captures the shadow of the most recently built
 * MediaPlayer, and setUp registers the test path and the byte-data key. Preparing only completes
 * when the main looper runs, so the tests idle before expecting readiness.
 */
package com.jaldarix.nativevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoPlayerTest {
    private static final String PATH = "/sdcard/intro.mp4";
    /**
     * Holds the last created shadow, so each test asserts on the player that NativeVideoPlayer
     * created most recently.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // MediaInfo(5000, 0) gives 5000 ms of media and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new MediaInfo(5000, 0));
    }

    @Test
    public void unknownPathIsRefused() {
        // The unregistered path is refused, and the shadow ends in END, meaning the player was
        // released.
        assertFalse(new NativeVideoPlayer().videoWithPath("/sdcard/missing.mp4", false));
        assertEquals(State.END, player.getState());
    }

    @Test
    public void pathPlaysIntoATextureAndStops() {
        NativeVideoPlayer video = new NativeVideoPlayer();
        assertTrue(video.videoWithPath(PATH, true));
        // Opening succeeds, but isReady stays false until the looper runs the prepare.
        assertFalse(video.isReady());
        video.playVideo();
        // Calling playVideo before the player is ready leaves the shadow in PREPARING rather than
        // STARTED.
        assertEquals(State.PREPARING, player.getState());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isReady());
        assertTrue(video.createGLESTexture() > 0);
        video.playVideo();
        assertEquals(State.STARTED, player.getState());
        assertTrue(video.updateGLES());
        // Advances the clock 1000 ms into the 5000 ms of media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        video.pauseVideo();
        assertEquals(State.PAUSED, player.getState());
        video.playVideo();
        video.stopVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // After stopVideo the shadow is PAUSED and back at position 0, not in a STOPPED state.
        assertEquals(State.PAUSED, player.getState());
        assertEquals(0, player.getCurrentPositionRaw());
        video.releaseVideo();
        video.releaseSurface();
        // Releasing the video and then the surface leaves the shadow in END.
        assertEquals(State.END, player.getState());
    }

    @Test
    public void dataGetsReady() {
        NativeVideoPlayer video = new NativeVideoPlayer();
        // The byte contents are arbitrary, since the shadow matches the registered
        // "MediaDataSource" key.
        assertTrue(video.videoWithData(new byte[]{1, 2, 3}, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isReady());
    }
}
