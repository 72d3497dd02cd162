package com.SyleNex.practice.speaknlearn;

public class LookCenterDelayedC implements Runnable {
    private ExpressionRunnable expression;

    public LookCenterDelayedC(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same lookCenter(150) call as LookCenterDelayedB, kept as a separate runnable.
        expression.task.avatar.lookCenter(150);
    }
}
