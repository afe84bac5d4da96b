/*
 * A ScrollView that stops claiming touches that fall inside view v2 while view v is visible. Every
 * event still reaches the ScrollView handlers, but for points inside v2's bounds both handlers
 * report false.
 */
package com.valrelin.moblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setV2(View v2) {
		this.v2 = v2;
	}

	public void setV(View v) {
		this.v = v;
	}
	
	View v=null;
	View v2 = null;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean rlt=false;
		if(returnTo(ev.getX(), ev.getY())){
			rlt=super.onInterceptTouchEvent(ev);

		}else{
			// Super still runs so ScrollView's gesture tracking keeps receiving events; only its
			// result is dropped.
			super.onInterceptTouchEvent(ev);
		}

		return rlt;
	}

 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rlt=false;
		if(returnTo(ev.getX(), ev.getY())){
			 rlt=super.onTouchEvent(ev);

		}else{
			super.onTouchEvent(ev);
		}

		return rlt;

	}


	/**
	 * Returns true, meaning handle the touch normally, when v is unset or not visible, or when the
	 * point lies outside v2; v2 must be set whenever v is set and visible.
	 */
	boolean returnTo(float x,float y){

		if(null==v){
			return true;
		}else{
			if(v.getVisibility()!=View.VISIBLE){
				return true;
			}
			
			//v2覆盖区域内的touch event不截流
			int[] location=new int[2];
			v2.getLocationInWindow(location);
			if(x<location[0] || x>location[0]+v2.getWidth() || y<location[1] || y>location[1]+v2.getHeight()){
				return true;
			}
			return false;
		}
	}
	
}
