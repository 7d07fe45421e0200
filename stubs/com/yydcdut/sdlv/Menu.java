// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv 0.6.x), written from its callers.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons every row shows. The two flags tune sliding and dragging, which this list, whose
 * rows always show their buttons, doesn't do.
 */
public class Menu {

    final List<MenuItem> items = new ArrayList<>();

    public Menu(boolean wannaOver, boolean wannaTransparentWhileDragging) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
