/*
 * Turns a swipe reported by the card's inner layout into the card's animateOut call.
 */
package com.velroria.homeguard.defaulttheme;

class SettingCardInnerListener implements SettingCardInnerLayout.SwipeListener {
    final SettingCardLayout layout;

    SettingCardInnerListener(SettingCardLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSwipe() {
        this.layout.animateOut();
    }
}
