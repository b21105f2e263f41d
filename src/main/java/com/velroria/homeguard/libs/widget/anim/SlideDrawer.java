package com.velroria.homeguard.libs.widget.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class SlideDrawer {

	private int state;
	
	public SlideDrawer(){
		state=0;
	}
	
	
	public void draw(Canvas canvas,ImageState image, int width, int height, Paint paint)
	{
		switch(state){
		case 0:
			drawSlide(canvas,image,width,height,paint);
			break;
		}
	}
	
	/**
	 * Draw Slide Effect
	 * 
	 * @param canvas
	 * @param image
	 * @param width
	 * @param height
	 * @param paint
	 */
	private void drawSlide(Canvas canvas,ImageState image, int width, int height, Paint paint)
	{
		if( image== null  || image.bitmap == null )
			return;
		
		float scale = (image.scale + image.extraScale);		
		// The vertical shift is a third of the height added by extraScale. Example: scale 2, extra
		// 0.03 and height 800 give 24 / 3 = 8 px.
		float moveY = ( (scale * image.canvasHeight) - (image.scale * image.canvasHeight) )  /3;
		
		// stop at the end position; once fully faded in, step back to restart the slide
		if (image.direction==0) {
			// At the end nothing is drawn. Once the fade has set phase 3, it steps back two steps
			// and sets phase 1, so later calls draw again.
			if (image.moveX >= image.endPos) {
				Log.d("HomeGuard", "be.mMoveX:" + image.moveX + " endpos:" + image.endPos + " scale:" + scale);
				if(image.phase==3)
				{
					image.moveX-= image.moveStep * 2.0f;
					image.extraScale += (image.ZOOM_DIFF * 2);
					image.phase=1;
				}
				return;
			}
		} else if (image.moveX <= image.endPos) {
			if(image.phase==3)
			{
				image.moveX+= image.moveStep * 2.0f;
				image.extraScale -= (image.ZOOM_DIFF * 2);
				image.phase=1;
			}
			return;
		}

		// Saved only once drawing goes ahead, so the early returns above leave the canvas as it was.
		canvas.save();
		canvas.translate(-image.moveX, -moveY);
		canvas.scale(scale,scale);
		canvas.drawBitmap(image.bitmap, 0, 0, paint);

		canvas.restore();
		
		// The advance comes after drawing; moveStep is negative for direction 1.
		image.moveX+=image.moveStep;
		
		if(image.direction==0)
		{
			// In both directions it zooms in until the pan midpoint, then zooms out.
			if(image.moveX >=  (image.totalMove/2) ){
				image.extraScale -=image.ZOOM_DIFF ;
			}else
				image.extraScale +=image.ZOOM_DIFF ;
		}else
		{
			if(image.moveX <=  (image.totalMove/2)){
				image.extraScale -=image.ZOOM_DIFF ;
			}else{
				image.extraScale +=image.ZOOM_DIFF ;
			}
				
		}
	}
	
	
}
