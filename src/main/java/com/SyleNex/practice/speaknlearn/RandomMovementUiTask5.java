/*
 * Fired 4500 ms after RandomMovementRunnable5, it follows the chain back to the first task's
 * avatar and queues RandomMovementRunnable6 on its activity's UI thread.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class RandomMovementUiTask5 extends TimerTask {
	public RandomMovementRunnable5 runnable;

	public RandomMovementUiTask5(RandomMovementRunnable5 r) {
		this.runnable = r;
	}

	@Override
	public void run() {
		runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.mActivity.runOnUiThread(new RandomMovementRunnable6(this));
	}
}
