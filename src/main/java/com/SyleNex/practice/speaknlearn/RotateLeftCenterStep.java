/*
 * A Runnable that calls rotateCenter(150) on the avatar of the given expression's task each time
 * it is run.
 */
package com.SyleNex.practice.speaknlearn;

public class RotateLeftCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public RotateLeftCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Rotation counterpart of the 150 look steps.
        expression.task.avatar.rotateCenter(150);
    }

}
