package com.evvenex.dating.Events;

/**
 * Event - location and distance (km) of one match are known. The location may be null when the
 * lookup found no town.
 */
public class RevGeoCodeMatchLoadedEvent {

    private final String location;
    private final String distance;
    private final String matchID;

    public RevGeoCodeMatchLoadedEvent(String location, String distance, String matchID) {
        this.location = location;
        this.distance = distance;
        this.matchID = matchID;
    }

    public String getMatchID() {
        return matchID;
    }
}
