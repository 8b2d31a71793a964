/*
 * Provides one process-wide MainThreadBus; getInstance returns that same object.
 */
package com.evvenex.dating.help;

// Shared event bus instance
public class MyBus {
    private static final MainThreadBus BUS = new MainThreadBus();

    public static MainThreadBus getInstance() {
        return BUS;
    }
}
