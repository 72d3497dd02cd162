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
        // Centres rotation, then look (rotateCenter clears the face's animation, so the look-back
        // must start after it), with the short argument 10; then loadElements applies elements.
        expression.task.avatar.rotateCenter(10);
        expression.task.avatar.lookCenter(10);
        CAFragmentAvatar.loadElements(expression.task.avatar, elements);
    }
}
