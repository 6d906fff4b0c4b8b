/*
 * Places the visible children in rows that run left to right and wrap at the inner width.
 * onMeasure and onLayout run the same wrapping walk: measure records each child's size and reports
 * the widest row and the sum of row heights, and layout reuses those measured sizes, so it depends
 * on measure having run first. Children that are GONE take no space in either pass, and padding is
 * kept on all four sides.
 */
package com.quarevan.zhanetong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right in rows, starting a new row when the next child does not fit
 * in the remaining width. Each row is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width the limit is effectively infinite, so nothing wraps and all
		// children share one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// The x > 0 check puts a child wider than the limit on its own row instead of opening
			// an empty row first. For example, with maxWidth 100 and widths 60 and 50, the second
			// child gives 60 + 50 = 110 > 100, so it starts row two.
			if (x > 0 && x + childWidth > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += childWidth;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// This is the widest row so far, before padding is added.
			width = Math.max(width, x);
		}
		// The loop never closes the last row, so its height is added here. With no visible
		// children the size is just the padding.
		height += rowHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The limit comes from the actual bounds. If these differ from the measured width, rows
		// can wrap at other children than they did in onMeasure.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > 0 && x + childWidth > maxWidth) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			// Children are top-aligned in their row, so a shorter child leaves a gap below it.
			child.layout(left, y, left + childWidth, y + childHeight);
			x += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}
}
