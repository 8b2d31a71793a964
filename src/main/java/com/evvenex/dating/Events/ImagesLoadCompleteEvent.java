/*
 * Bus event holding a list of matches; the final field keeps the reference passed in, not a copy.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.Matches.Match;

import java.util.List;

/**
 * Event - Images load complete
 */
public class ImagesLoadCompleteEvent {

    private final List<Match> matches;

    public ImagesLoadCompleteEvent(List<Match> matches) {
        this.matches = matches;
    }

    public List<Match> getMatches() {
        return matches;
    }

}
