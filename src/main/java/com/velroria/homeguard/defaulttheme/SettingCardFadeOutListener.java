/*
 * At animation start it shows the card and makes the layout VISIBLE, so the card is on screen for
 * the whole animation. At the end it clears animating.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;
import android.view.animation.Animation;

class SettingCardFadeOutListener implements Animation.AnimationListener {
    final SettingCardLayout layout;

    SettingCardFadeOutListener(SettingCardLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.layout.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.layout.showCard();
        this.layout.setVisibility(View.VISIBLE);
    }
}
