/*
 * Runnable that recentres the avatar's look with lookCenter(150), reaching the avatar through the
 * given ExpressionRunnable's task.
 */
package com.SyleNex.practice.speaknlearn;

public class FaceUpCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public FaceUpCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.lookCenter(150);
    }
}
