/*
 * First UI-thread step of the random movement cycle. Unless isRandomMovementOn is off, it centres
 * the look (modes 1 and 2) or the rotation (mode 3), then schedules RandomMovementUiTask2 after
 * 4000 ms on a new Timer kept in randomTimer2.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.Timer;

public class RandomMovementRunnable implements Runnable {
	public RandomMovementTask task;
	public RandomMovementRunnable(RandomMovementTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if(!task.avatar.isRandomMovementOn) return;
		switch(task.mode){
		case 1:
			task.avatar.lookCenter(300);
			break;
		case 2:
			task.avatar.lookCenter(300);
			break;
		case 3:
			task.avatar.rotateCenter(300);
			break;
		}
		task.avatar.randomTimer2 = new Timer();
		task.avatar.randomTimer2.schedule(new RandomMovementUiTask2(this), 4000);
	}
}
