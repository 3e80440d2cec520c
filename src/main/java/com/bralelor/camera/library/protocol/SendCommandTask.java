/*
 * Command-channel task that sends one CommandRequest: when connected it registers the callback,
 * then writes the framed payload; otherwise it calls onSendRequestFailed.
 */
package com.bralelor.camera.library.protocol;

class SendCommandTask implements Runnable {
    final DeviceConnector connector;
    final CommandRequest request;
    final DeviceConnector.RequestCallback callback;

    SendCommandTask(DeviceConnector connector, CommandRequest request, DeviceConnector.RequestCallback callback) {
        this.connector = connector;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {

        // Registering before the write lets a fast reply find its callback already pending.
        if (connector.connection.isSocketConnected()) {
            // Insert request into the pending list.
            connector.responseProcessor.registerRequest(request, callback);

            // Write into output stream.
            connector.connection.send(request.getPayload());
        } else {
            // Connection is lost.
            callback.onSendRequestFailed(request);
        }
    }
}
