/*
 * Runnable that calls emphasis(10) on the avatar it reaches through the given ExpressionRunnable's
 * task, and holds no other state.
 */
package com.SyleNex.practice.speaknlearn;

public class EmphasisStep implements Runnable {
    private ExpressionRunnable expression;

    public EmphasisStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.emphasis(10);
    }
}
