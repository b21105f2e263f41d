/*
 * Moves an x/y position over time for scrolling. A start call records the start point, target,
 * duration and start time; callers then poll computeScrollOffset once per frame and read the
 * updated position. In mode 0 the offset follows either the supplied interpolator or a built-in
 * viscous curve. In mode 1 it follows velocity minus constant deceleration, scaled per axis and
 * clamped to the min/max bounds. A finished flag shared by both paths stops updates once the
 * target is reached or the duration runs out.
 */
package com.velroria.tiffany.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

class FlingScroller {
    private int startX;
    private int startY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float deltaX;
    private float deltaY;
    private float viscousNormalizer;
    private float viscousCoefficient;
    private float durationInverse;
    private int finalX;
    private int finalY;
    private int mode;
    private float velocity;
    private float scaleX = 0.0F;
    private float scaleY = 1.0F;
    private float coeffX;
    private float coeffY;
    private boolean finished = true;
    private Interpolator interpolator;
    private final float deceleration;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private static boolean sInitialized = false;

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, 1.0F);
    }

    public FlingScroller(Context context, Interpolator interpolator, float decelerationFactor) {
        this.interpolator = interpolator;
        // Density times 160 gives the screen's pixels per inch, so the deceleration grows with
        // screen density.
        float pixelsPerInch = 160.0F * (context.getResources().getDisplayMetrics().density);
        float factor;
        // A factor at or below zero falls back to 1, which keeps the deceleration positive.
        if (decelerationFactor > 0.0F)
            factor = decelerationFactor;
        else
            factor = 1.0F;
        this.deceleration = 385.826F * pixelsPerInch * ViewConfiguration.getScrollFriction() * factor;
    }

    public final int getCurrX() {
        return this.currX;
    }

    /**
     * Returns true on every call while animating, including the call that snaps to the final
     * position. Only calls made after the finished flag is set return false. With a duration of 0,
     * the first call snaps straight to the target.
     */
    public boolean computeScrollOffset() {
        boolean result;
        if (this.finished) {
            result = false;
        } else {
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
            if (timePassed < this.duration) {
                switch (this.mode) {
                    case 0: {
                        // For example, startScroll(0, 0, 100, 0) polled at 125 ms gives a fraction
                        // of 0.5; viscousFluid turns that into about 0.969, so currX = round(96.9)
                        // = 97.
                        float elapsedFraction = timePassed * this.durationInverse;
                        float intermediateValue;
                        if (this.interpolator == null)
                            intermediateValue = viscousFluid(elapsedFraction);
                        else
                            intermediateValue = this.interpolator.getInterpolation(elapsedFraction);
                        this.currX = (this.startX + Math.round(intermediateValue * this.deltaX));
                        this.currY = (this.startY + Math.round(intermediateValue * this.deltaY));
                        // Rounding can reach the target before the duration ends; finishing here
                        // stops further updates early.
                        if ((this.currX == this.finalX) && (this.currY == this.finalY))
                            this.finished = true;
                        break;
                    }
                    case 1: {
                        float elapsedSeconds = timePassed / 1000.0F;
                        // Distance is velocity times t minus deceleration times coeff times t
                        // squared over 2, with t in seconds. The result is scaled per axis and
                        // then clamped to the bounds.
                        float distanceX = this.velocity * elapsedSeconds
                                - this.deceleration * this.coeffX * elapsedSeconds * elapsedSeconds / 2.0F;
                        this.currX = (this.startX + Math.round(distanceX * this.scaleX));
                        this.currX = Math.min(this.currX, this.maxX);
                        this.currX = Math.max(this.currX, this.minX);
                        float distanceY = this.velocity * elapsedSeconds
                                - elapsedSeconds * (this.deceleration * this.coeffY * elapsedSeconds) / 2.0F;
                        this.currY = (this.startY + Math.round(distanceY * this.scaleY));
                        this.currY = Math.min(this.currY, this.maxY);
                        this.currY = Math.max(this.currY, this.minY);
                        if ((this.currX == this.finalX) && (this.currY == this.finalY))
                            this.finished = true;
                        break;
                    }
                    default:
                        break;
                }
            } else {
                this.currX = this.finalX;
                this.currY = this.finalY;
                this.finished = true;
            }
            result = true;
        }
        return result;
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        startScrollWithDuration(startX, startY, dx, dy, 250);
    }

    public void startScrollWithDuration(int startX, int startY, int dx, int dy,  int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = (startX + dx);
        this.finalY = (startY + dy);
        this.deltaX = dx;
        this.deltaY = dy;
        this.durationInverse = (1.0F / this.duration);
        this.viscousCoefficient = 8.0F;
        this.viscousNormalizer = 1.0F;
        // The normalizer is reset to 1 first so that viscousFluid(1) returns the raw curve value.
        // Its inverse then makes the curve end at exactly 1, so the last frame lands on start plus
        // delta.
        this.viscousNormalizer = (1.0F / viscousFluid(1.0F));
    }

    /**
     * Below scaledX 1 the value starts slowly and speeds up; above it, the value eases toward its
     * limit. The two branches meet at scaledX 1, so the curve has no jump.
     */
    private float viscousFluid(float x) {
        float scaledX = x * this.viscousCoefficient;
        float result;
        if (scaledX < 1.0F)
            result = scaledX - (1.0F - (float) Math.exp(-scaledX));
        else {
            float expResult = (float) Math.exp(1.0F - scaledX);
            result = 0.36787945F + (1.0F - expResult) * (1.0F - 0.36787945F);
        }

        return this.viscousNormalizer * result;
    }
}
