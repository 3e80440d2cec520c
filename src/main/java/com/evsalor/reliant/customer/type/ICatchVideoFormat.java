/*
 * Holds the description of one video stream: stream number, type, mineType string, codec, size,
 * bitrate, frame rate, duration, maximum input size, and two codec-specific data arrays, each
 * paired with a size. The stream provider interface returns these from getVideoFormat. toString
 * writes the ten scalar fields as JSON, and fromString reads the same ten keys back. The csd
 * arrays and their sizes are not part of the JSON, so they are lost in a toString and fromString
 * round trip.
 */
package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

public class ICatchVideoFormat {

    /**
     * Stream number 0 is the default, so a new instance reports stream 0 until setStreamNo is
     * called.
     */
    public static final int DEFAULT_VIDEO_STREAM_NO = 0;

    private int streamNo = DEFAULT_VIDEO_STREAM_NO;
    private int streamType;
    private String mineType;
    private int codec;
    private int videoW;
    private int videoH;
    private int bitrate;
    private int frameRate;
    private int durationUs;
    private int maxInputSize;


    /**
     * Each size is kept apart from its array; this class never checks it against the array
     * length.
     */
    private int csd_0_size;
    /**
     * setCsd_0 and setCsd_1 store the caller's array reference, not a copy, so later writes to
     * that array show through getCsd_0 and getCsd_1.
     */
    private byte[] csd_0;
    private int csd_1_size;
    private byte[] csd_1;

    public ICatchVideoFormat() {
    }

    /**
     * Sets only the codec, size and frame rate; streamNo stays 0, the other ints stay 0, and
     * mineType and both csd arrays stay null.
     */
    public ICatchVideoFormat(int codec, int videoW, int videoH, int frameRate) {
        this.codec = codec;
        this.videoW = videoW;
        this.videoH = videoH;
        this.frameRate = frameRate;
    }

    public int getStreamNo() {
        return streamNo;
    }

    public void setStreamNo(int streamNo) {
        this.streamNo = streamNo;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getMineType() {
        return mineType;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public int getCodec() {
        return codec;
    }

    public void setCodec(int codecId) {
        this.codec = codecId;
    }

    public int getVideoW() {
        return videoW;
    }

    public void setVideoW(int videoW) {
        this.videoW = videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public void setVideoH(int videoH) {
        this.videoH = videoH;
    }


    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(int durationUs) {
        this.durationUs = durationUs;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    public void setMaxInputSize(int maxInputSize) {
        this.maxInputSize = maxInputSize;
    }

    public void setFrameRate(int frameRate){
        this.frameRate = frameRate;
    }

    public int getFrameRate(){
        return this.frameRate;
    }


    /**
     * The array and its size are replaced together in one call, so neither can be updated without
     * the other.
     */
    public void setCsd_0(byte[] desc_frame, int desc_frame_size) {
        this.csd_0 = desc_frame;
        this.csd_0_size = desc_frame_size;
    }

    public void setCsd_1(byte[] csd_1, int csd_1_size) {
        this.csd_1 = csd_1;
        this.csd_1_size = csd_1_size;
    }

    public byte[] getCsd_0() {
        return csd_0;
    }

    public byte[] getCsd_1() {
        return csd_1;
    }

    public int getCsd_0_size() {
        return csd_0_size;
    }

    public int getCsd_1_size() {

        return csd_1_size;
    }

    @Override
    public String toString() {
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("streamNo", streamNo);
            mJSONObject.put("streamType", streamType);
            // A null mineType is written as "none/none", which keeps the key present so that
            // fromString's getString finds it; such a format therefore reads back with mineType
            // "none/none", not null.
            mJSONObject.put("mineType", mineType == null ? "none/none" : mineType);
            mJSONObject.put("codec", codec);
            mJSONObject.put("videoW", videoW);
            mJSONObject.put("videoH", videoH);
            mJSONObject.put("bitrate", bitrate);
            mJSONObject.put("frameRate", frameRate);
            mJSONObject.put("durationUs", durationUs);
            mJSONObject.put("maxInputSize", maxInputSize);

            return mJSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Each of the ten keys must be present with a value that getInt or getString accepts;
     * otherwise the JSONException is caught and printed, and null is returned.
     */
    public static ICatchVideoFormat fromString(String jsonStr) {


        int streamNo;
        int streamType;
        String mineType;
        int codec;
        int videoW;
        int videoH;
        int bitrate;
        int frameRate;
        int durationUs;
        int maxInputSize;

        try {
            JSONObject mJSONObject = new JSONObject(jsonStr);
            streamNo = mJSONObject.getInt("streamNo");
            streamType = mJSONObject.getInt("streamType");
            mineType = mJSONObject.getString("mineType");
            codec = mJSONObject.getInt("codec");
            videoW = mJSONObject.getInt("videoW");
            videoH = mJSONObject.getInt("videoH");
            bitrate = mJSONObject.getInt("bitrate");
            frameRate = mJSONObject.getInt("frameRate");
            durationUs = mJSONObject.getInt("durationUs");
            maxInputSize = mJSONObject.getInt("maxInputSize");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // The object is built only after every key has parsed, so a failed parse never yields a
        // half-filled format; the csd arrays stay null and their sizes stay 0.
        ICatchVideoFormat mICatchVideoFormat = new ICatchVideoFormat();

        mICatchVideoFormat.setStreamNo(streamNo);
        mICatchVideoFormat.setStreamType(streamType);
        mICatchVideoFormat.setMineType(mineType);
        mICatchVideoFormat.setCodec(codec);
        mICatchVideoFormat.setVideoW(videoW);
        mICatchVideoFormat.setVideoH(videoH);
        mICatchVideoFormat.setBitrate(bitrate);
        mICatchVideoFormat.setFrameRate(frameRate);
        mICatchVideoFormat.setDurationUs(durationUs);
        mICatchVideoFormat.setMaxInputSize(maxInputSize);

        return mICatchVideoFormat;
    }

}
