package com.quarevan.zhanetong.view.popmenu;

import android.widget.PopupWindow;

/**
 * Drop-down menu of MenuItems. The home page only declares one and never shows it.
 */
public class DropPopMenu extends PopupWindow {
}
