/*
 * Reads '|'-separated image paths from preferences and plays them on a SurfaceView that the widget
 * creates on first data load. advanceImage decodes the next readable file into the slot after the
 * current one, and drawFrame draws the current slot. In phase 2 that is a fade against the
 * previous slot, in phase 3 a slide, and in phase 1 it calls advanceImage instead. drawTask and
 * previewFrameTask are posted on the widget's Handler. Host pause, preview pause and release
 * remove drawTask; onResume2 and onPreviewResume post it again once data has been loaded.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.velroria.homeguard.libs.DeviceUtils;
import com.velroria.homeguard.libs.widget.anim.FadeDrawer;
import com.velroria.homeguard.libs.widget.anim.ImageState;
import com.velroria.homeguard.libs.widget.anim.SlideDrawer;

/**
 * Shows a slideshow of up to 9 images, alternating between two image slots
 * drawn on a SurfaceView.
 */
public class HgImageWidget extends HgAbstractWidget implements SurfaceHolder.Callback {

	private Context context;
	private BitmapFactory.Options decodeOptions;
	/**
	 * Index into imagePaths of the next image to decode; advanceImage wraps it to 0 when it
	 * reaches imageCount.
	 */
	private int imageIndex;
	/**
	 * Number of successful decodes minus one. slotIndex % 2 is the slot being shown, and the other
	 * slot holds the previous image.
	 */
	private int slotIndex;
	private int imageCount;
	/**
	 * Unreadable images skipped in a row. Once every image has been skipped the skipping stops.
	 */
	private int skipped;
	
	private Paint paint;
	private String[] imagePaths = new String[9];
	
	private ImageState[] imageSlots = new ImageState[2];
	
	Handler handler = new Handler();
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private FadeDrawer fadeTransition;
	private SlideDrawer slideTransition;

	private boolean ready = false;
	private boolean pausedByHost = false;
	boolean previewing = false;
	View spacerView;
	
	Runnable bindClickTask = new ClickListenerBinder(this);
	Runnable skipTask = new ImageStarter(this);
	OnClickListener clickListener = new ImageToggleClickListener(this);

	Runnable drawTask = new ImageFrameTicker(this);
	Runnable previewFrameTask = new ImageUpdater(this);

	public HgImageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		fadeTransition = new FadeDrawer();
		slideTransition = new SlideDrawer();
		
		decodeOptions = new BitmapFactory.Options();
		// -1 means nothing has been decoded yet, and drawFrame draws nothing until a decode
		// succeeds.
		slotIndex = -1;
		paint = new Paint();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		Log.d("HomeGuard", "ImageWidget - onFinishInflate mode:" + mode);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		Log.d("HomeGuard", "ImageWidget - onLayout changed:" +changed+" l:" + l + " t:" + t + " r:" + r + " b:" + b);
	}

	public void onDataChanged() {
		ensureSurface();
		
		// The holder is taken after ensureSurface, so a surface removed by release has already
		// been replaced.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		Log.d("HomeGuard", "ImageWidget onDataChanged - mCurrIndex:" + imageIndex);
		
		ready = true;
		
		parsePaths(prefs.getString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", ""));
		
		advanceImage();
		// Slot 0 is created only by a successful decode; until then there is nothing to show.
		if (imageSlots[0] != null)
			imageSlots[0].alpha = 230;
		
		// When neither paused nor previewing, drawTask is posted. Otherwise previewFrameTask is
		// posted twice, once now and once 500 ms later.
		if(!pausedByHost && !previewing) {
			handler.post(drawTask);
		} else {
			handler.post(previewFrameTask);
			handler.postDelayed(previewFrameTask, 500);
		}
		
		// The tap listener is bound one second after the data is loaded.
		postDelayed(bindClickTask, 1000);
	}
	
	private void ensureSurface() {
		if(surfaceView == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			surfaceView = new SurfaceView(context);
			addView(surfaceView, params);
			
			spacerView = new View(context);
			
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getScreenHeight()/3);
			params.gravity = Gravity.CENTER;
			addView(spacerView, params); 
		}
	}

	private void parsePaths(String allPaths) {
		// Splits on a literal '|'. Example: "a|b|c" gives imageCount 3. Paths beyond the ninth are
		// dropped, and unused entries become empty strings.
		String[] parts = allPaths.split("[|]");
		
		imageCount = parts.length;
		
		if (imageCount > 9) {
			imageCount = 9;
		}
		
		// Math.random() is below 1, so the start index is 0 to imageCount - 1. Example: with 3
		// paths, a random value of 0.7 gives index 2.
		imageIndex = (int) (Math.random() * imageCount);
		slotIndex = -1;
		skipped = 0;
		
		for (int i = 0; i < imageCount; i++) {
			imagePaths[i] = parts[i];
		}
		
		for (int i = imageCount; i < 9; i++) {
			imagePaths[i] = "";
		}
	}
	
	/**
	 * Stops drawing and removes the surface and its spacer. onDataChanged creates new ones.
	 */
	public void release() {
		ready = false;
		handler.removeCallbacks(drawTask);
		if(surfaceView != null) {
			removeView(surfaceView);
			removeView(spacerView);
			surfaceView = null;
		}
	}
	
	@Override
	public void onPause2() {
		Log.d("HomeGuard", "ImageWidget - onPause");
		handler.removeCallbacks(drawTask);
		pausedByHost = true;
	}
	
	@Override
	public void onResume2() {
		Log.d("HomeGuard", "ImageWidget - onResume : enable:" + ready + " pause:" + previewing);
		pausedByHost = false;
		// drawTask is removed before it is posted, so resuming never leaves two copies queued.
		if(ready && !previewing) {
			handler.removeCallbacks(drawTask);
			handler.post(drawTask);
		} 
		
		if(previewing) {
			// In preview, only one preview frame is scheduled, 100 ms later.
			handler.postDelayed(previewFrameTask, 100);
		}
		
	}
	
	@Override 
	public void onPreviewPause() {
		super.onPreviewPause();
		Log.d("HomeGuard", "ImageWidget - previewPause");
		previewing = true;
		handler.removeCallbacks(drawTask);
	}
	
	@Override
	public void onPreviewResume() {
		super.onPreviewResume();
		Log.d("HomeGuard", "ImageWidget - previewResume");
		previewing = false;
		if(ready) {
			handler.removeCallbacks(drawTask);
			handler.post(drawTask);
		}
		
	}

	/**
	 * Decodes the next image into the other slot; unreadable images are skipped.
	 */
	final void advanceImage() {
		DeviceUtils.Logger.debug("ImageWidget - doChange....");
		// After the last image the index wraps, and the slideshow starts again from the first
		// path.
		if (imageIndex >= imageCount)
			imageIndex = 0;
		
		int outWidth;
		int outHeight;
		try {
			// The first pass reads only the dimensions, at sample size 1, so that the real decode
			// can pick a sample size from them.
			decodeOptions.inJustDecodeBounds = true;
			decodeOptions.inSampleSize = 1;
					
			BitmapFactory.decodeFile(imagePaths[imageIndex], decodeOptions);
					
			// A failed bounds decode leaves outWidth or outHeight at -1, and the image is skipped.
			// Example: with 3 unreadable paths, skipped goes to 1 and then 2, posting skipTask
			// each time. The third failure makes skipped 3, which is not below 3, so nothing is
			// posted.
			if (decodeOptions.mCancel || decodeOptions.outWidth == -1
			 || decodeOptions.outHeight == -1) {
				
				if (++skipped < imageCount)
					post(skipTask);
				imageIndex++;
				return;
			}
			
			outWidth = decodeOptions.outWidth;
			outHeight = decodeOptions.outHeight;
		} catch (Exception ex) {
			if (++skipped < imageCount)
				post(skipTask);
			imageIndex++;
			return;
		}
			
		DeviceUtils.Logger.debug("ImageWidget - ori w:" + outWidth + " h:" + outHeight);
		
		decodeOptions.inJustDecodeBounds = false;
		// DeviceUtils.calcScale picks the sample size from this view and the source dimensions.
		decodeOptions.inSampleSize = DeviceUtils.calcScale(this, outWidth, outHeight);
		
		DeviceUtils.Logger.debug("ImageWidget - src : " + imagePaths[imageIndex] + " index : " + imageIndex + " samplesize:" + decodeOptions.inSampleSize);
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imagePaths[imageIndex], decodeOptions);
			// If decodeFile returns null, getWidth throws; the catch block then treats it like any
			// other failure and skips the image.
			DeviceUtils.Logger.debug("ImageWidget - src : " + imagePaths[imageIndex] + " b w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
		} catch (Exception ex) {
			if (++skipped < imageCount)
				post(skipTask);
			imageIndex++;
			return;
		}
		
		// A success advances slotIndex and resets skipped. Example: slotIndex goes from -1 to 0
		// and fills slot 0; the next success fills slot 1, then slot 0 again.
		slotIndex++;
		skipped = 0;
		int slot = slotIndex % 2;
		
		// A slot is created on first use with the widget's width and height at that moment, and is
		// reused afterwards.
		if(imageSlots[slot] == null) {
			imageSlots[slot] = new ImageState(getWidth(), getHeight());
		}
		
		// The slot being refilled holds the image from two changes ago; its bitmap is recycled
		// before the new one is set.
		if(imageSlots[slot].bitmap != null) {
			imageSlots[slot].bitmap.recycle();
			imageSlots[slot].bitmap = null;
		}
		
		imageSlots[slot].setBitmap(bitmap);
		
		/** Init State = FADE_IN */
		imageSlots[slot].phase = 2;
		
		/** next index */
		imageIndex++;
	}

	final void drawFrame() {
		// previous is the other slot. Example: slotIndex 3 gives current 1 and previous 0.
		int current = slotIndex % 2;
		int previous = (slotIndex + 1) % 2;
		
		Canvas canvas = null;
		try {
			if(surfaceHolder != null) {
				canvas = surfaceHolder.lockCanvas();
			} 

			if(canvas == null || slotIndex < 0 || imageSlots[current] == null) {
				return;
			}
			
			// Phase 2 draws the fade with both slots, phase 3 draws the slide with the current
			// slot only, and phase 1 decodes the next image without drawing. Any other value draws
			// nothing.
			switch(imageSlots[current].phase) {
			case 1 :
				advanceImage();
				break;
			case 2 :
				fadeTransition.draw(canvas, imageSlots[current], imageSlots[previous], getWidth(), getHeight(), paint);
				break;
			case 3 :
				slideTransition.draw(canvas, imageSlots[current], getWidth(), getHeight(), paint);
				break;
			}
		} finally {
			// Also runs after the early return, so a canvas that was locked is always posted back
			// to the holder.
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("HomeGuard", "ImageWidget - surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("HomeGuard", "ImageWidget - surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("HomeGuard", "ImageWidget - surfaceDestroyed");
	}
}
