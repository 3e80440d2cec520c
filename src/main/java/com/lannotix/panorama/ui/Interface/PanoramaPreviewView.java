/*
 * Declares the operations a panorama preview screen offers: it opens and closes a popup chosen by
 * an int type, and sets the visibility, checked state, icons and texts of its controls and status
 * indicators. It also installs a settings list adapter, reports the surface view's width and
 * height, and takes a capture callback with an int. It holds no state and sets no order of calls,
 * and any non-abstract class implementing it must define every method.
 */
package com.lannotix.panorama.ui.Interface;

import android.graphics.Bitmap;

import com.lannotix.panorama.ui.adapter.SettingListAdapter;

public interface PanoramaPreviewView {
    public void showPopupWindow(int type);
    public void dismissPopupWindow();
    /**
     * Unlike most visibility setters here, this one and setBackBtnVisibility take a boolean rather
     * than an int.
     */
    public void setSettingBtnVisible(boolean isVisible);
    /**
     * Visibility is passed and returned as a plain int, so a value read from
     * getSetupMainMenuVisibility can be handed straight back to this setter.
     */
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
    public void setCaptureBtnEnability(boolean enability);
    public void setWbStatusIcon(int resourceId);
    public void setAutoDownloadBitmap(Bitmap bitmap);
    public void setWbStatusVisibility(int visibility);
    public void setBatteryStatusVisibility(int visibility);
    public void setBatteryIcon(int resourceId);
    public void setBatteryText(String text);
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
    public void setRecordingTime(String text);
    public void setRemainCaptureCount(String text);
    public void setRemainRecordingTimeText(String text);
    public void setCarModeVisibility(int visibility);
    public void setUpsideVisibility(int visibility);
    public void setSupportPreviewTxvVisibility(int visibility);
    public void setBackBtnVisibility(boolean isVisible);
    /**
     * Both surface dimensions come back as plain ints, and nothing declared here fixes their unit.
     */
    public int getSurfaceViewWidth();
    public int getSurfaceViewHeight();
    public void onCapture(int value);
}
