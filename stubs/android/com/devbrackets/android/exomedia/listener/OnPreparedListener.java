/*
 * Stand-in for OnPreparedListener of ExoMedia (com.devbrackets.android.exomedia), which no
 * registry here serves: told when the stand-in VideoView has its video ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
