/*
 * Clears the running animation on the avatar's lip views: openLips for avatarNumber 1, openLips2
 * and openLipContainer for 2, and nothing for any other number.
 */
package com.SyleNex.practice.speaknlearn;

public class ClearLipAnimationRunnable implements Runnable {
	MouthAnimationTask task;
	public ClearLipAnimationRunnable(MouthAnimationTask task){
		this.task = task;
	}

	@Override
	public void run() {
		if(task.avatar.avatarNumber == 1) {
			task.avatar.openLips.clearAnimation();
		} else if(task.avatar.avatarNumber == 2){
			task.avatar.openLips2.clearAnimation();
			task.avatar.openLipContainer.clearAnimation();
		}
	}
}
