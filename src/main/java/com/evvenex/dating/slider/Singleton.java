package com.evvenex.dating.slider;

// process-wide holder of the cover flow screens, created on first use
public class Singleton {
    private static Singleton instance;

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (instance == null)
            instance = new Singleton();
        return instance;
    }
}
