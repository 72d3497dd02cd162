package com.SyleNex.practice.speaknlearn;

public class LookCenter150StepL implements Runnable {
    private ExpressionRunnable expression;

    public LookCenter150StepL(ExpressionRunnable expressionRunnable) {
        this.expression = expressionRunnable;
    }

    @Override
    public void run() {
        // Same call as J and K; holds only the expression.
        expression.task.avatar.lookCenter(150);
    }
}
