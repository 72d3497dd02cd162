package com.SyleNex.practice.speaknlearn;

public class FaceDownCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public FaceDownCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same lookCenter(150) call as FaceUpCenterStep, kept as a separate runnable.
        expression.task.avatar.lookCenter(150);
    }
}
