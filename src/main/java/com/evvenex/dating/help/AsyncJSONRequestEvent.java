/*
 * Carries a JSON result together with the command string it answers; both are fixed at
 * construction and only read afterwards.
 */
package com.evvenex.dating.help;

import org.json.JSONObject;

public class AsyncJSONRequestEvent {
    private JSONObject result;
    private String command;

    public AsyncJSONRequestEvent(JSONObject res, String cmd) {
        result = res;
        command = cmd;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getCommand() {
        return command;
    }
}
