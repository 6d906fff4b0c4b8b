package com.quarevan.zhanetong.photoview;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface OnRotateListener {
	/**
	 * Interface definition for a callback to be invoked when the drawable has been rotated
	 */
	void onRotate(float degrees, float focusX, float focusY);
}
