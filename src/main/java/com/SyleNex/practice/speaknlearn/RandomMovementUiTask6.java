/*
 * Fired 5000 ms after RandomMovementRunnable6, it follows the back-references to the first task's
 * avatar and queues RandomMovementRestart on the UI thread, closing the cycle.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class RandomMovementUiTask6 extends TimerTask {
	public RandomMovementRunnable6 runnable;

	public RandomMovementUiTask6(RandomMovementRunnable6 r) {
		this.runnable = r;
	}

	@Override
	public void run() {
		runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.mActivity.runOnUiThread(new RandomMovementRestart(this));
	}
}
