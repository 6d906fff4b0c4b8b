package com.quarevan.zhanetong.view.popmenu;

/**
 * One entry of a DropPopMenu: an icon resource, an id and a title.
 */
public class MenuItem {

	private int itemResId;
	private int itemId;
	private String itemTitle;

	public MenuItem(int itemResId, int itemId, String itemTitle) {
		this.itemResId = itemResId;
		this.itemId = itemId;
		this.itemTitle = itemTitle;
	}
}
