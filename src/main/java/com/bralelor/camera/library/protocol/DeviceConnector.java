package com.bralelor.camera.library.protocol;

import com.bralelor.camera.library.connector.CommandExecutor;
import com.bralelor.camera.library.connector.SocketConnector;

import java.net.InetSocketAddress;

public class DeviceConnector implements SocketConnector.ConnectionListener {
    private String tag = "HZDeviceConnector";

    private static DeviceConnector instance;

    private CommandExecutor connectionChannel;          // Targeting connection tasks.
    private CommandExecutor commandChannel;             // Targeting sending command tasks.

    private DeviceListener deviceListener;              // Event listeners of the device.

    SocketConnector connection;                         // Dealing with socket.
    ResponseProcessor responseProcessor;


    // region - Interface

    /**
     * Singleton.
     * @return Unique instance of {@code DeviceConnector}.
     */
    public static DeviceConnector getInstance() {
        synchronized (DeviceConnector.class) {
            if (instance == null) {
                instance = new DeviceConnector();
            }
        }

        return instance;
    }

    /**
     * Set connection state listener
     * @param listener Listener for that
     */
    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    /**
     * Open up the socket connection.
     */
    public void connect(InetSocketAddress remoteAddress) {
        // Connect to the remote host on the connection channel.
        connectionChannel.execute(new ConnectTask(this, remoteAddress));
    }

    /**
     * Disconnect the socket connection.
     */
    public void disconnect() {
        connectionChannel.execute(new DisconnectTask(this));
    }

    /**
     * Set the default callback fired when unknown requests incomes
     * @param callback
     * Default callback
     */
    public void setDefaultCallback(RequestCallback callback) {
        responseProcessor.setDefaultCallback(callback);
    }

    /**
     * Send the {@code request} through the command channel.
     *
     * @param request   Socket request waiting for sending out.
     */
    public void sendCommand(CommandRequest request, RequestCallback callback) {
        if (request == null) return;

        commandChannel.execute(new SendCommandTask(this, request, callback));
    }

    public void sendStreamCommand(StreamRequest request, StreamCallback callback) {
        if (request == null) return;

        commandChannel.execute(new SendStreamTask(this, request, callback));
    }

    /**
     * Feed raw bytes to the response processor.
     */
    public void processIncoming(byte[] bytes) {
        commandChannel.execute(new ProcessIncomingTask(this, bytes));
    }

    // endregion

    /*  Inner channels  */

    // Answer all pending requests with a keep-alive response.
    private void scheduleHeartbeat() {
        if (commandChannel != null) {
            commandChannel.execute(new HeartbeatTask(this));
        }
    }


    /*  Life cycle  */

    private DeviceConnector() {
        connection = new SocketConnector(this);
        responseProcessor = new ResponseProcessor();

        ensureConnectionChannel();
        ensureCommandChannel();
    }

    private synchronized void ensureConnectionChannel() {
        if (connectionChannel != null && !connectionChannel.isRunning()) {
            connectionChannel = null;
        }

        if (connectionChannel == null) {
            connectionChannel = new CommandExecutor("HZConnection");
        }
    }

    private synchronized void ensureCommandChannel() {
        if (commandChannel != null && !commandChannel.isRunning()) {
            commandChannel = null;
        }

        if (commandChannel == null) {
            commandChannel = new CommandExecutor("HZCommand");
        }
    }


    /*  @Implement SocketConnector.ConnectionListener  */

    @Override
    public void onConnected() {
        ensureConnectionChannel();
        ensureCommandChannel();

        // Check if the socket is connected.
        if (deviceListener != null
                && connection != null
                && connection.isSocketConnected()) {

            deviceListener.onDeviceConnected();
        }
    }

    @Override
    public void onDisconnected() {
        // Flush pending requests.
        scheduleHeartbeat();

        if (deviceListener != null) {
            deviceListener.onDeviceDisconnected();
        }
    }

    @Override
    public void onDisconnectedByNoKeepAlive() {
        // Flush pending requests.
        scheduleHeartbeat();

        if (deviceListener != null) {
            deviceListener.onDeviceDisconnectedByNoKeepAlivePacketReceived();
        }
    }

    @Override
    public void onDisconnectedByRemote() {
        // Flush pending requests.
        scheduleHeartbeat();

        if (deviceListener != null) {
            deviceListener.onDeviceDisconnectedByRemoteDevice();
        }
    }

    @Override
    public void onDisconnectedUnexpected() {
        // Flush pending requests.
        scheduleHeartbeat();

        if (deviceListener != null) {
            deviceListener.onDeviceDisconnectedUnexpected();
        }
    }

    @Override
    public void onConnectFailed() {
        if (deviceListener != null) {
            deviceListener.onDeviceConnectFailed();
        }
    }


    /*  Ancillaries  */

    public interface DeviceListener {
        void onDeviceConnected();

        void onDeviceConnectFailed();


        void onDeviceDisconnected();

        void onDeviceDisconnectedByNoKeepAlivePacketReceived();

        void onDeviceDisconnectedByRemoteDevice();

        void onDeviceDisconnectedUnexpected();
    }

    public interface StreamCallback extends RequestCallback, SocketConnector.StreamProgress {

    }

    public interface RequestCallback {
        /**
         * Callback upon the device respond to the certain request.
         * @param response Response packet from device
         * @return Should remove the callback from queue after replied.
         */
        boolean onRespond(Protocol.Packet response);

        /**
         * Fired when failed to send out the request.
         * @param request Request object.
         */
        void onSendRequestFailed(Protocol.Keyed request);

        /**
         * Timeout interval that the request will stay in the internal requests queue.
         * @return Milliseconds of waiting.
         */
        int getTimeoutInterval();

        /**
         * Timeout handler.
         * @param messageName Key of the timed out request.
         */
        void onTimeout(String messageName);

        long getTimestamp();

        void updateTimestamp();
    }

    public abstract static class TimedCallback implements RequestCallback {
        private long timestamp;

        public TimedCallback() {
            timestamp = System.currentTimeMillis();
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void updateTimestamp() {
            timestamp = System.currentTimeMillis();
        }

        @Override
        public int getTimeoutInterval() {
            return 30 * 1000;
        }

        @Override
        public void onTimeout(String messageName) { }
    }
}
