package com.quarevan.zhanetong.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and a "加载更多" footer.
 * Dragging down at the top of the list opens a header; releasing it once it is at least
 * mHeaderHeight tall calls onRefresh. Tapping the footer, or scrolling to the end of the list,
 * calls onLoadMore while load-more is enabled.
 */
public class XListView extends ListView {

	/** Finger distance is divided by this to get the header height. */
	private static final float OFFSET_RATIO = 2f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added here, before any caller header or adapter, so it always stays the first row.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.GRAY);
		mFooterText.setPadding(0, mHeaderHeight / 4, 0, mHeaderHeight / 4);
		mFooterText.setText("加载更多");
		mFooterText.setVisibility(View.GONE);
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		OnClickListener footerClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		mFooterView.setOnClickListener(footerClick);
		mFooterText.setOnClickListener(footerClick);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only after the user has scrolled past the top, so a short list does not load
				// more on every gesture.
				if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, here, so it comes after any footer the caller added.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("加载更多");
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListener != null) {
			mPullLoading = true;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderText.setText("正在刷新...");
		} else if (lp.height >= mHeaderHeight) {
			mHeaderText.setText("释放刷新");
		} else {
			mHeaderText.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() >= mHeaderHeight) {
				mPullRefreshing = true;
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// Stays open at mHeaderHeight while refreshing, closes otherwise.
			if (mPullRefreshing) {
				setHeaderHeight(mHeaderHeight);
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
