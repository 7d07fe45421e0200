/*
 * Two helpers that animate a view. A static one uses the older view animation API to enlarge the
 * view briefly, and an instance method uses property animators to slide the view up 200px while
 * fading it out over one second.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtils {

	/**
	 * 放大
	 * @param v
	 */
	public static void scale(View v){
		// Both pivots are 0.5 relative to the view itself, so it grows about its centre from 1x to
		// 1.5x. setFillAfter is not called, so the view jumps back to its normal size when the 300
		// ms run ends.
		ScaleAnimation animation= new ScaleAnimation(1f,1.5f,1f,1.5f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(300);
		v.startAnimation(animation);
	}

	/**
	 * Property animators exist from API 11 on. This annotation only quiets lint and does not guard
	 * calls made on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void propertyValuesHolder(View view){
		//属性动画实现
	        //沿Y方向向上平移200px
	        PropertyValuesHolder animator1 = PropertyValuesHolder.ofFloat("translationY", 0f, -200f);
	        //透明度从1.0到0.0
	        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
	        //缩放属性已创建但未参与动画
	        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.0f);
	        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.0f);
	        //获得动画属性
	        ObjectAnimator.ofPropertyValuesHolder(view, animator1,pvhX).setDuration(1000).start() ;
	  }

	
}
