/*
 * Keeps one TCP socket to a device, together with the threads that serve it. connect opens the
 * socket and starts a StreamObserver that hands every received chunk to the listener. When
 * keep-alive is requested, it also starts a KeepAliveThread that writes a fixed packet whenever
 * nothing has been sent for more than intervalMs. send, sendStream and the keep-alive thread all
 * write through writeBytes under one class-wide lock, so their writes do not interleave. Every
 * close path ends in closeConnection, which stops both threads, swaps in a fresh unconnected
 * socket so the same connector can connect again, and tells the listener why.
 */
package com.bralelor.camera.library.connector;

import android.util.Log;

import com.bralelor.camera.library.callback.FileTransferCallbackAdapter;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.DeviceConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * Socket对象连接管理
 */
public class SocketConnector {
    String tag = "HZConnector";
    /**
     * Must also be a DeviceConnector, because the reader thread casts it to one to deliver
     * incoming bytes.
     */
    private ConnectionListener listener;
    /**
     * Each failed connect and each close replaces this with a new Socket, so it is not left null
     * afterwards.
     */
    private Socket socket;
    private KeepAliveThread keepAliveThread;
    private InputStream inputStream;
    private OutputStream outputStream;
    private StreamObserver inputObserver;

    /**
     * Created on a first keep-alive connect; stays null if keep-alive was never requested.
     */
    ConnectRetry retryState;
    /**
     * Set when the connection comes up and again on every received chunk, so it tracks the last
     * receive; 0 means reset.
     */
    long connectTime;
    /**
     * Set after each completed write; the keep-alive thread compares it with the clock to decide
     * whether a packet is due.
     */
    long lastSendTime;

    /**
     * Both owner objects are made once per connector and handed to the threads, which hold them
     * weakly and reach this connector through them.
     */
    private StreamObserver.StreamOwner inputOwner = new ConnectorRef
            (this);
    private KeepAliveThread.KeepAliveOwner keepAliveOwner = new KeepAliveRef(
            this);

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onDisconnectedByNoKeepAlive();

        void onDisconnectedByRemote();

        void onDisconnectedUnexpected();

        void onConnectFailed();
    }

    public SocketConnector(ConnectionListener lsn) {
        this.socket = this.createSocket();
        this.resetTimestamps();
        this.listener = lsn;
    }

    private synchronized void startOutputThread() {
        // A keep-alive thread that already exists is kept, so repeated connects do not start a
        // second one.
        if (this.keepAliveThread == null) {
            try {
                this.outputStream = this.socket.getOutputStream();
            } catch (IOException e) {
                // Failing to get the stream tears the connection down and reports
                // onDisconnectedUnexpected.
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
                return;
            }

            this.keepAliveThread = new SocketConnector.KeepAliveThread
                    (this.outputStream, this.keepAliveOwner);
            this.keepAliveThread.start();
        }
    }

    private Socket createSocket() {
        return new Socket();
    }

    private void resetTimestamps() {
        this.connectTime = 0L;
        this.lastSendTime = 0L;
    }

    private synchronized void startInputThread() {
        // Same guard as on the output side: one reader thread per connection.
        if (this.inputObserver == null) {
            try {
                this.inputStream = this.socket.getInputStream();
            } catch (IOException e) {
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
                return;
            }

            this.inputObserver = new StreamObserver(this.inputStream, this
                    .inputOwner);
            this.inputObserver.start();
        }
    }

    public boolean isSocketConnected() {
        return this.socket.isConnected();
    }

    /**
     * The lock is on the class, not the instance, so writes from every connector and every
     * keep-alive thread in the process are serialized. A null stream is skipped without error.
     */
    private static void writeBytes(OutputStream outputStream, byte[] bytes)
            throws IOException {
        if (outputStream != null) {
            synchronized (SocketConnector.class) {
                outputStream.write(bytes);
                outputStream.flush();
            }
        }
    }

    /**
     * Runs connectInternal as a first attempt. With keep-alive it starts a fresh retry state, and
     * the listener hears either onConnected or onConnectFailed.
     */
    public void connect(SocketAddress address, int timeout, boolean
            keepAlive) {
        this.connectInternal(address, timeout, keepAlive, false);
    }

    public void disconnect() {
        this.closeWithReason(SocketConnector.CloseReason.kNormal);
    }

    public synchronized void send(byte[] bytes) {
        // The stream is fetched lazily because, without keep-alive, nothing else fetches it on
        // connect.
        if (this.outputStream == null) {
            try {
                this.outputStream = this.socket.getOutputStream();
            } catch (IOException e) {
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
                return;
            }
        }

        if (this.outputStream != null) {
            try {
                writeBytes(this.outputStream, bytes);
                // Only a completed write and flush moves lastSendTime.
                this.lastSendTime = System.currentTimeMillis();
            } catch (IOException e) {
                // A write failure closes the connection with kExceptionOccurs, which reports
                // onDisconnectedUnexpected.
                Log.e(this.tag, "Send data failed.");
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
            }

        }
    }

    public synchronized void sendStream(InputStream inputStream, long
            totalLength, SocketConnector.StreamProgress progress) {
        if (this.outputStream == null) {
            try {
                this.outputStream = this.socket.getOutputStream();
            } catch (IOException e) {
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
                return;
            }
        }

        // A null source only logs a warning; the connection stays open.
        if (inputStream == null) {
            Log.w(this.tag, "Try to send data from empty stream.");
        } else {
            if (this.outputStream != null) {
                try {
                    int cursor = 0;
                    int capacity = 2048;
                    byte[] buffer = new byte[capacity];

                    // The whole upload is one packet: the keep-alive thread, which writes under
                    // the same lock, waits until it has gone out.
                    synchronized (SocketConnector.class) {
                        int rest;
                        while ((rest = inputStream.read(buffer, 0, capacity)) != -1) {
                            cursor += rest;
                            // A short read, whether at the end or mid-stream, is copied into an
                            // exact-size array so only the bytes actually read are sent.
                            if (rest < capacity) {
                                byte[] bytes = ProtocolUtils.copyRange(buffer, 0, rest);
                                writeBytes(this.outputStream, bytes);
                            } else {
                                writeBytes(this.outputStream, buffer);
                            }

                            // Each chunk updates lastSendTime, so the keep-alive thread stays quiet
                            // after a transfer.
                            Arrays.fill(buffer, (byte) 0);
                            this.lastSendTime = System.currentTimeMillis();
                            // progress must be a FileTransferCallbackAdapter, since it is cast to
                            // one. The percentage is bytes sent over totalLength, truncated: with
                            // totalLength 10000 the first 2048-byte chunk gives 20. A totalLength
                            // of 0 makes the float division infinite, and the int cast turns that
                            // into Integer.MAX_VALUE.
                            if (progress != null) {
                                int percentage = (int) ((float) cursor /
                                        (float) totalLength * 100.0F);
                                ((FileTransferCallbackAdapter) progress).notifyProgress(percentage);
                            }
                        }
                    }

                    new StringBuilder().append("Send stream total length: ")
                            .append(cursor).toString();
                    // A successful transfer returns here; only an IOException reaches the close
                    // below.
                    return;
                } catch (IOException e) {
                    // Reported below.
                }

                Log.e(this.tag, "Send stream failed.");
                this.closeWithReason(SocketConnector
                        .CloseReason.kExceptionOccurs);
            }

        }
    }

    void connectInternal(SocketAddress address, int timeout, boolean
            keepAlive, boolean isRetry) {
        // Retry bookkeeping happens only with keep-alive. A first attempt starts a new
        // ConnectRetry at zero failures; a retry counts one more failure before it tries.
        if (keepAlive) {
            if (this.retryState == null || !isRetry) {
                this.retryState = new SocketConnector.ConnectRetry(address,
                        timeout);
            } else {
                this.retryState.recordFailure();
            }
        }

        try {
            // Blocks for up to timeout milliseconds; 0 means no limit.
            this.socket.connect(address, timeout);
        } catch (IOException e) {
            Log.w(this.tag, "Exception occurs when connecting.");
            if (this.socket != null) {
                if (this.socket.isConnected()) {
                    try {
                        this.socket.close();
                    } catch (IOException closeException) {
                        Log.e(this.tag, "Error occurs when close socket.");
                    }
                }

                this.socket = null;
            }

            // The failed socket is replaced so the next attempt starts on an unused one, and both
            // timestamps are zeroed.
            this.socket = this.createSocket();
            this.resetTimestamps();
            if (this.listener != null) {
                // A first attempt reports onConnectFailed. A retry reports only when keep-alive is
                // on and no retries remain: with maxFailures 1, the first retry raises
                // failureCount to 1, so if it fails, canRetry is false and
                // onDisconnectedByNoKeepAlive fires. keepAlive is tested first, so a null
                // retryState is never read.
                if (!isRetry) {
                    this.listener.onConnectFailed();
                } else if (keepAlive && !this.retryState.canRetry()) {
                    this.listener.onDisconnectedByNoKeepAlive();
                }
            }

            return;
        }

        if (this.socket.isConnected()) {
            Log.i(this.tag, "Connector ready.");
            this.connectTime = System.currentTimeMillis();
            // The reader starts on every successful connect. The keep-alive writer starts only
            // when requested, and that success also clears the failure count.
            this.startInputThread();
            if (keepAlive) {
                this.retryState.resetFailures();
                this.startOutputThread();
            }

            // A successful retry is not reported to the listener.
            if (this.listener != null && !isRetry) {
                this.listener.onConnected();
            }
        }

    }

    /**
     * Every internal failure passes through here with isRetry false, so the listener hears about
     * it.
     */
    private void closeWithReason(SocketConnector.CloseReason reason) {
        this.closeConnection(reason, false);
    }

    /**
     * The reader is let go first, so the close it then sees is not reported as a remote one. The
     * streams are closed next, and a reference is kept if its close throws. The socket is always
     * replaced in finally so the next connect starts clean. The keep-alive thread stops afterwards,
     * and listener callbacks are skipped for retries.
     */
    void closeConnection(SocketConnector.CloseReason reason, boolean
            isRetry) {
        if (this.inputObserver != null) {
            this.inputObserver.terminate();
            this.inputObserver = null;
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                this.inputStream = null;
            } catch (IOException e) {
                // Keep the reference when closing fails.
            }
        }

        if (this.outputStream != null) {
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException e) {
                // Keep the reference when closing fails.
            }
        }

        try {
            if (this.socket != null && !this.socket.isClosed()) {
                if (!this.socket.isInputShutdown()) {
                    this.socket.shutdownInput();
                }

                if (!this.socket.isOutputShutdown()) {
                    this.socket.shutdownOutput();
                }

                if (!this.socket.isClosed()) {
                    this.socket.close();
                }
            }
        } catch (IOException e) {
            Log.e(this.tag, "Close connector failed.");
        } finally {
            this.socket = this.createSocket();
        }

        this.resetTimestamps();
        if (this.keepAliveThread != null) {
            this.keepAliveThread.terminate();
            this.keepAliveThread = null;
        }

        Log.i(this.tag, "drop. - " + isRetry);
        if (this.listener != null && !isRetry) {
            // disconnect gives kNormal, stream and write failures give kExceptionOccurs, and the
            // reader thread's exit gives kCloseByRemoteServer; each reason maps to one listener
            // callback.
            switch (reason) {
                case kExceptionOccurs:
                    this.listener.onDisconnectedUnexpected();
                    break;
                case kCloseByRemoteServer:
                    this.listener.onDisconnectedByRemote();
                    break;
                case kCloseByNoKeepAlivePacketReceived:
                    this.listener.onDisconnectedByNoKeepAlive();
                    break;
                case kNormal:
                    this.listener.onDisconnected();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A marker with no methods; sendStream casts whatever it receives to
     * FileTransferCallbackAdapter.
     */
    public interface StreamProgress {

    }

    /**
     * Counts consecutive failed retries for one keep-alive connection and stores that connection's
     * address and timeout.
     */
    static class ConnectRetry {
        private int maxFailures;
        private int failureCount;
        SocketAddress address;
        int timeout;

        ConnectRetry(SocketAddress addr, int timeout) {
            // One allowed failure: canRetry holds only while failureCount is 0.
            this.maxFailures = 1;
            this.failureCount = 0;
            this.address = addr;
            this.timeout = timeout;
        }

        boolean canRetry() {
            return this.failureCount < this.maxFailures;
        }

        void resetFailures() {
            this.failureCount = 0;
        }

        void recordFailure() {
            ++this.failureCount;
        }
    }

    /**
     * Writes keepAlivePacket about once per intervalMs while the connection is idle. It holds the
     * stream and the owner weakly, and terminate clears both so the loop ends at its next check.
     */
    static class KeepAliveThread extends Thread {
        private boolean stopped = false;
        private WeakReference<OutputStream> outputRef;
        private WeakReference<SocketConnector.KeepAliveThread
                .KeepAliveOwner> ownerRef;
        private static String threadName = "HZKeepAlive";
        private static byte[] keepAlivePacket = new byte[]{2, 2, 2, 2, 7, 3,
                1, 15, 15, 15, 15, 7, 7};
        /**
         * intervalMs is both the sleep between checks and the idle limit; timeoutMs is five
         * intervals, 5000 ms with the default.
         */
        static long intervalMs = 1000L;
        static long timeoutMs;

        KeepAliveThread(OutputStream outputStream, SocketConnector
                .KeepAliveThread.KeepAliveOwner owner) {
            this.outputRef = new WeakReference(outputStream);
            this.ownerRef = new WeakReference(owner);
            this.setName(threadName);
        }

        void terminate() {
            this.stopped = true;
            this.outputRef = null;
            this.ownerRef = null;
        }

        private KeepAliveOwner currentOwner() {
            WeakReference<KeepAliveOwner> ref = this.ownerRef;
            return ref != null ? ref.get() : null;
        }

        public void run() {
            super.run();
            while (!this.stopped && this.outputRef != null) {
                try {
                    KeepAliveOwner owner = currentOwner();
                    // The owner must be a KeepAliveRef. A packet is skipped when lastSendTime is
                    // at most intervalMs old. After a reset, lastSendTime is 0, so the difference
                    // is the whole clock value and a packet goes out at once. With no owner left,
                    // a packet is sent on every pass.
                    if (owner != null && System.currentTimeMillis() -
                            ((KeepAliveRef) owner).connection.lastSendTime <= intervalMs) {
                        // Data was sent recently, no keep alive packet needed yet.
                        Thread.sleep(intervalMs);
                        continue;
                    }

                    // If the stream has been collected, writeBytes receives null and sends
                    // nothing.
                    SocketConnector.writeBytes(this
                            .outputRef.get(), keepAlivePacket);
                    owner = currentOwner();
                    if (owner != null) {
                        ((KeepAliveRef) owner).onKeepAliveSent();
                    }
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    // An interrupt or a write error only logs and ends this thread; it does not
                    // close the connection.
                    KeepAliveOwner owner = currentOwner();
                    if (owner != null) {
                        Log.e(((KeepAliveRef) owner).connection.tag,
                                "Keep alive thread stopped with " +
                                        "exception.");
                    }
                    return;
                } catch (IOException e) {
                    KeepAliveOwner owner = currentOwner();
                    if (owner != null) {
                        Log.e(((KeepAliveRef) owner).connection.tag,
                                "Output stream closed.");
                    }
                    return;
                }
            }
        }

        static {
            timeoutMs = KeepAliveThread.intervalMs * 5L;
        }

        public interface KeepAliveOwner {

        }
    }

    /**
     * Reads the socket input until end of stream or an error, passing each chunk to the
     * connector's listener. When reading stops and the owner is still set, it closes the
     * connection as a remote close.
     */
    static class StreamObserver extends Thread {
        private boolean stopped = false;
        private String logTag = "InStreamObserverThread";
        /**
         * volatile, so the reader sees terminate clear the owner while it is blocked in read.
         */
        private volatile WeakReference<StreamOwner> ownerRef;
        private WeakReference<InputStream> streamRef;

        public StreamObserver(InputStream inputStream, StreamOwner owner) {
            this.streamRef = new WeakReference(inputStream);
            this.ownerRef = new WeakReference(owner);
            this.setName("HZObserver");
        }

        /**
         * The owner is let go first, so the reader exits without reporting the close. Closing the
         * stream unblocks a read in progress.
         */
        public void terminate() {
            this.stopped = true;
            this.ownerRef = null;
            if (this.streamRef != null) {
                InputStream inputStream = this.streamRef.get
                        ();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(this.logTag, "Close input stream failed.");
                    }

                    this.streamRef = null;
                }
            }
        }

        public void run() {
            super.run();
            // Checked only once, so a terminate before start makes the thread exit at once.
            if (!this.stopped) {
                WeakReference<InputStream> streamRef = this.streamRef;
                if (streamRef != null) {
                    try {
                        InputStream inputStream = streamRef.get();
                        if (inputStream != null) {
                            this.readLoop(inputStream);
                        }
                    } catch (IOException e) {
                        Log.e(this.logTag, "Read data from input stream failed" +
                                ".");
                    }

                    // Both end of stream and a read error arrive here, so both are reported as
                    // kCloseByRemoteServer.
                    WeakReference<StreamOwner> ownerRef = this.ownerRef;
                    if (ownerRef != null) {
                        StreamOwner owner = ownerRef.get();
                        if (owner != null) {
                            (((ConnectorRef) owner).connection)
                                    .closeConnection(SocketConnector
                                            .CloseReason.kCloseByRemoteServer, false);
                        }
                    }
                }
            }

        }

        /**
         * 从InputStream中读入数据
         */
        private int readLoop(InputStream inputStream) throws IOException {
            byte[] buffer = new byte[2048];
            int cursor = 0;

            int rest;
            while ((rest = inputStream.read(buffer, 0, buffer.length)) != -1) {
                // The buffer is reused on the next read, so each chunk is copied into its own
                // array before delivery.
                byte[] bytes = new byte[rest];
                System.arraycopy(buffer, 0, bytes, 0, rest);
                // The owner reference is read into a local once per chunk, so a terminate in
                // between leaves the chunk either delivered or skipped, never half-handled.
                WeakReference<StreamOwner> ownerRef = this.ownerRef;
                if (ownerRef != null) {
                    StreamOwner ownerValue = ownerRef.get();
                    if (ownerValue != null) {
                        ConnectorRef owner = (ConnectorRef) ownerValue;
                        // Every received chunk refreshes connectTime.
                        owner.connection.connectTime = System.currentTimeMillis();
                        if (owner.connection.listener != null) {
                            ((DeviceConnector) owner.connection.listener).processIncoming(bytes);
                        }
                    }
                }

                cursor += rest;
            }

            return cursor;
        }

        public interface StreamOwner {

        }

    }

    /**
     * Each reason selects exactly one listener callback in closeConnection.
     */
    enum CloseReason {
        kNormal,
        kExceptionOccurs,
        kCloseByRemoteServer,
        kCloseByNoKeepAlivePacketReceived;
    }
}
