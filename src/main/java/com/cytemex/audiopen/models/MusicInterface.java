/*
 * One small set of playback calls, so the screen can steer the bound service through this
 * interface alone.
 */
package com.cytemex.audiopen.models;

/**
 * The player controls that MusicService hands to MusicPlayActivity through its binder.
 */
public interface MusicInterface {
    void play(String path);

    void continuePlay();

    void pause();

    void seekTo(int value);

    void stop();

    boolean setSpeed(float speed);

    void stopTimer();
}
