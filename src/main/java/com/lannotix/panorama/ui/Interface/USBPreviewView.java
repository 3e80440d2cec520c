/*
 * Declares the view operations for a USB preview screen and repeats most of PanoramaPreviewView's
 * methods. Unlike that interface, it has no setBatteryText or onCapture. It adds an audio
 * switcher, an image size setting text, a delay-capture countdown, a live layout, and YouTube and
 * Facebook button labels. Like the other interface it holds no state, and any non-abstract class
 * implementing it must define all of its methods.
 */
package com.lannotix.panorama.ui.Interface;

import android.graphics.Bitmap;

import com.lannotix.panorama.ui.adapter.SettingListAdapter;

public interface USBPreviewView {
    public void showPopupWindow(int type);

    public void dismissPopupWindow();

    public void setSettingBtnVisible(boolean isVisible);

    public void setSetupMainMenuVisibility(int visibility);

    public int getSetupMainMenuVisibility();

    public void setVideoRadioBtnVisibility(int visibility);

    public void setCaptureRadioBtnVisibility(int visibility);

    public void setTimepLapseRadioBtnVisibility(int visibility);

    public void setVideoRadioBtnChecked(boolean ischeck);

    public void setCaptureRadioBtnChecked(boolean ischeck);

    public void setTimepLapseRadioChecked(boolean ischeck);

    public void setBurstStatusIcon(int resourceId);

    public void setCaptureBtnBackgroundResource(int resId);

    public void setPvModeBtnBackgroundResource(int resId);

    public void setAudioSwitcherVisibility(int visibility);

    /**
     * Pairs with setAudioSwitcherVisibility: that method sets whether the switcher shows, and this
     * one sets its checked state.
     */
    public void setAudioSwitcherChecked(boolean checked);

    public void setCaptureBtnEnability(boolean enability);

    public void setWbStatusIcon(int resourceId);

    public void setAutoDownloadBitmap(Bitmap bitmap);

    public void setWbStatusVisibility(int visibility);

    public void setBatteryStatusVisibility(int visibility);

    public void setBatteryIcon(int resourceId);

    public void setWifiStatusVisibility(int visibility);

    public void setWifiIcon(int resourceId);

    public void setAutoDownloadVisibility(int visibility);

    public void setRecordingTimeVisibility(int visibility);

    public void setBurstStatusVisibility(int visibility);

    public void settimeLapseModeVisibility(int visibility);

    public void setVideoSizeLayoutVisibility(int visibility);

    public void setImageSizeLayoutVisibility(int visibility);

    public void setSettingMenuListAdapter(SettingListAdapter adapter);

    public void setActionBarTitle(int id);

    public void setVideoSizeInfo(String text);

    public void setSlowMotionVisibility(int visibility);

    public void settimeLapseModeIcon(int resourceId);

    public void setImageSizeInfo(String text);

    /**
     * Takes its own String, separate from setImageSizeInfo, so the two texts can be set
     * independently.
     */
    public void setImageSizeSettingText(String text);

    public void setRecordingTime(String text);

    public void setRemainCaptureCount(String text);

    public void setRemainRecordingTimeText(String text);

    public void setCarModeVisibility(int visibility);

    public void setUpsideVisibility(int visibility);

    public void setSupportPreviewTxvVisibility(int visibility);

    public void setBackBtnVisibility(boolean isVisible);

    public int getSurfaceViewWidth();

    public int getSurfaceViewHeight();

    /**
     * These last methods are declared without public, but interface methods are implicitly public,
     * so they are exactly as accessible as the rest.
     */
    void setDelayCaptureLayoutVisibility(int visibility);

    /**
     * The remaining time arrives already formatted as a String, so no formatting is expected of
     * the implementer.
     */
    void setDelayCaptureTextTime(String timeLeft);

    void setLiveLayoutVisibility(int visibility);

    /**
     * Overloaded: the int form takes an id and the String form takes the text itself, and
     * setFacebookBtnTxv is overloaded the same way.
     */
    void setYouTubeBtnTxv(int id);

    void setYouTubeBtnTxv(String youTubeState);

    void setFacebookBtnTxv(int id);

    void setFacebookBtnTxv(String text);
}
