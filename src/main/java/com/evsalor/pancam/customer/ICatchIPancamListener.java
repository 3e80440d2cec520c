package com.evsalor.pancam.customer;

/**
 * Receiver of a session's events (ids in ICatchGLEventID); the native layer delivers them through
 * the CoreEventListener that wraps it.
 */
public interface ICatchIPancamListener {
}
