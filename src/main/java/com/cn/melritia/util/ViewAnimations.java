package com.cn.melritia.util;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewAnimations {
	/**
	 * Moves y from py0 up by py1 over 1 s. For example, py0 = 500 and py1 = 200 end at 300.
	 */
	public static ObjectAnimator createMoveYAnimatorAlt(LinearLayout tv, float py0, float py1) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(
				tv,
				"y",
				new float[] {
						py0, py0-py1
				}).setDuration(1000);
		oa.setInterpolator(new AccelerateInterpolator());
		return oa;
	}

	/**
	 * Scale runs scale0 at 0%, shrinks to 0.4 at 10%, overshoots to 1.2 at 50% and settles at 1.0,
	 * over 350 ms. X and Y share keyframes, so the aspect ratio holds.
	 */
	public static ObjectAnimator createBounceAnimator(TextView tv,
													  float scale0) {
		float scale1 = 0.4f;
		float scale2 = 1.2f;
		float scale3 = 1.0f;


		PropertyValuesHolder holder0, holder1;

		Keyframe bkf0 = Keyframe.ofFloat(0.f, scale0);
		Keyframe bkf1 = Keyframe.ofFloat(.1f, scale1);
		Keyframe bkf2 = Keyframe.ofFloat(.5f, scale2);
		Keyframe bkf3 = Keyframe.ofFloat(1.f, scale3);

		holder0 = PropertyValuesHolder.ofKeyframe(View.SCALE_X, bkf0, bkf1,
				bkf2, bkf3);
		holder1 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, bkf0, bkf1,
				bkf2, bkf3);

		return ObjectAnimator.ofPropertyValuesHolder(tv, holder0, holder1)
				.setDuration(350);
	}

	public static Animation createShakeAnimation() {
		// Shifts 3 px left and back. Repeat count 5 with REVERSE gives 6 plays of 100 ms, ending
		// at the start position.
		Animation ts = new TranslateAnimation(0.f, -3.f, 0.f, 0.f);
		ts.setInterpolator(new OvershootInterpolator());
		ts.setDuration(100);
		ts.setRepeatCount(5);
		ts.setRepeatMode(Animation.REVERSE);

		return ts;
	}

	public static Animation createSlideDownAnimation(float toYDelta) {
		// Starts toYDelta above its laid-out position and falls into place over 2 s.
		Animation ts = new TranslateAnimation(0.f, 0.f, -toYDelta,  0.f);
		ts.setInterpolator(new AccelerateInterpolator());
		ts.setDuration(2000);
		return ts;
	}
	
	public static Animation createFadeOutAnimation(long startOffset) {
		Animation as = new AlphaAnimation(1.f, 0.f);
		as.setDuration(1000);
		// Repeats without end until the caller cancels or clears it.
		as.setRepeatCount(Animation.INFINITE);
		as.setInterpolator(new AccelerateInterpolator());
		as.setStartOffset(startOffset);
		return as;
	}
	
	public static ObjectAnimator createMoveYAnimator(LinearLayout tv, float py0, float py1) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(
				tv,
				"y",
				new float[] {
						py0, py0-py1
				}).setDuration(1000);
		oa.setInterpolator(new AccelerateInterpolator());
		return oa;
	}
	
	public static Animation createFadeAnimation(){
		Animation as = new AlphaAnimation(1.0f, 0.0f);
		as.setDuration(1000);
		as.setRepeatCount(0);
		as.setInterpolator(new AccelerateInterpolator());
		return as;
	}
	
	public static AnimatorSet createMoveXSequence(LinearLayout llayout, float px0, float px1) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(
				llayout,
				"x",
				new float[] {
						px0, px1
				}).setDuration(10000);
		oa.setRepeatCount(0);
		oa.setInterpolator(new LinearInterpolator());

		// Alpha stays at 1.0, so this step only holds the layout still for 5 s after the 10 s
		// slide, giving 15 s in all.
		ObjectAnimator oaf = ObjectAnimator.ofFloat(
				llayout,
				"alpha",
				new float[] {
						1.0f, 1.0f
				}).setDuration(5000);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(oa, oaf);
		return set;
	}
}
