package com.SyleNex.settings.test.adaptiveTest;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the adaptive test keeps across a configuration change: the question graph, the answers
 * so far, how many questions were shown, the current score range and the node to go on from.
 */
public class CATestViewModel extends ViewModel {
    public JSONObject mainJson;
    public JSONArray responseArray;
    public int questionCounter;
    public String lowerScore;
    public String upperScore;
    public String midScore;
    public String nextNode;
}
