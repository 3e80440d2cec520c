/*
 * Runnable queued by DeviceConnector.disconnect on the connection channel; it closes the socket
 * only while it is connected.
 */
package com.bralelor.camera.library.protocol;

class DisconnectTask implements Runnable {
    final DeviceConnector connector;

    DisconnectTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (connector.connection != null && connector.connection.isSocketConnected()) {
            connector.connection.disconnect();
        }
    }
}
