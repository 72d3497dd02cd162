/*
 * Third UI-thread step of the cycle. Unless isRandomMovementOn is off, it recentres the rotation
 * (modes 1 and 2) or the look (mode 3), then schedules RandomMovementUiTask4 after 4000 ms in
 * randomTimer4.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.Timer;

public class RandomMovementRunnable4 implements Runnable {
	public RandomMovementUiTask3 uiTask;
	public RandomMovementRunnable4(RandomMovementUiTask3 uiTask) {
		this.uiTask = uiTask;
	}
	
	@Override
	public void run() {
		// The chain walks back through both earlier steps to reach the RandomMovementTask that
		// holds avatar and mode.
		if(!uiTask.runnable.uiTask.runnable.task.avatar.isRandomMovementOn) return;
		switch(uiTask.runnable.uiTask.runnable.task.mode){
		case 1:
			uiTask.runnable.uiTask.runnable.task.avatar.rotateCenter(300);
			break;
		case 2:
			uiTask.runnable.uiTask.runnable.task.avatar.rotateCenter(300);
			break;
		case 3:
			uiTask.runnable.uiTask.runnable.task.avatar.lookCenter(300);
			break;
		}
		// A mode other than 1 to 3 skips the movement but still schedules the next step.
		uiTask.runnable.uiTask.runnable.task.avatar.randomTimer4 = new Timer();
		uiTask.runnable.uiTask.runnable.task.avatar.randomTimer4.schedule(new RandomMovementUiTask4(this), 4000);
	}
}
