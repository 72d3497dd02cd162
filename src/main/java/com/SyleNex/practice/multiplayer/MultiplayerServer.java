package com.SyleNex.practice.multiplayer;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the multiplayer backend about the user's game: the action with games=true, the user's
 * helloCode, the gameType and the given key and value pairs.
 */
public final class MultiplayerServer {

    private MultiplayerServer() {
    }

    /**
     * Returns the answer, or null when there is none or it is not JSON.
     */
    public static JSONObject answer(Context context, String action, String gameType, String... pairs) {
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("games", "true"));
            parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(context)));
            parameters.add(new CAServerParameter("gameType", gameType));
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                parameters.add(new CAServerParameter(pairs[i], pairs[i + 1]));
            }
            return new JSONObject(CAServerInterface.callPHPActionSync(context, action, parameters));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
