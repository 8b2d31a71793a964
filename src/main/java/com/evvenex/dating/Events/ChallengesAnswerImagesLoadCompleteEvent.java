/*
 * Wraps a list of challenge answers in a bus event. The list reference is stored as given, with no
 * copy, and cannot be replaced after construction.
 */
package com.evvenex.dating.Events;

import com.evvenex.dating.Models.ChallengeAnswer;

import java.util.List;

/**
 * Event - Images load complete for challenge answers
 */
public class ChallengesAnswerImagesLoadCompleteEvent {

    private final List<ChallengeAnswer> answers;

    public ChallengesAnswerImagesLoadCompleteEvent(List<ChallengeAnswer> answers) {
        this.answers = answers;
    }

    public List<ChallengeAnswer> getAnswers() {
        return answers;
    }

}
