/*
 * Plain holder for a page item's view, slot and widget type.
 */
package com.velroria.homeguard.libs.page;

import android.view.View;

class PageItemBase {
    View view = null;
    int slot;

    int widgetType;
}
