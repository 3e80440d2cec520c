/*
 * Keeps the SocketConnector it was built with and acts as the StreamOwner for StreamObserver.
 */
package com.bralelor.camera.library.connector;

class ConnectorRef implements SocketConnector.StreamObserver.StreamOwner {
    final SocketConnector connection;

    ConnectorRef(SocketConnector connector) {
        this.connection = connector;
    }
}
