/*
 * Cross-fades from a previous image to the current one, one step per draw call: the previous image
 * is drawn at the inverse of the current alpha, then the current image over it, and the current
 * alpha is raised until it reaches 255 and its phase becomes 3.
 */
package com.velroria.homeguard.libs.widget.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FadeDrawer {

	private Paint paint = new Paint();
	private int state;
	
	public FadeDrawer(){
		state = 0;
	}
	public void draw(Canvas canvas,ImageState curImage,ImageState preImage, int width, int height, Paint imgPaint)
	{
		switch(state){
		case 0:
			drawFade(canvas,curImage,preImage,width,height,imgPaint);
			break;
		}
	}
	
	private static void drawFade(Canvas canvas,ImageState curImage,ImageState preImage, int width,int height,Paint paint)
	{	
		if( curImage== null  || curImage.bitmap == null )
			return;

		canvas.save();
		// Draw Previous Image
		if (preImage != null && preImage.bitmap != null) {
			if ((255 - curImage.alpha) < 0) {
			}
			paint.setAlpha(255 - curImage.alpha);
			canvas.translate(-preImage.moveX, 0);
			canvas.scale(
					(preImage.scale + preImage.extraScale),
					preImage.scale
							+ preImage.extraScale);
			canvas.drawBitmap(preImage.bitmap, 0, 0, paint);
		}
		canvas.restore();
		canvas.save();

		
		paint.setAlpha(curImage.alpha);
		canvas.translate(-curImage.moveX, 0);
		canvas.scale(curImage.scale,curImage.scale);
		canvas.drawBitmap(curImage.bitmap, 0, 0, paint);
		
		canvas.restore();
		
		// increase current image alpha
		curImage.alpha+=curImage.ALPHA_STEP;
		// With a step of 8, alpha goes 8, 16, ... 248, then 256 is capped to 255 on the 32nd
		// frame.
		if(curImage.alpha>255)
		{
			curImage.alpha = 255;
		}
		
		if(curImage.alpha==255)
			curImage.phase=3;
		
		// Clears the caller's paint, so settings it had before the call are lost after each frame.
		paint.reset();
	}

}
