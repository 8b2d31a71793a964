/*
 * Posted once by ReverseGeoCodeChallengeAnswers when its loop finishes without cancellation. It
 * carries the job's own list, with town names set where lookups succeeded, so subscribers get the
 * mutated objects rather than a copy.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.ChallengeAnswer;

import java.util.List;

public class RevGeoCodeChallengeAnswersResponseEvent {

    private List<ChallengeAnswer> challengeAnswersGeocoded;

    public RevGeoCodeChallengeAnswersResponseEvent(List<ChallengeAnswer> challengeAnswersGeocoded) {
        this.challengeAnswersGeocoded = challengeAnswersGeocoded;
    }

    public List<ChallengeAnswer> getChallengeAnswersGeoCoded() {
        return challengeAnswersGeocoded;
    }

    public void setChallengeAnswersGeoCoded(List<ChallengeAnswer> challengeAnswersGeocoded) {
        this.challengeAnswersGeocoded = challengeAnswersGeocoded;
    }
}
