package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

// First step of the random head-movement cycle; each step runs on the UI thread and schedules the next.
public class RandomMovementTask extends TimerTask {
	public CAFragmentAvatar avatar;
	/**
	 * Chooses each step's moves, 1 to 3; all later steps read it from here.
	 */
	public int mode;

	public RandomMovementTask(CAFragmentAvatar avatar, int mode) {
		this.avatar = avatar;
		this.mode = mode;
	}

	@Override
	public void run() {
		avatar.mActivity.runOnUiThread(new RandomMovementRunnable(this));
	}
}
