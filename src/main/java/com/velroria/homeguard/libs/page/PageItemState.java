package com.velroria.homeguard.libs.page;

class PageItemState extends PageItemBase {
    int width;

    int height;

    int gravity;

    PageItemState() {
        super();

        // Items start at widgetType 100, whereas a bare PageItemBase leaves widgetType at 0.
        widgetType = 100;
    }
}
