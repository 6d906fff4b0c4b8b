/*
 * Base screen with a shared frame: onCreate installs the frame layout, and subclasses place their
 * own layout inside its content container through setLayoutContentView. The back key becomes a
 * two-press exit that ends the process.
 */
package com.quarevan.zhanetong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarevan.zhanetong.R;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseactivity);
	}
	/**
	 * Call only after onCreate has set the frame, since the container is looked up in it; the
	 * inflated view fills the container.
	 */
	public void setLayoutContentView(int id) {

		/**将主体activity嵌入到baseactivity*/
		LinearLayout content = (LinearLayout) this.findViewById(R.id.content);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = layoutInflater.inflate(id, null);
		parentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(parentView);
	}
	
	/**
	 * Starting at 0 makes the first back press always show the hint.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK &&
                event.getAction()==KeyEvent.ACTION_DOWN){

             // A second press within 2000 ms finishes and ends the process; a later press shows
             // the hint again.
             if((System.currentTimeMillis()-exitTime) > 2000){
                 Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                 exitTime = System.currentTimeMillis();
             }else {
                 finish();
                 System.exit(0);
             }
             // Returning true consumes back, so the default handling does not also run.
             return true;
         }
         return super.onKeyDown(keyCode, event);
	}

}
