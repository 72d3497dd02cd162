package com.SyleNex.practice.speaknlearn;

import org.json.JSONArray;

public class LookRotateCenterJsonStep implements Runnable {
    private ExpressionRunnable expression;
    private JSONArray elements;

    public LookRotateCenterJsonStep(ExpressionRunnable expressionRunnable, JSONArray elements) {
        this.expression = expressionRunnable;
        this.elements = elements;
    }

    @Override
    public void run() {
        // Centres look and rotation with the short argument 10 first, then loadElements applies
        // elements to the avatar.
        expression.task.avatar.lookCenter(10);
        expression.task.avatar.rotateCenter(10);
        CAFragmentAvatar.loadElements(expression.task.avatar, elements);
    }
}
