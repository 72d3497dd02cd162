/*
 * Fired 4000 ms after RandomMovementRunnable4, it walks back through the chain to the avatar's
 * activity and queues RandomMovementRunnable5 on the UI thread.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

public class RandomMovementUiTask4 extends TimerTask {
	public RandomMovementRunnable4 runnable;

	public RandomMovementUiTask4(RandomMovementRunnable4 r) {
		this.runnable = r;
	}

	@Override
	public void run() {
		runnable.uiTask.runnable.uiTask.runnable.task.avatar.mActivity.runOnUiThread(new RandomMovementRunnable5(this));
	}
}
