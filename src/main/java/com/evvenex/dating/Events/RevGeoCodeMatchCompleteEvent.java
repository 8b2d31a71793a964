package com.evvenex.dating.Events;

import com.evvenex.dating.Models.Matches.Match;

import java.util.List;

/**
 * Event - reverse geocoding of all matches complete
 */
public class RevGeoCodeMatchCompleteEvent {

    private final List<Match> matches;

    public RevGeoCodeMatchCompleteEvent(List<Match> matches) {
        this.matches = matches;
    }

    public List<Match> getMatches() {
        return matches;
    }

}
