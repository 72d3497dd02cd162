/*
 * Runnable that calls hideFrown() on the avatar it reaches through the given ExpressionRunnable's
 * task, with no arguments or other state.
 */
package com.SyleNex.practice.speaknlearn;

public class HideFrownStep implements Runnable {
    private ExpressionRunnable expression;

    public HideFrownStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.hideFrown();
    }
}
