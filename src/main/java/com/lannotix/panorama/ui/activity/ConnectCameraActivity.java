/*
 * Connects the app to the panorama camera over Wi-Fi and opens the live preview. Tapping connect
 * shows a progress dialog, reads the SSID on the UI thread, and then runs beginConnectCamera on a
 * new thread. That method creates the camera in CameraManager with the SSID as its name and the
 * address from getCameraIp, then blocks in connect. Outcomes come back to the UI thread through
 * mHandler: a timeout dialog on failure, or saving the camera slot and opening
 * PanoramaPreviewActivity on success.
 */
package com.lannotix.panorama.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.MyCamera.CameraType;
import com.lannotix.panorama.MyCamera.MyCamera;
import com.lannotix.panorama.R;
import com.lannotix.panorama.SdkApi.CameraProperties;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.SystemInfo.HotSpot;
import com.lannotix.panorama.data.SystemInfo.MWifiManager;
import com.lannotix.panorama.data.entity.CameraSlot;
import com.lannotix.panorama.db.CameraSlotSQLite;
import com.lannotix.panorama.ui.ExtendComponent.MyProgressDialog;
import com.lannotix.panorama.ui.appdialog.AppDialog;
import com.lannotix.panorama.utils.VoiceUtils;

public class ConnectCameraActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btn_back;
    private TextView btn_connect;
    /**
     * Created on the main thread, so the runnables the worker posts can close dialogs and start
     * activities.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        initView();
        VoiceUtils.getVoiceUtils(this).playVoice("去连接.mp3");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoiceUtils.getVoiceUtils(this).end();
    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        btn_connect = findViewById(R.id.btn_connect);
        btn_back.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_connect) {
            // The SSID is read before the worker starts and passed in as the camera's name.
            final String cameraName = MWifiManager.getSsid(this);
            MyProgressDialog.showProgressDialog(this, R.string.action_processing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    beginConnectCamera(getCameraIp(), cameraName);
                }
            }).start();
        }
    }

    private String getCameraIp() {
        // The address is chosen in order. With the hotspot on, it is the first connected client.
        // Otherwise, with live disabled, it is the camera.pano.ip system property or a built-in
        // default. Otherwise it is AppInfo.inputIp.
        if (HotSpot.isApEnabled(this)) {
            return HotSpot.getFirstConnectedHotIP();
        } else if (!AppInfo.enableLive) {
            return System.getProperty("camera.pano.ip", "192.168.1.1");
        } else {
            return AppInfo.inputIp;
        }
    }

    private void beginConnectCamera(String cameraIp, final String cameraName) {
        CameraManager.getInstance().createCamera(CameraType.PANORAMA_CAMERA, cameraName, cameraIp, 1);
        final MyCamera myCamera = CameraManager.getInstance().getCurCamera();

        // connect blocks the worker thread. On failure the progress dialog is closed and a timeout
        // dialog is shown, and the activity stays open.
        if (!myCamera.connect(true)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyProgressDialog.closeProgressDialog();
                    AppDialog.showDialogWifi(ConnectCameraActivity.this, getString(R.string.dialog_timeout));
                }
            });
            return;
        }

        // The camera's date is set only when the camera reports that it supports the date-time
        // property.
        if (myCamera.getCameraProperties().hasFuction(CameraProperties.PROPERTY_DATE_TIME)) {
            myCamera.getCameraProperties().setCameraDate();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A slot is inserted only for a name not already stored, so reconnecting to the
                // same camera adds no duplicate.
                if (!CameraSlotSQLite.getInstance().isExisted(cameraName)) {
                    CameraSlotSQLite.getInstance().insert(new CameraSlot(true, cameraName, CameraType.PANORAMA_CAMERA, null, true));
                }
                MyProgressDialog.closeProgressDialog();
                Intent intent = new Intent(ConnectCameraActivity.this, PanoramaPreviewActivity.class);
                startActivity(intent);
                // Finishing here means Back from the preview does not return to this screen.
                finish();
            }
        });
    }
}
