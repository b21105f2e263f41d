/*
 * Touch listener that copies each event it receives, dispatches the copy to the given child view
 * and recycles it.
 */
package com.velroria.homeguard;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
    
    private final View childView;
    final TouchOverlayTask outerTask; 
    
    TouchForwarder(TouchOverlayTask outerTask, View childView) {
        this.outerTask = outerTask;
        this.childView = childView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        childView.dispatchTouchEvent(copy);
        copy.recycle();

        // Returning false leaves the event unconsumed for the view that received it.
        return false;
    }
}
