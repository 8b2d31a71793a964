/*
 * Carries a single int result, set at construction and only read afterwards.
 */
package com.evvenex.dating.help;

public class AsyncTaskBlockEvent {
    private int result;

    public AsyncTaskBlockEvent(int res) {
        result = res;
    }

    public int getResult() {
        return result;
    }
}
