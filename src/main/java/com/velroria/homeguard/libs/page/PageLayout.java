/*
 * FrameLayout for one page. In layout mode 1 it draws its children scaled from a design size to
 * its actual size and consumes every touch; in any other mode it draws and dispatches touches as a
 * normal FrameLayout. In mode 1, video and image widgets are drawn unscaled, and container widgets
 * are stretched vertically only and are handed the scale factors themselves. Any other child is
 * scaled around a pivot chosen from its gravity. It also owns a background bitmap and recycles the
 * old one whenever a new one is set.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;

public class PageLayout extends FrameLayout {
	private Bitmap background;
	
	private int layoutMode;
	
	
	private int designWidth;
	
	private int designHeight;
	
	/**
	 * Set after the first mode-1 draw, so container widgets receive their layout mode and scale
	 * factors only once.
	 */
	private boolean scaled = false;
	
	public PageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// layout mode 1: children are scaled from the design size to the actual size
		if (layoutMode == 1) {
			// Example: a 1280x720 page with a 1920x1080 design size gives sx = sy = 0.6667.
			// setDesignSize must be called before a mode-1 draw, because both factors divide by
			// the design size.
			float sx = getWidth() / (float) designWidth;
			float sy = getHeight() / (float) designHeight;
			for(int i = 0, size = getChildCount(); i < size; i++) {
				View child = getChildAt(i);
				if(child instanceof HgVideoWidget) {
					drawChild(canvas, child, getDrawingTime());
				}else if(child instanceof HgImageWidget) {
					drawChild(canvas, child, getDrawingTime());
				} else if(child instanceof HgContainerWidget) {
					canvas.save();
					// Only the height is scaled here, pivoting on the top centre; the container is
					// given sx and sy to apply itself.
					canvas.scale(1f, sy, child.getLeft() + child.getWidth()/2, child.getTop());
					if(!scaled) {
						((HgContainerWidget)child).setLayoutMode(layoutMode);
						((HgContainerWidget)child).setScale(sx, sy);
					}
					drawChild(canvas, child, getDrawingTime());
					canvas.restore();
				} else {
					
					canvas.save();
					LayoutParams params = (LayoutParams) child.getLayoutParams();
					if(params == null) {
						canvas.scale(sx, sy, child.getLeft() + child.getWidth()/2, child.getTop() + child.getHeight()/2);
					} else {
						// Only an exact single-axis gravity moves the pivot. TOP or BOTTOM moves
						// it to that vertical edge, and LEFT or RIGHT to that horizontal edge. A
						// combined value such as TOP|LEFT matches none of them and keeps the
						// centre pivot.
						int gravity = params.gravity & (Gravity.VERTICAL_GRAVITY_MASK | Gravity.HORIZONTAL_GRAVITY_MASK);
						int pivotX = child.getLeft() + child.getWidth()/2;
						int pivotY = child.getTop() + child.getHeight()/2;
						
						if (gravity == Gravity.TOP) {
							pivotY = child.getTop();
						} else if (gravity == Gravity.BOTTOM) {
							pivotY = child.getBottom();
						}
						
						if(gravity == Gravity.LEFT) {
							pivotX = child.getLeft();
						} else if (gravity == Gravity.RIGHT) {
							pivotX = child.getRight();
						}
						
						canvas.scale(sx, sy, pivotX, pivotY);
					}
					drawChild(canvas, child, getDrawingTime());
					canvas.restore();
				}
			}
			scaled = true;
		} else {
			super.dispatchDraw(canvas);
		}
	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (layoutMode != 1) {
			return super.dispatchTouchEvent(event);
		}

		// In mode 1 the event is consumed here and never reaches the children.
		return true;
	}
	
	public void setBackgroundBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled, so callers must not keep using a bitmap after replacing
		// it.
		if (background != null && !background.isRecycled()) {
			background.recycle();
			
			background = null;
		}
		
		this.background = bitmap;
		
		setBackgroundDrawable(new BitmapDrawable(background));
	}
	
	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}
	
	public void setDesignSize(int w, int h) {
		designWidth = w;
		designHeight = h;
	}

}
