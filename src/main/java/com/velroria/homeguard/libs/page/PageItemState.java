package com.velroria.homeguard.libs.page;

class PageItemState extends PageItemBase {
    int xOffset;

    int yOffset;

    int extra;

    PageItemState() {
        super();

        // Items start fully at alpha 100, whereas a bare PageItemBase leaves alpha at 0.
        alpha = 100;
    }
}
