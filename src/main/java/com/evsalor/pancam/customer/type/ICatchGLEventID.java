package com.evsalor.pancam.customer.type;

/**
 * Event ids for renderer and stream events. The values are not in declaration order and may
 * repeat, so they must not be used as array indexes or assumed to be unique.
 */
public class ICatchGLEventID {

    /**
     * The color space has changed.
     */
    public static final int ICH_GL_EVENT_COLOR_SPACE_STATUS = 18;


    /**
     * The frame rate info has changed.
     */
    public static final int ICH_GL_EVENT_FRAME_INTERVAL_INFO = 19;


    /**
     * The render status.
     */
    public static final int ICH_GL_EVENT_RENDER_STATUS = 16;


    /**
     * The audio stream playing status.
     */
    public static final int ICH_GL_EVENT_AUDIO_STREAM_PLAYING_STATUS = 68;


    /**
     * The video stream playing status.
     */
    public static final int ICH_GL_EVENT_VIDEO_STREAM_PLAYING_STATUS = 67;


    /**
     * The audio stream playing ended.
     */
    public static final int ICH_GL_EVENT_AUDIO_STREAM_PLAYING_ENDED = 70;


    /**
     * The video stream playing ended.
     */
    public static final int ICH_GL_EVENT_VIDEO_STREAM_PLAYING_ENDED = 69;


    /**
     * The audio playback caching status.
     */
    public static final int ICH_GL_EVENT_AUDIO_PLAYBACK_CACHING_CHANGED = 74;


    /**
     * The audio playback caching progress.
     */
    public static final int ICH_GL_EVENT_AUDIO_PLAYBACK_CACHING_PROGRESS = 73;


    /**
     * The video playback caching status.
     */
    public static final int ICH_GL_EVENT_VIDEO_PLAYBACK_CACHING_CHANGED = 72;


    /**
     * The video playback caching progress.
     */
    public static final int ICH_GL_EVENT_VIDEO_PLAYBACK_CACHING_PROGRESS = 71;


    /**
     * The frame range is dropped.
     */
    public static final int ICH_GL_EVENT_H264_FRAME_RANGE_DROPPED = 75;

    /**
     * The transport video stream status.
     */
    public static final int ICH_GL_EVENT_TRANSPORT_VIDEO_STREAM_STATUS = 76;


    /**
     * The transport audio stream status.
     */
    public static final int ICH_GL_EVENT_TRANSPORT_AUDIO_STREAM_STATUS = 77;


    /**
     * The video stream no eis information.
     */
    public static final int ICH_GL_EVENT_VIDEO_STREAM_NO_EIS_INFORMATION = 78;


    /**
     * Failed to fetch frame by usb transport mode.
     */
    public static final int ICH_GL_EVENT_USB_FRAME_TRANSFER_FAILED = 79;



    /**
     * The live network has been disconnected.
     */
    public static final int ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT = 81;



    /**
     * Remote stream is Closed.
     */
    public static final int ICH_GL_EVENT_REMOTE_STREAM_CLOSED = 66;


    /**
     * Stream is Closed.
     */
    public static final int ICH_GL_EVENT_STREAM_CLOSED = 66;


    /**
     * Server stream error.
     */
    public static final int ICH_GL_EVENT_SERVER_STREAM_ERROR = 65;


}
