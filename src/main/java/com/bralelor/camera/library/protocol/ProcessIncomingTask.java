/*
 * Runnable that carries one received payload, so its handling can be queued for another thread.
 */
package com.bralelor.camera.library.protocol;

class ProcessIncomingTask implements Runnable {
    final DeviceConnector connector;
    final byte[] payload;

    ProcessIncomingTask(DeviceConnector connector, byte[] payload) {
        this.connector = connector;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The payload goes to the connector's response processor unchanged.
        connector.responseProcessor.processIncoming(payload);
    }
}
