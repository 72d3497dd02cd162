package com.SyleNex.practice.speaknlearn;

public class LookRightCenterStep implements Runnable {
    private ExpressionRunnable expression;

    public LookRightCenterStep(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same call as LookDownCenterStep and LookLeftCenterStep; holds only the expression.
        expression.task.avatar.lookCenter(150);
    }
}
