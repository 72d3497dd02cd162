/*
 * Second UI-thread step of the cycle. If isRandomMovementOn holds, it rotates left (mode 1),
 * rotates right (mode 2) or looks up (mode 3), then schedules RandomMovementUiTask3 after 3000 ms.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.Timer;

public class RandomMovementRunnable3 implements Runnable {
	public RandomMovementUiTask2 uiTask;
	public RandomMovementRunnable3(RandomMovementUiTask2 uiTask) {
		this.uiTask = uiTask;
	}
	
	@Override
	public void run() {
		// The avatar and mode are read back through uiTask.runnable from the RandomMovementTask
		// that started the cycle.
		if(!uiTask.runnable.task.avatar.isRandomMovementOn) return;
		switch(uiTask.runnable.task.mode){
		case 1:
			uiTask.runnable.task.avatar.rotateLeft(300);
			break;
		case 2:
			uiTask.runnable.task.avatar.rotateRight(300);
			break;
		case 3:
			uiTask.runnable.task.avatar.lookUp(300);
			break;
		}
		uiTask.runnable.task.avatar.randomTimer3 = new Timer();
		uiTask.runnable.task.avatar.randomTimer3.schedule(new RandomMovementUiTask3(this), 3000);
	}
}
