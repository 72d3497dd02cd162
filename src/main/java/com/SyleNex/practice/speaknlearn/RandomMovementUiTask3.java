/*
 * Fired 3000 ms after RandomMovementRunnable3 on randomTimer3, it reaches the activity back
 * through the chain and posts RandomMovementRunnable4 to the UI thread.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class RandomMovementUiTask3 extends TimerTask {
	public RandomMovementRunnable3 runnable;

	public RandomMovementUiTask3(RandomMovementRunnable3 r) {
		this.runnable = r;
	}

	@Override
	public void run() {
		runnable.uiTask.runnable.task.avatar.mActivity.runOnUiThread(new RandomMovementRunnable4(this));
	}
}
