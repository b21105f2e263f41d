/*
 * Activity that lets the user pick a video, previews it muted and looping, and keeps its path for
 * the save button. onCreate sets up the surface and buttons and opens the system picker.
 * onActivityResult finds the file path and calls prepareVideo, which also runs whenever the
 * surface is created, each time resetting state first. startPlayback runs only when the prepared
 * and videoSizeKnown flags are both true, checked from onPrepared and onVideoSizeChanged. The save
 * listener reads filePath, the sizes, duration and prefs directly.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.DeviceUtils;

//OnBufferingUpdateListener, MediaPlayer 로 부터 OnCompletionListener, OnPreparedListener, SurfaceHolder.Callback 메소드들을 구현
public class HgVideoPreview extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
													MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback 
{	
	private MediaPlayer player;
	private LinearLayout container;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * Set from the picker result and read by every prepareVideo call.
	 */
	private Uri videoUri;
	
	/**
	 * Cleared by resetState and set by the two player callbacks; playback starts only once both
	 * are true.
	 */
	private boolean prepared = false;
	private boolean videoSizeKnown = false;
	
	SharedPreferences prefs;

	/**
	 * The save listener reads videoWidth, videoHeight and duration; a null filePath means there is
	 * nothing to save.
	 */
	int videoWidth;
	int videoHeight;
	int duration;
	String filePath;	
	
	/**
	 * Activityコールバック
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result but RESULT_OK, such as backing out of the picker, closes this screen as
		// cancelled. A RESULT_OK with another request code or with null data does nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) {
				case 0:
					if (data != null)
					{
						videoUri = data.getData();
						
						DeviceUtils.Logger.debug("HgVideoPreview - onActivityResult data : "+videoUri);					
						
						Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
						
						// The file path from the DATA column is kept for saving; the player itself
						// plays from the URI. With no row or no such column the path stays null.
						int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						if (cursor.moveToNext() && dataColumn >= 0) {
							filePath = cursor.getString(dataColumn);
						}
						cursor.close();
						
						prepareVideo();
						break;
		
					}
			}
			
		} else { 
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	

	
	
	/**
	 * 動画のリストから動画を選択する。
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
        setContentView(R.layout.activity_video_preview);
		
        container = findViewById(R.id.preview_video_viewlayout);
        prefs     = getSharedPreferences("com.velroria.homeguard.DEFAULT", MODE_PRIVATE);
        
		surfaceView = findViewById(R.id.preview_video_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//submit button
		Button btnSubmit = findViewById(R.id.preview_video_btnsubmit);
		btnSubmit.setOnClickListener(new PreviewSaveClickListener(this));	//完了ボタンを押下された場合のアクションを設定。
		
		//cancel button
		Button btnCancel = findViewById(R.id.preview_video_btncancel);
		btnCancel.setOnClickListener(new PreviewCancelClickListener(this));	//キャンセルボタンを押下された場合のアクションを設定。
		
		
		//-- 動画を選択する画面を開く。
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");		
		// Request code 0 is the one onActivityResult handles.
		startActivityForResult(intent, 0);
	}

	
	/**
	 * 選択された動画のプレイを準備する。
	 */
    private void prepareVideo()
    {
    	// State is reset first, so flags left from an earlier video cannot start playback before
    	// the new size arrives.
    	resetState();
    	
    	// The player is created on demand. releasePlayer sets it to null on pause, so the next
    	// prepare after a return builds a new one.
    	if (player == null)
    		player = new MediaPlayer();
    	
    	player.reset();
    	
    	try {
    		// URIで動画を指定する。
    		player.setDataSource(HgVideoPreview.this, videoUri);
			
    		// 動画が映像に出力される面を指定する。
			player.setDisplay(surfaceHolder);
			// Synchronous. Any exception from here on is logged, the player stays unprepared and
			// the path is dropped, so Save keeps nothing for a file that cannot play.
			player.prepare();
			
			// リスナーと再生の設定（無音、ループ）。
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setVolume(0.0f, 0.0f);
			player.setLooping(true);
			player.setOnErrorListener(this);
			
		} catch (Exception e) {
			
			DeviceUtils.Logger.debug("HgVideoPreview - playVideo : " + e.getMessage() + "\n" + e.getCause());
			filePath = null;
		}
    }
    

    
 
    
    /**
	 * プレイヤーを解除する。
	 */
	private void releasePlayer()
	{
        if (player != null) {
            player.release();
            player = null;
        }
    }
    
	/**
	 * プレイ準備してから記録した変数を初期化する。
	 */
    private void resetState()
    {
    	videoWidth = 0;
    	videoHeight = 0;
    	videoSizeKnown = false;
    	prepared = false;
    }
    
    /**
     *  動画を再生する。
     */    
    private void startPlayback()
    {   
    	DeviceUtils.Logger.info("HgVideoPreview - startVideoPlayback");
        
    
        layoutParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
		
        // Width over height; both are non-zero here, because onVideoSizeChanged returns early on
        // zero. Example: 1280x720 gives about 1.78.
        float videoProportion = (float) videoWidth / (float) videoHeight;
        
		int viewWidth = container.getWidth();
		int viewHeight = container.getHeight();
		
		// Landscape takes 94% of the container width and derives the height, while portrait or
		// square takes 90% of the height and derives the width. Example: a 1000-wide container and
		// a 1280x720 video give width 940 and height 528.
		if(videoWidth > videoHeight){ //가로영상
			layoutParams.width = (int) (viewWidth - viewWidth*0.06);
			layoutParams.height = (int) (layoutParams.width/videoProportion);
		}else{
			layoutParams.height = (int) (viewHeight - viewHeight*0.1);
			layoutParams.width = (int) (layoutParams.height*videoProportion);//세로영상
		}

		DeviceUtils.Logger.debug("HgVideoPreview - h:" + layoutParams.height+" aspect : "+videoProportion);
		
		surfaceView.setLayoutParams(layoutParams);
		
		// サイズを全面に指示する。(surfaceView に)
		surfaceHolder.setFixedSize(layoutParams.width, layoutParams.height);
		player.start();
    }
    
    /**
     * The player is released on every pause and rebuilt by prepareVideo when the surface is
     * created again. resetState zeroes the sizes until the new player reports them.
     */
    @Override
	protected void onPause() {
	
		super.onPause();
		
		releasePlayer();
		resetState();
	}

	@Override
	protected void onDestroy()
	{
	
		super.onDestroy();
		
		this.releasePlayer();
		this.resetState();
	}
	
	/**
	 * 
	 * Interface SurfaceHolder
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		
		DeviceUtils.Logger.info("HgVideoPreview - surfaceChanged called");
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) 
	{
		DeviceUtils.Logger.info("HgVideoPreview - surfaceCreated called");
		
		//--
		prepareVideo();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) 
	{
		
		DeviceUtils.Logger.info("HgVideoPreview - surfaceDestroyed called");
	}

	/**
	 * 動画のサイズが変更された場合。
	 * 
	 * @param mp
	 * @param videoWidth
	 * @param videoHeight
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int videoWidth,
			int videoHeight) 
	{
		
		DeviceUtils.Logger.info("HgVideoPreview - onVideoSizeChanged video width(" + videoWidth + ") or"
				+ " height(" + videoHeight + ")");
		
		// A zero size means no video or a size not known yet; playback waits for a real one.
		if (videoWidth == 0 || videoHeight == 0)
			return;
		videoSizeKnown = true;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		
		// Playback starts from whichever of the two callbacks sets its flag second.
		if (prepared && videoSizeKnown) 
			startPlayback();
	}
	
	/**
	 * ・プレイ準備が完了する時にコールバック関数を呼び出す。
	 */
	public void onPrepared(MediaPlayer player) 
	{
		
		DeviceUtils.Logger.info("HgVideoPreview - onPrepared called");
		
		prepared = true;
		
		// Whole seconds, truncated: 12,700 ms gives 12.
		duration = player.getDuration()/1000;
		
		if (prepared && videoSizeKnown) 
			startPlayback();
	}
	
	/**
	 * ・プレイが完了する時にコールバック関数を呼び出す。
	 */
	public void onCompletion(MediaPlayer mp) 
	{
		DeviceUtils.Logger.info("HgVideoPreview - onCompletion called");
	}
	
	/**
	 * バッファリングの状態を更新される時にコールバック関数を呼び出す。
	 * ・バッファあるまでのパーセンテージ
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) 
	{
		DeviceUtils.Logger.info("HgVideoPreview - onBufferingUpdate percent:" + percent);
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		DeviceUtils.Logger.error("HgVideoPreview - mp:"+mp+" what:"+what+" extra:"+extra);
		
		// Returning false lets the player go on to call onCompletion after the error.
		return false;
	};
}
