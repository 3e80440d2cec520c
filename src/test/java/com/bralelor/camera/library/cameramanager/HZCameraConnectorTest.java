/*
 * Checks the connector's link to a CameraServer. It covers a link left idle for 6 s that still
 * answers, and the distinct errors for a wrong hotspot, a dropped server and a stopped server. It
 * also checks that camera status changes reach a registered HZCameraStateObserver callback.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralelor.camera.library.CameraRig;

import org.junit.Test;

import java.net.Socket;

public class HZCameraConnectorTest extends CameraRig {

    @Test
    public void connectKeepsTheLinkAliveUntilDisconnected() throws Exception {
        connect();
        assertTrue(connector.isConnected());
        // Longer than the 5 s after which a silent link is dropped.
        Thread.sleep(6000);
        // Any answered command shows the link survived the wait.
        HZCameraSettings.sharedSettings().getFirmwareInfo(this);
        assertEquals("onSucceed kUnknown", await("onSucceed"));
        connector.disconnectCamera();
        assertEquals("onCameraDisconnected kNormal", await("onCameraDisconnected"));
        assertFalse(connector.isConnected());
    }

    @Test
    public void refusedHotspotDroppedLinkAndMissingCameraAreReported() throws Exception {
        connector.connectCamera("HomeWifi");
        assertEquals("onCameraConnectFailed kHotspotInvalid", await("onCameraConnectFailed"));
        connect();
        // The connect-time commands answered first, so that none is written into the closed link.
        HZCameraSettings.sharedSettings().getFirmwareInfo(this);
        await("onSucceed");
        camera.stop();
        assertEquals("onCameraDisconnected kRemoteError", await("onCameraDisconnected"));
        // The server is down now, so this attempt fails with an exception rather than as an
        // invalid hotspot.
        connector.connectCamera(SSID);
        assertEquals("onCameraConnectFailed kExceptionOccurs", await("onCameraConnectFailed"));
    }

    @Test
    public void cameraEventsReachTheObserver() throws Exception {
        HZCameraStateObserver.sharedObserver().registerCallback(this);
        try {
            // This socket reaches the server first, so the library's link gets status 1021 and is
            // then dropped. Closing the socket at the end of the block lets the next connect
            // succeed.
            try (Socket firstClient = new Socket("127.0.0.1", camera.port())) {
                connect();
                assertEquals("onSystemStatusChanged 1021", await("onSystemStatusChanged"));
                await("onCameraDisconnected");
            }
            connect();
            // Answered only once the camera has taken this link as its one client.
            HZCameraSettings.sharedSettings().getFirmwareInfo(this);
            await("onSucceed");
            camera.setCharging(true);
            assertEquals("onSystemStatusChanged 1043", await("onSystemStatusChanged"));
        } finally {
            // Unregistered in finally so the shared observer stops calling back into a finished
            // test.
            HZCameraStateObserver.sharedObserver().unregisterCallback(this);
        }
    }
}
