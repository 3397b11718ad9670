/*
 * Runs a waiting indicator by playing the image view's frame animation and spinning the background
 * view forever. The image view's drawable must be an AnimationDrawable, or the cast throws
 * ClassCastException.
 */
package com.ixronia.Challenger.type;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class WaittingAnimation {
	View backgroundView;
	ImageView animationImageView;

	public WaittingAnimation(View background, ImageView animation) {
		backgroundView = background;
		animationImageView = animation;
	}

	public void start() {
		final AnimationDrawable animation = (AnimationDrawable) animationImageView
				.getDrawable();
		// Posting defers start() until the view's message queue runs the task, not during the
		// current call.
		animationImageView.post(new Runnable() {
			public void run() {
				animation.start();
			}
		});

		// Pivots at 0.5 of its own width and height, so the view spins about its centre, one full
		// turn each 1000 ms, at constant speed and with no end.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		// setAnimation only sets the next animation to play for the view; unlike startAnimation,
		// it does not start it at once.
		backgroundView.setAnimation(rotateAnimation);
	}
}
