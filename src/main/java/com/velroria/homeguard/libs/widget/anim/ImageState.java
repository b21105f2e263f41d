/*
 * Holds one image's pan, zoom and fade state, which the slide and fade drawers read and advance
 * each frame. setBitmap scales the image to cover the canvas, picks a pan step from how far the
 * scaled image overhangs the canvas, and randomly starts the pan at the left or right end.
 */
package com.velroria.homeguard.libs.widget.anim;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageState {

	public final int MOVE_COUNT = 200;
	public final int CHANGE_COUNT = 30;

	public Bitmap bitmap;
	public float moveX;
	public float offsetY;
	private int bitmapWidth;
	private int bitmapHeight;
	public int alpha;
	public float scale;
	public float moveStep;
	public float endPos;
	public float extraScale;

	public int moveCount;

	public final float ZOOM_DIFF = 0.0015f;

	public int canvasWidth;
	public int canvasHeight;

	public final float ALPHA_STEP = 8.0f;

	public int direction = 0; // start direction, 0:left 1:right
	public int phase;

	public ImageState(int canvasWidth, int canvasHeight) {
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;

		phase = 0;
	}

	// scale up/down
	private float computeInitialScale() {
		// Example: canvas 480x800, bitmap 400x800: the height scale 1.0 leaves width 400 ≤ 480, so
		// scale becomes 480/400 × 1.1 = 1.32, leaving 48 px to pan.
		float scale = (float) canvasHeight / (float) bitmapHeight;
		if (((float) bitmapWidth * scale) <= canvasWidth) { // if scaled width is less than canvas width, scale up by width
			scale = (float) canvasWidth / (float) bitmapWidth;
			scale = scale * 1.1f;
		}
		return scale;
	}

	private float computeMoveStep() {

		int diff = (int) (bitmapWidth * scale - canvasWidth);
		float retVal = 0.0f;
		// The 48 px overhang above gives a step of 0.2; a 120 px overhang would give 0.5.
		if (diff < 100) {
			retVal = 0.2f;
		} else if (diff < 300) {
			retVal = 0.5f;
		} else if (diff < 500) {
			retVal = 1.0f;
		} else if (diff < 800) {
			retVal = 2.0f;
		} else {
			retVal = 3.0f;
		}
		return retVal;

	}

	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		moveX = 0;
		offsetY = 0;
		alpha = 0;

		scale = computeInitialScale();
		extraScale = 0.0f;
		moveCount = 0;

		moveStep = computeMoveStep();

		// endpoint
		endPos = bitmapWidth * scale - canvasWidth;
		
		// Keeps the full overhang before endPos may be zeroed below; the slide drawer switches
		// zoom direction at its half.
		totalMove = endPos;

		// Math.random() is below 1, so this is 0 or 1; for 1 the pan starts at the far end and
		// steps back toward 0.
		direction = (int) (Math.random() * 2);

		if (direction == 1) {
			moveX = endPos;
			endPos = 0;
			moveStep = -moveStep;
		}

		Log.d("HomeGuard","mScale : " + scale + " src w:" + bitmapWidth + " h:" + bitmapHeight + " zoomDiff:" + ZOOM_DIFF);
		Log.d("HomeGuard","mMoveCount : " + MOVE_COUNT + " mChangeCount : " + CHANGE_COUNT + " moveDiff:" + moveStep);
		Log.d("HomeGuard","canvas w : " + canvasWidth + " h : " + canvasHeight + " EndPos :" + endPos);

	}
	
	public float totalMove = 0;
}
