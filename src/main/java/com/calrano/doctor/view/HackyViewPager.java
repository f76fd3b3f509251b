/*
 * Wraps ViewPager's touch interception so that an IllegalArgumentException from the superclass is
 * only printed. The event is then reported as not intercepted, which leaves the gesture to child
 * views such as a zooming image.
 */
package com.calrano.doctor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 承载 PhotoView 的 ViewPager：多点缩放时 ViewPager 会抛出 IllegalArgumentException，这里忽略它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
