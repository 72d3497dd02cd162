/*
 * Runnable that recentres the avatar's rotation with rotateCenter(150), reaching the avatar
 * through the ExpressionRunnable's task, and holds nothing else.
 */
package com.SyleNex.practice.speaknlearn;

public class RotateRightCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public RotateRightCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        expression.task.avatar.rotateCenter(150);
    }
}
