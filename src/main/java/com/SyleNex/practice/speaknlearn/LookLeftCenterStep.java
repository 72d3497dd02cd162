package com.SyleNex.practice.speaknlearn;

public class LookLeftCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public LookLeftCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same call as LookDownCenterStep, kept as its own runnable.
        expression.task.avatar.lookCenter(150);
    }


}
