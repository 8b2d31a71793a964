/*
 * Carries the ReverseGeoCodeJob result: the job's list of active games, with town names filled in
 * where lookups succeeded. The list is passed by reference and posted only if the job was not
 * cancelled.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.ActiveGame;

import java.util.List;

public class RevGeoCodeResponseEvent {

    private List<ActiveGame> activeGamesGeoCoded;

    public RevGeoCodeResponseEvent(List<ActiveGame> activeGamesGeoCoded) {
        this.activeGamesGeoCoded = activeGamesGeoCoded;
    }

    public List<ActiveGame> getActiveGamesGeoCoded() {
        return activeGamesGeoCoded;
    }

    public void setActiveGamesGeoCoded(List<ActiveGame> activeGamesGeoCoded) {
        this.activeGamesGeoCoded = activeGamesGeoCoded;
    }
}
