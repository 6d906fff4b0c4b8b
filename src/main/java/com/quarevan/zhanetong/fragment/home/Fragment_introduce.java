/*
 * Shows a shop's introduction text as the second page of a CustomPager. onCreateView inflates the
 * layout, registers it at pager position 1 and reads "introduce" from the arguments; initView then
 * puts that text into the TextView.
 */
package com.quarevan.zhanetong.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.view.CustomPager;

public class Fragment_introduce extends Fragment {
	private View view ;
	private CustomPager vp;
	private TextView txt_introduce;  //介绍
	private String introduce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	public void setPager(CustomPager vp) {
		this.vp = vp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_introduce, null);
		// Without setPager, the container is cast to CustomPager, so the fragment must be placed
		// directly inside one.
		if (vp == null) vp = (CustomPager) container; // 系统重建的页面没有经过setPager
		vp.setObjectForPosition(view, 1);
		introduce=this.getArguments().getString("introduce");
		initView();
		
		return view;
	
	}


	private void initView() {
		txt_introduce=(TextView)view.findViewById(R.id.txt_introduce);
		txt_introduce.setText(introduce);
	}
}
