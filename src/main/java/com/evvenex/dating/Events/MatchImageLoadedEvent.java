/*
 * Pairs a file name with a match ID, so a subscriber can tie the file to one specific match. Both
 * fields can be reset through setters.
 */
package com.evvenex.dating.Events;

public class MatchImageLoadedEvent {

    String fileName;
    String matchID;

    public MatchImageLoadedEvent(String fileName, String matchID) {
        this.fileName = fileName;
        this.matchID = matchID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMatchID() {
        return matchID;
    }

    public void setMatchID(String matchID) {
        this.matchID = matchID;
    }
}
