/*
 * Command-channel task that uploads a StreamRequest: when connected it registers the callback,
 * then streams the frame; otherwise it calls onSendRequestFailed.
 */
package com.bralelor.camera.library.protocol;

class SendStreamTask implements Runnable {
    final DeviceConnector connector;
    final StreamRequest request;
    final DeviceConnector.StreamCallback callback;

    SendStreamTask(DeviceConnector connector, StreamRequest request, DeviceConnector.StreamCallback callback) {
        this.connector = connector;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {

        if (connector.connection.isSocketConnected()) {
            // Insert request into the pending list.
            connector.responseProcessor.registerRequest(request, callback);

            // getTotalLength is passed rather than the file length because the stream also carries
            // the markers, type byte and info group.
            connector.connection.sendStream(request.getStream(), request.getTotalLength(), callback);
        } else {
            // Connection is lost.
            callback.onSendRequestFailed(request);
        }
    }
}
