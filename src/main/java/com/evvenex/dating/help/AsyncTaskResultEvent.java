/*
 * Carries a single string result, set at construction and only read afterwards.
 */
package com.evvenex.dating.help;

public class AsyncTaskResultEvent {
    private String result;

    public AsyncTaskResultEvent(String res) {
        result = res;
    }

    public String getResult() {
        return result;
    }
}
