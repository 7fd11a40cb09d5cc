/*
 * Fades a view out and back in as one two-step alpha sequence, and can report the fade-out half to
 * an AnimChangeListener. The listener must be set before reverseFade1 is called, because it is
 * only attached if it is present at that time.
 */
package com.dortetor.android.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationController {
	public final int rela1 = 1; 
	public final int rela2 = 2;
	private AnimChangeListener mAnimChangeListener;
	
	public AnimationController(){
		mAnimChangeListener=null;
	}
	
	public void setAnimChangeListener(AnimChangeListener animChangeListener){
		mAnimChangeListener = animChangeListener;
	}
	
	/**
	 *  从有到消失，再从消失到出现
	 * @param v
	 * @param durationTime 动画持续时间
	 */
	@SuppressLint("NewApi") 
	public void reverseFade1(View v,long durationTime, long relativeTime){

		AnimatorSet anim =new AnimatorSet();

		// The listener is hooked to this fade-out only, so onAnimationEnd fires at the midpoint,
		// when the view is fully transparent, and not after it reappears.
		Animator a= ObjectAnimator.ofFloat(v,"alpha", 1.0f ,0.0f);
		if(mAnimChangeListener != null){
			a.addListener(new Animator.AnimatorListener() {		
				@Override
				public void onAnimationStart(Animator arg0) {
					mAnimChangeListener.onAnimationStart();
				}			
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}		
				@Override
				public void onAnimationEnd(Animator arg0) {
					mAnimChangeListener.onAnimationEnd();
				}		
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		}
		Animator b= ObjectAnimator.ofFloat(v,"alpha", 0.0f, 1.0f);

		anim.setInterpolator(new DecelerateInterpolator());
		// AnimatorSet.setDuration applies to each child animator, so the whole cycle takes twice
		// durationTime; for example, 300 gives 600 ms.
		anim.setDuration(durationTime);
		anim.playSequentially(a,b);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}
	public interface AnimChangeListener{
		void onAnimationStart();
		void onAnimationEnd();
	}
}
