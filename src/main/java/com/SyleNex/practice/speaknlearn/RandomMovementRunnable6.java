/*
 * Fifth UI-thread step of the cycle. It recentres the look (modes 1 and 2) or the rotation (mode
 * 3), then schedules RandomMovementUiTask6 after 5000 ms in randomTimer6.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.Timer;

public class RandomMovementRunnable6 implements Runnable {
	public RandomMovementUiTask5 uiTask;
	public RandomMovementRunnable6(RandomMovementUiTask5 uiTask) {
		this.uiTask = uiTask;
	}
	
	@Override
	public void run() {
		// This step reads no isRandomMovementOn flag; RandomMovementRestart makes the final check
		// before a new cycle starts.
		switch(uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.mode){
		case 1:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.lookCenter(300);
			break;
		case 2:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.lookCenter(300);
			break;
		case 3:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.rotateCenter(300);
			break;
		}
		// The cycle's delays total 4000 + 3000 + 4000 + 4500 + 5000 = 20500 ms from the first UI
		// step to RandomMovementRestart.
		uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.randomTimer6 = new Timer();
		uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.randomTimer6.schedule(new RandomMovementUiTask6(this), 5000);
	}
}
