/*
 * Runnable that calls leftBrowDown(10) on the avatar it reaches through the ExpressionRunnable's
 * task, and holds only that reference.
 */
package com.SyleNex.practice.speaknlearn;

public class LeftBrowDownStep implements Runnable {
    private ExpressionRunnable expression;

    public LeftBrowDownStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.leftBrowDown(10);
    }
}
