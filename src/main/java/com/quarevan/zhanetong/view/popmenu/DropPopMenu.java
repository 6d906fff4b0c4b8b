package com.quarevan.zhanetong.view.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Popup showing a vertical list of MenuItems under an anchor view. Tapping an item dismisses
 * the popup and reports the item to the OnItemClickListener.
 */
public class DropPopMenu extends PopupWindow {

	private Context mContext;
	private LinearLayout mLayout;
	private OnItemClickListener mOnItemClickListener;

	public DropPopMenu(Context context) {
		super(context);
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setMenuList(List<MenuItem> menuList) {
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		mLayout.removeAllViews();
		for (int i = 0; i < menuList.size(); i++) {
			final int position = i;
			final MenuItem item = menuList.get(i);
			TextView textView = new TextView(mContext);
			textView.setText(item.getItemTitle());
			textView.setTextColor(Color.DKGRAY);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(padding, padding, padding * 2, padding);
			textView.setCompoundDrawablePadding(padding);
			textView.setCompoundDrawablesWithIntrinsicBounds(item.getItemResId(), 0, 0, 0);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position, item);
					}
				}
			});
			mLayout.addView(textView);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, MenuItem menuItem);
	}
}
