package com.evvenex.dating.chat;

// English month abbreviations for displayed dates
public class Month {
    private static final String[] NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Three-letter name of the zero-based month; an index outside 0..11 gives "Jan".
     */
    public static String getMonthName(int month) {
        if (month < 0 || month >= NAMES.length)
            return NAMES[0];
        return NAMES[month];
    }
}
