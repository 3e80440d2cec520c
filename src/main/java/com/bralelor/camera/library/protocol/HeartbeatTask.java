/*
 * Command-channel task that answers and clears every pending request callback with a keep-alive
 * response.
 */
package com.bralelor.camera.library.protocol;

class HeartbeatTask implements Runnable {
    final DeviceConnector connector;

    HeartbeatTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.responseProcessor.sendHeartbeat();
    }
}
