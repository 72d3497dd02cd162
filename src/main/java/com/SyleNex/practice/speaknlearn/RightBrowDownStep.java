/*
 * Runnable that calls rightBrowDown(10) on the avatar it reaches through the ExpressionRunnable's
 * task, mirroring LeftBrowDownStep.
 */
package com.SyleNex.practice.speaknlearn;

public class RightBrowDownStep implements Runnable {
    private ExpressionRunnable expression;

    public RightBrowDownStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.rightBrowDown(10);
    }
}
