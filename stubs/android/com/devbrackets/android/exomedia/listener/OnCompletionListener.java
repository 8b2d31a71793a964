/*
 * Stand-in for OnCompletionListener of ExoMedia (com.devbrackets.android.exomedia), which no
 * registry here serves: told when the stand-in VideoView has played its video to the end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
