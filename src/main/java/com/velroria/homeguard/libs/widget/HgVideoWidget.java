/*
 * Plays a muted, looping video on a SurfaceView built inside the widget's video container. The
 * video is either a file whose path is stored Base64-encoded in preferences or, when none is
 * stored or it cannot be read, a bundled asset. setParentSize or show read the video info and
 * build the views. Adding the surface callback makes surfaceCreated call startPlayer. onPrepared
 * and onVideoSizeChanged each set a flag, and whichever arrives second calls startPlayback, which
 * seeks to the position saved in preferences. Pausing by lifecycle, by tapping or by preview saves
 * state in fields and preferences that later calls read.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.DeviceUtils;

import java.io.File;

public class HgVideoWidget extends HgAbstractWidget implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback
{
	private static final String VIDEO_DEFAULT_PATH = "defaultVideo/default_video_360x600.mp4";
	private static final String VIDEO_DEFAULT_LAND_PATH = "defaultVideo/default_video_480x360.mp4";
	
	/**
	 * Null whenever released. Every method that touches it checks for null first.
	 */
	MediaPlayer player;
	private Uri videoUri;
    private String videoPath;
	
	private int videoWidth, videoHeight;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private FrameLayout videoContainer;
	private FrameLayout.LayoutParams videoParams;
	private int parentWidth, parentHeight;

	private ImageView placeholderView;
	private ImageView frameView;

	private int videoOrientation;
	/**
	 * True from onPause2 until onResume2. While it is set, startPlayback and the seek-completion
	 * restart do nothing.
	 */
	private boolean paused;
	/**
	 * Together with isPrepared, this gates startPlayback. cleanUp clears both before each new
	 * prepare.
	 */
	private boolean sizeReady = false;
	boolean isPrepared = false;
	/**
	 * restartTask is posted one second after an IllegalStateException in startPlayer;
	 * seekPauseTask is posted 300 ms after a seek completes.
	 */
	Runnable restartTask = new StartVideoTask(this);
	Runnable seekPauseTask = new PauseVideoTask(this);

	/**
	 * Despite its name, this only records that setParentSize has already run once, so views are
	 * created at most once through that path.
	 */
	private boolean surfaceReady = false;
	/**
	 * When true, videoPath names an asset inside the app package rather than a file on the device.
	 */
	private boolean usingDefaultVideo = false;
	private boolean enabled = false;

	/**
	 * Once true, readVideoInfo no longer reloads it from preferences. Only togglePause and
	 * onPreviewResume clear it.
	 */
	private boolean previewPaused = false;
	private int currentPosition;
	/**
	 * Survives lifecycle pauses: onResume2 copies it into previewPaused so a user pause is kept.
	 */
	private boolean keepPaused = false;
	private boolean pendingFlag = false;
	
	
	public HgVideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoContainer = findViewById(R.id.video_container);
    }

	public boolean isVideoEnabled() {
		return enabled;
	}	
	
    /**
     * Sets the size of parent view.
     * 
     * @param w The parent width
     * @param h The parent height
     * @param enable The enable value
     */
	public void setParentSize(int w, int h, boolean enable) {
		Log.d("HomeGuard", "parent width : " + w + " height : " + h + "  enable :" + enable);
		parentWidth = w;
		parentHeight = h;
		enabled = enable;
		Log.d("HomeGuard", "isSurfaceCreated..." + surfaceReady);
		// Runs on every call, so a changed stored video updates the fields here even though the
		// views are only built the first time.
		readVideoInfo();
		if (!surfaceReady) {
			surfaceReady = true;
			if (enabled) {
				createViews();
			}
		}
	}

	/**
	 * Tears down any current player and views, then rebuilds them from freshly read preferences.
	 * The new surface's creation then starts the player.
	 */
	public void show() {
		enabled = true;
		setVisibility(View.VISIBLE);
		releasePlayer();
		videoContainer.removeAllViews();
		readVideoInfo();
		createViews();
	}

	/**
	 * Removing the views also takes away the SurfaceView, and the player is already released
	 * before that.
	 */
	public void hide() {
		releasePlayer();
		videoContainer.removeAllViews();
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Only acts when a player exists, playback is not lifecycle-paused and the player is not
	 * already playing. The seek leads to onSeekComplete, which handles the preview-paused case.
	 */
	public void startPlayback() {
		Log.v("HomeGuard", "startVideoPlayback currPos : " + currentPosition + "  isPause : " + paused);
		if (player != null && !paused) {
			if (!player.isPlaying()) {
                player.start();
				// Resumes from the position saved by onPause2 or togglePause, or 0 if none was
				// saved.
				currentPosition = prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", 0);
				player.seekTo(currentPosition);
				player.start();
			}
		}
	}

	public void pausePlayback() {
		Log.d("HomeGuard", "pauseVideoPlayback");
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Unlike startPlayback, this does not check paused or seek to a saved position.
	 */
	public void resumePlayback() {
		Log.d("HomeGuard", "pauseVideoPlayback");
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}
	
    /**
     * Gets the thumbnail image.
     * 
     * @return The thumbail bitmap
     */
	public Bitmap getThumbnail() {

		Bitmap thumb = null;
		// For the bundled video a packaged image is decoded instead of reading frames from the
		// asset. The result is null if videoPath matches neither default.
		if (usingDefaultVideo) {
			if (videoPath.equalsIgnoreCase(VIDEO_DEFAULT_PATH)) {
				thumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_video_thumb_portrait);
			} else if(videoPath.equalsIgnoreCase(VIDEO_DEFAULT_LAND_PATH)) {
				thumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_video_thumb_landscape);
			}
		} else {
			// GINGERBREAD_MR1 is API level 10. On failure the exceptions are only printed, so the
			// method returns null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					thumb = retriever.getFrameAtTime();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					try {
						retriever.release();
					} catch (Exception ex) {
					}
				}
			} else {
				thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			}
		}
		return thumb;
	}

	/**
	 * Tells whether the current video, the chosen file or the bundled default, has an audio track.
	 */
	public boolean hasAudio() {
		boolean audio = false;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (usingDefaultVideo) {
				AssetFileDescriptor assetFile = getContext().getAssets().openFd(videoPath);
				retriever.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getLength());
				assetFile.close();
			} else {
				retriever.setDataSource(videoPath);
			}
			// Any failure to open or read the source leaves the result false.
			audio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		return audio;
	}
	
    @Override
    public void onPause2() {
        Log.d("HomeGuard", "HgVideoWidget - onPause()");
        if (player != null) {
            final MediaPlayer mp = player;
            // The position is saved only if the video was playing. Otherwise the value already
            // saved, for example by togglePause, is kept.
            if (mp.isPlaying()) {
                currentPosition = mp.getCurrentPosition();
                mp.stop();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", currentPosition);
                editor.commit();
            }
            
            Log.d("HomeGuard", "HgVideoWidget - onPause() currPos : " + currentPosition);
            // Detaches the surface before releasePlayer stops and frees the player.
            mp.setDisplay(null);
            releasePlayer();
			player = null;
        }
        cleanUp();
        paused = true;
    }

    @Override
    public void onResume2() {
        Log.d("HomeGuard", "HgVideoWidget - onResume()");
        if (enabled) {
            startPlayer();
		}
		paused = false;
		// A pause the user chose before the lifecycle pause becomes a preview pause again, so the
		// seek after restart starts playback only briefly.
		if (keepPaused) {
			previewPaused = true;
		}
    }

    /**
     * Has no lasting effect, because startPlayer always sets the volume back to zero.
     */
    public void setAudible(boolean state) {
        if (player != null) {
	        if (state) {
    	        player.setVolume(1.0F, 1.0F);
    	    } else {
    	        player.setVolume(0.0F, 0.0F);
    	    }
        }
    }

    // Control Layout
	private void createViews() {
		surfaceView = new SurfaceView(getContext());

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Set Views
		placeholderView = new ImageView(getContext());
		frameView = new ImageView(getContext());

		surfaceView.setOnClickListener(new VideoClickListener(this));

		// Assumes a nonzero stored height. With 0 the ratio is infinite, or NaN if both are 0, and
		// the landscape height below becomes 0.
		float videoRatio = (float) videoWidth / (float) videoHeight;
		Log.d("HomeGuard", "mVideoOri : " + videoOrientation);
		// A portrait video fills the whole parent and gets a frame drawable over it; the
		// placeholder is hidden.
		if (videoOrientation == 1) {
			videoParams = new FrameLayout.LayoutParams(parentWidth, parentHeight, Gravity.CENTER);
			videoContainer.addView(surfaceView, videoParams);
			videoContainer.addView(frameView, videoParams);
			placeholderView.setVisibility(View.GONE);
			frameView.setVisibility(View.VISIBLE);
			frameView.setBackgroundResource(R.drawable.video_portrait_frame);
		} else {
			// The landscape surface is 34 px narrower than the parent, with height kept to the
			// video's ratio. Example: parent 514 and a 480x360 video give 480x360. If the parent
			// width is not positive, both stay 0.
			int w = 0, h = 0;
			if (parentWidth > 0) {
				w = parentWidth - 34;
				h = (int) (w / videoRatio);
			}
			videoParams = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
			videoContainer.addView(surfaceView, videoParams);
			videoContainer.addView(frameView, videoParams);
			frameView.setVisibility(View.VISIBLE);

			// videoParams is replaced here, so the log below shows the placeholder's height, which
			// is the video height plus 38, for example 398.
			videoParams = new FrameLayout.LayoutParams(parentWidth, videoParams.height + 38, Gravity.CENTER);
			videoContainer.addView(placeholderView, videoParams);
			placeholderView.setVisibility(View.VISIBLE);
		}
		placeholderView.setScaleType(ImageView.ScaleType.FIT_XY);
		placeholderView.setImageResource(R.drawable.video_land_placeholder);
		// Registered last, so surfaceCreated, which starts the player, fires only after all views
		// are in place.
		surfaceHolder.addCallback(this);
		Log.d("HomeGuard", "h:" + videoParams.height + " aspect : " + videoRatio);
	}

	/**
	 * Flips between paused and playing on a tap. Pausing saves the position, the pause flag and
	 * keepPaused. Resuming clears both pause flags. Both branches write to preferences with one
	 * commit.
	 */
	final void togglePause() {
        Log.d("HomeGuard", "pauseVideoPlayback");
		if (player != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (player.isPlaying()) {
				currentPosition = player.getCurrentPosition();
				editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", currentPosition);
				editor.putBoolean("com.velroria.homeguard.DEFAULT.VIDEO_PAUSE", true);
				keepPaused = true;
				pausePlayback();
			} else {
				editor.putBoolean("com.velroria.homeguard.DEFAULT.VIDEO_PAUSE", false);
				keepPaused = false;
				previewPaused = false;
				resumePlayback();
			}
			editor.commit();
		}		
	}

    /**
     * Use the default video. Using default video because the videopath is broken or invalid.
     */
	private void useDefaultVideo() {
		usingDefaultVideo = true;
		// If the stored path already names one of the bundled videos, it is kept along with that
		// video's size. Any other path is replaced by the portrait default at 360x600.
		if (VIDEO_DEFAULT_PATH.equalsIgnoreCase(videoPath)) {
			videoWidth = 360;
			videoHeight = 600;
		} else if(VIDEO_DEFAULT_LAND_PATH.equalsIgnoreCase(videoPath)) {
			videoWidth = 480;
			videoHeight = 360;
		} else {
			videoPath = VIDEO_DEFAULT_PATH;
			videoWidth = 360;
			videoHeight = 600;
		}
	}
	
	/**
	 * Refreshes path, size, orientation and the stored preview-pause flag from preferences. It
	 * always returns true.
	 */
	private boolean readVideoInfo() {
		String path = prefs.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", "");
		videoWidth = prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", 0);
		videoHeight = prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", 0);
		
		if (!previewPaused) {
			previewPaused = prefs.getBoolean("com.velroria.homeguard.DEFAULT.VIDEO_PAUSE", false);
		}
		
        // The stored path is Base64 text. The decoded value is only used once the length check
        // below finds a stored path.
        videoPath = new String(Base64.decode(path.getBytes(), Base64.NO_WRAP));
		
		if (path.length() < 1) {
			useDefaultVideo();
		} else {
			usingDefaultVideo = false;
			DeviceUtils.Logger.debug("---------- path : " + videoPath);
			File file = new File(videoPath);
			if (!file.exists() || !file.canRead()) {
				useDefaultVideo();
			}
		}
		
		// Only a video strictly taller than wide counts as portrait (1), so a square video is laid
		// out as landscape.
		if (videoHeight > videoWidth) {
			videoOrientation = 1;
		} else {
			videoOrientation = 0; 
		}
		Log.d("HomeGuard", "readVideoInfo - path:" + videoPath + " uri:" + videoUri + " w:" + videoWidth + " h:" + videoHeight);
		return true;
	}

    /**
     * Prepare and start the player 
     */
	final void startPlayer() {
		// Clears both readiness flags so only this prepare's callbacks can start playback.
		cleanUp();
		if (player == null) {
			player = new MediaPlayer();
		}
		player.reset();
		try {
			if (usingDefaultVideo) {
				AssetFileDescriptor assetFile = getContext().getAssets().openFd(videoPath);
				player.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getLength());
				// The player keeps its own copy of the descriptor.
				assetFile.close();
			} else {
				player.setDataSource(videoPath);
			}
				
			player.setDisplay(surfaceHolder);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
			player.setVolume(0.f, 0.f);
			player.setLooping(true);
			player.prepare();
		} catch (IllegalStateException e) {
			releasePlayer();
			postDelayed(restartTask, 1000L);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Safe to call repeatedly: it does nothing once player is null.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void cleanUp() {
		Log.d("HomeGuard", "doCleanUp...");
		isPrepared = false;
		sizeReady = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("HomeGuard", "surfaceChanged called - holder:"+holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("HomeGuard", "surfaceCreated called - holder:"+holder);
		startPlayer();
	}

	/**
	 * The surface goes away when views are removed or the widget is hidden, so the player is
	 * released and recreated on the next surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("HomeGuard", "surfaceDestroyed called");
		releasePlayer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
		Log.v("HomeGuard", "onVideoSizeChanged called.."+" video w:"+w+"  h:"+h);
		// Either this callback or onPrepared may arrive first. Each sets its own flag and starts
		// playback only if the other has already arrived.
		sizeReady = true;
		if (isPrepared && sizeReady)
			startPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("HomeGuard", "onPrepared called");
		isPrepared = true;
		if (isPrepared && sizeReady)
			startPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("HomeGuard", "onCompletion called");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("HomeGuard", "onBufferingUpdate percent:" + percent);
	}

	/**
	 * Only the unknown error code triggers a full recreate. Returning false tells MediaPlayer the
	 * error was not handled, so it goes on to call the completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("HomeGuard", "arg0:"+mp+" arg1:"+what+" arg2:"+extra);
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			releasePlayer();
			startPlayer();
		}
		return false;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d("HomeGuard", "HgVideoWidget - onSeekComplete" 
			+ "mIsPause : " + paused + " mIsPreviewPause : " + previewPaused);
		// Nothing happens after a seek unless the widget is resumed and in preview-pause.
		if (player != null && !paused) {
			// After a seek while preview-paused, playback starts and seekPauseTask runs 300 ms
			// later.
			if (previewPaused) {
				player.start();
				postDelayed(seekPauseTask, 300L);
			}
		}
	}

    
    /**
     * Sets keepPaused as well, so this pause survives a later lifecycle pause and resume.
     */
    @Override
    public void onPreviewPause() {
        keepPaused = true;
		previewPaused = true;
		pausePlayback();
    }	

    @Override
    public void onPreviewResume() {
		previewPaused = false;
		resumePlayback();
    }
}
