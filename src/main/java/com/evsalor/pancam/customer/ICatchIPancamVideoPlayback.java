package com.evsalor.pancam.customer;

/**
 * Playback of a video stored on the camera of a prepared session.
 */
public interface ICatchIPancamVideoPlayback {
}
