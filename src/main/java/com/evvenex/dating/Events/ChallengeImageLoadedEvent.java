/*
 * Carries one challenge answer and its position, so a subscriber can update the matching row
 * without searching the list. Both fields can be changed through setters after construction.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.ChallengeAnswer;

public class ChallengeImageLoadedEvent {

    private ChallengeAnswer  challengeAnswer;
    private int pos;

    public ChallengeImageLoadedEvent(ChallengeAnswer challengeAnswer, int pos) {
        this.challengeAnswer = challengeAnswer;
        this.pos = pos;

    }

    public ChallengeAnswer getChallengeAnswer() {
        return challengeAnswer;
    }

    public void setChallengeAnswer(ChallengeAnswer challengeAnswer) {
        this.challengeAnswer = challengeAnswer;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
