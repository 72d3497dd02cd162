/*
 * Runnable that recentres the avatar's look with lookCenter(300), twice the 150 used by the other
 * look-centring steps.
 */
package com.SyleNex.practice.speaknlearn;

public class LookCenter300Step implements Runnable {
    private ExpressionRunnable expression;

    public LookCenter300Step(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.lookCenter(300);
    }
}
