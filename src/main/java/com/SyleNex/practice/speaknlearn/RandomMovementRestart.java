/*
 * Final step of the random movement cycle: it calls startRandomMovement to begin a new cycle only
 * while isRandomMovementOn is still set.
 */
package com.SyleNex.practice.speaknlearn;

public class RandomMovementRestart implements Runnable{
	private RandomMovementUiTask6 uiTask;
	public RandomMovementRestart(RandomMovementUiTask6 uiTask) {
		this.uiTask = uiTask;
	}
	
	@Override
	public void run() {
		if(!uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.isRandomMovementOn) return;
		uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.uiTask.runnable.task.avatar.startRandomMovement();
	}
	
}
