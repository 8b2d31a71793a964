/*
 * Posted by ReverseGeoCodeChallengeAnswers after each lookup, carrying the answer and its index in
 * the job's list. The answer is the same instance the job mutates, and it is sent even when the
 * lookup failed.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.ChallengeAnswer;

public class ChallengeRevGeoLoadedEvent {

    private ChallengeAnswer challengeAnswer;
    private int pos;

    public ChallengeRevGeoLoadedEvent(ChallengeAnswer challengeAnswer, int pos) {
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
