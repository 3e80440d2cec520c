/*
 * Runnable that DeviceConnector queues on its connection channel; running it asks the connector's
 * SocketConnector to connect to the stored address.
 */
package com.bralelor.camera.library.protocol;

import java.net.InetSocketAddress;

class ConnectTask implements Runnable {
    final DeviceConnector connector;
    final InetSocketAddress address;

    ConnectTask(DeviceConnector connector, InetSocketAddress address) {
        this.connector = connector;
        this.address = address;
    }

    @Override
    public void run() {
        connector.connection.connect(address, 30 * 1000, true);
    }
}
