package com.SyleNex.practice.speaknlearn;

public class RotateCenter150StepM implements Runnable {
    private ExpressionRunnable expression;

    public RotateCenter150StepM(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Rotation counterpart of the 150 look steps.
        expression.task.avatar.rotateCenter(150);
    }

}
