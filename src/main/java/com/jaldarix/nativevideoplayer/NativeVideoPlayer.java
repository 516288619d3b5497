/*
 * Plays a muted video with MediaPlayer into an OpenGL ES external texture that rendering code can
 * sample. Callers set up the player with videoWithPath or videoWithData. They then call
 * createGLESTexture, which needs mMediaPlayer to exist already because it hands the new surface to
 * it. Callers then call updateGLES on the GL thread to latch the newest frame. Preparation is
 * asynchronous: mReady turns true in the prepared callback. Until then, play, pause and stop do
 * nothing and the size getters return 0. releaseVideo frees the player and releaseSurface frees
 * the texture; each can be called on its own.
 */
package com.jaldarix.nativevideoplayer;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class NativeVideoPlayer {
	public static final String TAG = "com.jaldarix.nativevideoplayer.NativeVideoPlayer";
	/**
	 * The external-texture target from the OES image-external extension; GLES20 lacks this
	 * constant, and SurfaceTexture needs it.
	 */
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	private boolean free = false;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceTexture mSurface = null;
	private int mSurfaceTexture = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mNeedUpdate = false;
	private boolean mReady = false;

	public NativeVideoPlayer() {
	}

	/** Initialized the player with a media File URL */
	public boolean videoWithPath(String filePath, boolean loop) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
		}
		catch (Exception e) {
			Log.d(TAG, "Stream is unreachable");
			e.printStackTrace();
			// The player was never stored in a field, so it must be released here to free its
			// native resources.
			mediaPlayer.release();
			return false;
		}
		return videoWithMediaPlayer(mediaPlayer, loop);
	}

	/** Initialized the player with a binary Data  */
	public boolean videoWithData(byte[] mediaData, boolean loop) {
		// MediaDataSource exists only from API 23, so older devices always get false.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(new DataSource(mediaData));
		}
		catch (Exception e) {
			Log.d(TAG, "Stream is unreachable");
			e.printStackTrace();
			mediaPlayer.release();
			return false;
		}

		return videoWithMediaPlayer(mediaPlayer, loop);
	}

	private boolean videoWithMediaPlayer(MediaPlayer mediaPlayer, boolean loop) {
		mMediaPlayer = mediaPlayer;

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
	    	@Override
            public void onPrepared(MediaPlayer player)
            {
				// Runs on a MediaPlayer callback thread and opens the gate checked by play, pause,
				// stop and the size getters.
				mReady = true;
            } 
        });

		try {
			mMediaPlayer.setLooping(loop);
			mMediaPlayer.setVolume(0.0f, 0.0f); // turn off the sound
			// prepareAsync returns at once, so true means preparation has started, not that it has
			// finished.
			mMediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			Log.d(TAG, "Stream is unreachable");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static boolean isAvailable() {
		return true;
	}

	public int createGLESTexture() {
		// GL calls need a current GL context, so this must run on the rendering thread.
		mSurfaceTexture = CreateTexture(GL_TEXTURE_EXTERNAL_OES);

		mSurface = new SurfaceTexture(mSurfaceTexture);
		mSurface.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
	    	@Override
			public void onFrameAvailable(SurfaceTexture surface) {
				mNeedUpdate = true;
			}
		});

		Surface surface = new Surface(mSurface);
		mMediaPlayer.setSurface(surface);
		surface.release();
		return mSurfaceTexture;
	}

	public boolean updateVulkan() {
		// TODO : not implemented
		return false;
	}

	public boolean updateGLES() {
		mNeedUpdate = false;
		// Copies the newest decoded frame into the external texture; this must be called on the
		// thread that owns the GL context.
		mSurface.updateTexImage();
		return true;
	}

	public boolean isReady() {
		return mReady;
	}

	public int getVideoWidth() {
		// The width is cached after the first positive read; before preparation it stays 0.
		if(mReady && mWidth <= 0) {
			mWidth = mMediaPlayer.getVideoWidth();
		}
		return mWidth;
	}

	public int getVideoHeight()	{
		if(mReady && mHeight <=0) {
			mHeight = mMediaPlayer.getVideoHeight();
		}
		return mHeight;
	}

	public void playVideo() {
		if(!mReady) {
			return;
		}
		try {
			mMediaPlayer.start();
		}
		catch (Exception e) {
			Log.d(TAG, "Unable to play video");
			e.printStackTrace();
		}

	}

	public void pauseVideo() {
		if(!mReady) {
			return;
		}

		try {
			mMediaPlayer.pause();
		}
		catch (Exception e) {
			Log.d(TAG, "Unable to pause video");
			e.printStackTrace();
		}
	}

	public void stopVideo() {
		if(!mReady) {
			return;
		}

		try {
			mMediaPlayer.pause();
			// Pausing and seeking to 0 keeps the player prepared, so playVideo can restart it.
			// MediaPlayer.stop would require another prepare.
			mMediaPlayer.seekTo(0);
		}
		catch (Exception e) {
			Log.d(TAG, "Unable to stop video");
			e.printStackTrace();
		}
	}

	public void releaseVideo() {
		if(mMediaPlayer != null) {
			try {
				// MediaPlayer.stop is only valid after preparation, so it is skipped before mReady
				// is set.
				if(mReady) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.setSurface(null);
				mMediaPlayer.release();
			} catch (Exception e) {
				Log.d(TAG, "Unable to release video");
				e.printStackTrace();
			}

			mMediaPlayer = null;
		}
	}

	public void releaseSurface() {
		if(mSurface != null) {
			mSurface.release();
			mSurface = null;
		}

		// GL never creates texture name 0, so 0 means no texture exists.
		if(mSurfaceTexture > 0) {
			int[] textures = new int[]{ mSurfaceTexture };
			GLES20.glDeleteTextures(1, textures, 0);
			mSurfaceTexture = 0;
		}
	}

	/** Creates a texture for the given target with linear filtering and edge clamping */
	private static int CreateTexture(int target) {
		int textures[] = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(target, textures[0]);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Unbinding restores the binding for this target, so later GL code is not left with this
		// texture bound.
		GLES20.glBindTexture(target, 0);
		return textures[0];
	}

	/**
	 *
	 * @hide
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private class DataSource extends MediaDataSource {
		private byte[] mBuffer;

		public DataSource(byte[] buffer) {
			mBuffer = buffer;
		}

		@Override
		public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
			long bufferLength = mBuffer.length;

			// check buffer range
			if(position >= bufferLength) {
				// Returning -1 tells MediaPlayer the end of the stream has been reached.
				return -1;
			}

			// check if needed size overs buffer range
			long lastPos = (position + size);
			if(lastPos > bufferLength) {
				// With a 100-byte buffer, position 90 and size 20, lastPos is 110, so size is cut
				// to 10 and 10 bytes are copied.
				size -= (int)(lastPos - bufferLength);
			}

			System.arraycopy(mBuffer, (int)position, buffer, offset, size);
			return size;
		}

		@Override
		public long getSize() throws IOException {
			return mBuffer.length;
		}

		@Override
		public void close() throws IOException {
			// Dropping the reference lets the byte array be garbage-collected.
			mBuffer = null;
		}
	}
}
