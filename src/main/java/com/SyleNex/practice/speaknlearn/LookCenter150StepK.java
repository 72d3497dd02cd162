package com.SyleNex.practice.speaknlearn;

public class LookCenter150StepK implements Runnable {
    private ExpressionRunnable expression;

    public LookCenter150StepK(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same call as LookCenter150StepJ, kept as its own runnable.
        expression.task.avatar.lookCenter(150);
    }


}
