/*
 * Wraps one camera. connect opens an SDK session over the network transport and, only when that
 * succeeds, builds the property, action and file helpers from the session's ID, which the getters
 * then hand out. All three helpers reach the native layer through that one session.
 */
package com.lannotix.panorama.MyCamera;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evsalor.control.core.jni.JCamera;
import com.evsalor.pancam.customer.ICatchPancamLog;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.lannotix.panorama.SdkApi.CameraAction;
import com.lannotix.panorama.SdkApi.CameraProperties;
import com.lannotix.panorama.SdkApi.FileOperation;

/**
 * One camera reached over Wi-Fi at ipAddress. Its properties, actions and files are available
 * only after connect has succeeded; before that the getters return null.
 */
public class MyCamera {
    private CameraType cameraType;
    private String cameraName;
    private String ipAddress;
    private int cameraId;
    private ICatchPancamSession panoramaSession;
    private CameraProperties cameraProperties;
    private CameraAction cameraAction;
    private FileOperation fileOperation;

    public MyCamera(CameraType cameraType, String cameraName, String ipAddress, int cameraId) {
        this.cameraType = cameraType;
        this.cameraName = cameraName;
        this.ipAddress = ipAddress;
        this.cameraId = cameraId;
    }

    /**
     * Blocks until the SDK session with the camera is prepared or has failed. enableLog turns the
     * SDK's own system log output on or off.
     */
    public boolean connect(boolean enableLog) {
        ICatchPancamLog.getInstance().setSystemLogOutput(enableLog);
        panoramaSession = ICatchPancamSession.createSession();
        // System resources give the screen density without needing an activity context; xdpi and
        // ydpi go to the SDK as the display's PPI.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        try {
            // The colour passed here is opaque black, as RGBA 0, 0, 0, 1.
            if (!panoramaSession.prepareSession(new ICatchINETTransport(ipAddress),
                    new ICatchGLColor(0f, 0f, 0f, 1f), new ICatchGLDisplayPPI(metrics.xdpi, metrics.ydpi))) {
                // A failed prepare returns before the helpers are built, so on a first connect the
                // getters keep returning null.
                return false;
            }
        } catch (IchTransportException e) {
            e.printStackTrace();
            return false;
        }
        // The session ID is read only after prepare succeeded, and every helper is keyed by it.
        int sessionID = panoramaSession.getSessionID();
        // Properties go through the SDK camera object for this session, while actions and files
        // call JNI with the bare ID.
        cameraProperties = new CameraProperties(JCamera.getCamera_Jni(sessionID));
        cameraAction = new CameraAction(sessionID);
        fileOperation = new FileOperation(sessionID);
        return true;
    }

    public CameraProperties getCameraProperties() {
        return cameraProperties;
    }

    public CameraAction getCameraAction() {
        return cameraAction;
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }
}
