/*
 * Timer task fired 4000 ms after RandomMovementRunnable; it posts RandomMovementRunnable3 to the
 * UI thread through the avatar's activity.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class RandomMovementUiTask2 extends TimerTask {
	public RandomMovementRunnable runnable;

	public RandomMovementUiTask2(RandomMovementRunnable r) {
		this.runnable = r;
	}

	@Override
	public void run() {
		runnable.task.avatar.mActivity.runOnUiThread(new RandomMovementRunnable3(this));
	}
}
