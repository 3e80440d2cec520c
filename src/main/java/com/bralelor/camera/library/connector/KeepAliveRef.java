package com.bralelor.camera.library.connector;

import android.util.Log;

class KeepAliveRef implements SocketConnector.KeepAliveThread.KeepAliveOwner {
    final SocketConnector connection;

    KeepAliveRef(SocketConnector connector) {
        this.connection = connector;
    }

    /**
     * Every keep-alive sent refreshes lastSendTime.
     */
    public void onKeepAliveSent() {
        this.connection.lastSendTime = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - this.connection.connectTime;
        long timeoutMs = SocketConnector.KeepAliveThread.timeoutMs;
        // Reconnect when nothing arrived within the keep-alive timeout
        if (this.connection.connectTime > 0L && diffTime >= timeoutMs) {
            Log.w(this.connection.tag, "Connection timeout.");
            // The old connection is closed first, then the address and timeout from retryState are
            // dialled again.
            this.connection.closeConnection(SocketConnector.CloseReason.kCloseByNoKeepAlivePacketReceived, true);
            this.connection.connectInternal(this.connection.retryState.address, this.connection.retryState.timeout, true, true);
        }
    }
}
