/*
 * Singleton entry point that prepares storage folders and logging, holds the caller's callback and
 * output folder, and connects to the panorama camera. connectCamera checks the output folder on
 * the calling thread. A worker thread then picks the camera address, creates and connects the
 * camera through CameraManager, and posts the result to the handler; success also opens the
 * preview activity.
 */
package com.lannotix.panorama.Application;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.lannotix.panorama.ContextProvider;
import com.lannotix.panorama.Listener.PanoramaCallback;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.MyCamera.CameraType;
import com.lannotix.panorama.MyCamera.MyCamera;
import com.lannotix.panorama.R;
import com.lannotix.panorama.SdkApi.CameraProperties;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.AppInfo.ConfigureInfo;
import com.lannotix.panorama.data.SystemInfo.HotSpot;
import com.lannotix.panorama.ui.activity.PanoramaPreviewActivity;
import com.lannotix.panorama.utils.FileOpertion.FileOper;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;

public class PanoramaSDK {

    private PanoramaCallback mCallback;
    private String mOutputFolder;
    /**
     * A no-argument Handler binds to the looper of the thread that first builds the instance, so
     * the first getInstance call needs a looper thread, and connection results run there.
     */
    private Handler mHandler = new Handler();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PanoramaSDK sInstance;

    private PanoramaSDK() {

    }

    public static PanoramaSDK getInstance() {
        if (sInstance == null) {
            synchronized (PanoramaSDK.class) {
                if (sInstance == null) {
                    sInstance = new PanoramaSDK();
                }
            }
        }
        // init runs on every getInstance call, not only at creation, so the folders are re-created
        // and the logger reset each time.
        sInstance.init();
        return sInstance;
    }

    private void init() {
        // 初始化文件夹
        FileOper.createDirectory(Environment.getExternalStorageDirectory().toString() + "/DCIM/720Cam/720photo/");// 照片专用文件夹
        FileOper.createDirectory(Environment.getExternalStorageDirectory().toString() + "/DCIM/720Cam/720video/");// 视频专用文件夹
        PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder().tag("Panorama").build();
        // Clearing first keeps repeated init calls from stacking logger adapters.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(strategy));
    }

    public PanoramaSDK initCfg() {
        ConfigureInfo.getInstance().initCfgInfo(getContext());
        return this;
    }

    public static Context getContext() {
        return ContextProvider.get().getContext();
    }

    public PanoramaCallback getCallback() {
        return mCallback;
    }

    public PanoramaSDK setCallback(PanoramaCallback mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    public String getOutputFolder() {
        return mOutputFolder;
    }

    public PanoramaSDK setOutputFolder(String mOutputFolder) {
        this.mOutputFolder = mOutputFolder;
        return this;
    }

    public void connectCamera(final String ssid) {
        // A null or empty folder skips the check; otherwise mkdirs is tried, and the connection is
        // aborted only if the folder still does not exist. This failure is reported on the calling
        // thread, not through the handler.
        if (!TextUtils.isEmpty(mOutputFolder)) {
            File outputFile = new File(mOutputFolder);
            outputFile.mkdirs();
            if (!outputFile.exists()) {
                if (mCallback != null) {
                    mCallback.onConnectFailed("输出路径不正确");
                }
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                beginConnectCamera(getCameraIp(), ssid);
            }
        }).start();
    }

    /**
     * Address order: a client of the enabled hotspot first, then, with live mode off, the
     * camera.pano.ip system property or its default, else the user-entered address.
     */
    private String getCameraIp() {
        if (HotSpot.isApEnabled(getContext())) {
            return HotSpot.getFirstConnectedHotIP();
        } else if (!AppInfo.enableLive) {
            return System.getProperty("camera.pano.ip", "192.168.1.1");
        } else {
            return AppInfo.inputIp;
        }
    }

    private void beginConnectCamera(String ip, String ssid) {
        // The camera is created first, then read back as the current camera before connecting.
        CameraManager.getInstance().createCamera(CameraType.PANORAMA_CAMERA, ssid, ip, 1);
        MyCamera camera = CameraManager.getInstance().getCurCamera();
        if (camera.connect(true)) {
            // The camera date is set only when the camera supports the date property.
            if (camera.getCameraProperties().hasFuction(CameraProperties.PROPERTY_DATE_TIME)) {
                camera.getCameraProperties().setCameraDate();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onConnectSucceed();
                    }
                    Intent intent = new Intent(getContext(), PanoramaPreviewActivity.class);
                    // The new-task flag lets startActivity work from the provider's context even
                    // when that context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onConnectFailed(getContext().getString(R.string.dialog_timeout));
                    }
                }
            });
        }
    }
}
