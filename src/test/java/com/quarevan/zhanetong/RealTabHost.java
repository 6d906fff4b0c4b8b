package com.quarevan.zhanetong;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own shadows of TabHost and TabSpec keep tabs apart from the TabWidget (the tab
 * views land in the TabHost itself, clearAllTabs keeps them); these empty ones, named in
 * robolectric.properties, let the real TabHost run. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
