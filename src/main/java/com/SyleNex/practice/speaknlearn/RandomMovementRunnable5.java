/*
 * Fourth UI-thread step of the cycle. If isRandomMovementOn holds, it looks left (modes 1 and 2)
 * or rotates left (mode 3), then schedules RandomMovementUiTask5 after 4500 ms in randomTimer5.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.Timer;

public class RandomMovementRunnable5 implements Runnable {
	public RandomMovementUiTask4 uiTask;
	public RandomMovementRunnable5(RandomMovementUiTask4 uiTask) {
		this.uiTask = uiTask;
	}
	
	@Override
	public void run() {
		// Three uiTask.runnable hops lead back to the original RandomMovementTask; a flag switched
		// off here ends the chain.
		if(!uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.isRandomMovementOn) return;
		switch(uiTask.runnable.uiTask.runnable.uiTask.runnable.task.mode){
		case 1:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.lookLeft(300);
			break;
		case 2:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.lookLeft(300);
			break;
		case 3:
			uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.rotateLeft(300);
			break;
		}
		// A fresh Timer is stored in randomTimer5, replacing whatever that field held before.
		uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.randomTimer5 = new Timer();
		uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.randomTimer5.schedule(new RandomMovementUiTask5(this), 4500);
	}
}
