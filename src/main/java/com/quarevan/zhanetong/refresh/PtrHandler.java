package com.quarevan.zhanetong.refresh;

import android.view.View;

public interface PtrHandler {

	/**
	 * Called while dragging starts, to ask whether the content may be pulled down now.
	 */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/**
	 * Called when the header was released past its height. Call frame.refreshComplete() when done.
	 */
	void onRefreshBegin(PtrFrameLayout frame);
}
