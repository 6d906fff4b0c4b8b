/*
 * Draws the 27 labels in equal horizontal bands over the view's height and maps each touch's y to
 * a band index. mChoose carries the pressed band from onTouchEvent to onDraw, which highlights it.
 * The character passed to getPositionForSection is the letter's char, so the adapter has to accept
 * character codes ('A' is 65), not section indices.
 */
package com.quarevan.zhanetong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical "#" and A to Z index. Touching a letter scrolls the list set with setListView to the
 * position its adapter's SectionIndexer gives for that letter's character code, and shows the
 * letter in the TextView set with setTextView until the finger is lifted.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no band is pressed. It also makes the first band touched in a gesture always count
	 * as a change.
	 */
	private int mChoose = -1;
	private ListView mListView;
	private TextView mTextView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a height of 540 gives 20 px per band.
		float itemHeight = getHeight() / (float) LETTERS.length;
		// The text size is 12sp, capped at 80% of a band so letters do not overlap on a short bar.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// This baseline is the band top plus half of the band height and text size. For a 20
			// px band and 16 px text it is i*20 + 18.
			float y = itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The cast truncates toward zero, so a y slightly above the top still selects "#". For
		// example, y = -5 on a 540 px bar gives -0.25, which becomes 0. A y below the bottom gives
		// 27 or more, which the range check rejects.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Moves within one band do not scroll again. Out-of-range indices leave the previous
			// choice in place.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				scrollToLetter(LETTERS[index]);
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Always returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private void scrollToLetter(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		// addHeaderView wraps the adapter, so it is unwrapped to reach its SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
			// A result of -1 leaves the list where it is.
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
	}
}
