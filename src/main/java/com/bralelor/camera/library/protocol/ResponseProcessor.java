package com.bralelor.camera.library.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.connector.SynchronizedMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Response processor.
 */
class ResponseProcessor {
    private final Boolean lock = true;                      // Thread locker.

    private  DeviceConnector.RequestCallback defaultCallback;    // The default callback for unknown request packets. Can be NULL.
    private TimeoutMonitor monitor;                          // Daemon monitor for interval time checking.
    private SynchronizedMap<Request, DeviceConnector.RequestCallback> pendingRequests;  // Pending requests waiting for the device response.

    private ArrayList<byte[]> buffer;                 // Income packets.

    ResponseProcessor() {
        pendingRequests = new SynchronizedMap<>();
        buffer = new ArrayList<>();

        if (monitor == null) {
            monitor = new TimeoutMonitor(this);
            monitor.start();
        }
    }


    /*  Packets buffering */

    private void bufferData(byte[] data) {
        synchronized (lock) {
            buffer.add(data);
        }
    }

    void setDefaultCallback(DeviceConnector.RequestCallback callback) {
        this.defaultCallback = callback;
    }

    void sendHeartbeat() {
        // Broadcast an imitating response packet.
        broadcastResponse(JsonResponse.createKeepAliveResponse());
    }

    private void clearBuffer() {
        synchronized (lock) {
            buffer.clear();
        }
    }


    /* Client interface */

    void registerRequest(Request request, DeviceConnector.RequestCallback callback) {
        pendingRequests.putValue(request, callback);
    }

    /**
     * Process and classify the response return by the device through network-stream.
     *
     * @param bytes Original response byte array.
     */
    void processIncoming(byte[] bytes) {
        // A footer may be split between two reads: the buffer's last bytes, too few to hold a
        // footer, are searched again in front of this chunk.
        synchronized (lock) {
            int last = buffer.size() - 1;
            if (last >= 0 && buffer.get(last) != null) {
                byte[] tail = buffer.get(last);
                int keep = Math.max(0, tail.length - (Protocol.footerMarker.length - 1));
                buffer.set(last, ProtocolUtils.copyRange(tail, 0, keep));
                bytes = ProtocolUtils.concatBytes(ProtocolUtils.copyRange(tail, keep, tail.length - keep), bytes);
            }
        }
        ArrayList<byte[]> splits = null;
        // Locate the 'footerMarker' bytes sequence indexes.
        ArrayList<Integer> listEndFlags = null;
        if (Protocol.footerMarker.length <= bytes.length) {
            for (int i = 0; i <= bytes.length-Protocol.footerMarker.length; i++) {
                boolean isFound = true;
                for (int j = 0; j < Protocol.footerMarker.length; j++) {
                    if (Protocol.footerMarker[j] != bytes[i+j]) {
                        isFound = false;
                        break;
                    }
                }
                if (isFound) {
                    if (listEndFlags == null) {
                        listEndFlags = new ArrayList<>();
                    }
                    listEndFlags.add(i);
                }
            }
        }
        if (listEndFlags != null && listEndFlags.size() > 0) {
            // If the bytes array contains footerMarker, split the whole bytes into several parts.
            splits = new ArrayList<>();
            int nStartIndex = -Protocol.footerMarker.length;
            for (int index=0; index < listEndFlags.size(); ++index) {
                int nBeginIndex = nStartIndex + Protocol.footerMarker.length;
                int nEndIndex = listEndFlags.get(index);
                byte[] rawData = ProtocolUtils.copyRange(bytes, nBeginIndex, nEndIndex+Protocol.footerMarker.length-nBeginIndex);
                nStartIndex = nEndIndex;
                if (index == 0) {
                    // To the first packet of this data set, check whether it consists of the concatenation of twin response.
                    int nHeadIndex = ProtocolUtils.indexOfBytes(Protocol.headerMarker, rawData);
                    if (nHeadIndex > 0) {
                        byte[] unpack = ProtocolUtils.copyRange(rawData, 0, nHeadIndex);
                        // Buffering.
                        bufferData(unpack);
                        unpack = ProtocolUtils.concatByteArrays(buffer);
                        splits.add(unpack);

                        byte[] rest = ProtocolUtils.copyRange(rawData, nHeadIndex, rawData.length-nHeadIndex);
                        splits.add(rest);
                    } else if (nHeadIndex < 0){
                        // Buffering.
                        bufferData(rawData);
                        byte[] unpack = ProtocolUtils.concatByteArrays(buffer);
                        splits.add(unpack);
                    } else {
                        // First link of the whole buffered packet.
                        splits.add(rawData);
                    }
                    clearBuffer();

                } else {
                    splits.add(rawData);
                }
            }
            if (listEndFlags.get(listEndFlags.size()-1) < (bytes.length-Protocol.footerMarker.length)) {
                // Buffering tail bytes in this packet.
                int nTempIndex = listEndFlags.get(listEndFlags.size()-1)+Protocol.footerMarker.length;
                bufferData(ProtocolUtils.copyRange(bytes, nTempIndex, bytes.length-nTempIndex));
            }
        } else {
            // Add this into buffer.
            bufferData(bytes);
        }

        if (splits == null) { return; }
        for (byte[] array : splits) {
            // Classify by type.
            int type = ResponsePacket.readType(array);
            ResponsePacket response = null;
            if (type == 0x06) {         // File response
                response = new FileResponse(array);
            } else if (type == 0x05) {  // JSON response.
                response = new JsonResponse(array);
            }
            if (response == null) { continue; }
            // Parse all kinds of responses.
            try{
                response.parse();
            } catch (ProtocolException exp) {
                Log.e("ResponseProcessor", "Parse response failed.");
            }
            // Dispatch
            dispatchResponse(response);
        }
    }

    /**
     * Dispatch responses in order to certain callback logic handlers.
     * <p/>
     * For initiative request packets, response callbacks will be processed firstly, and then will be removed from buffer
     * queue normally.<p>
     * For passive packet, like some interactive statuses and messages, use {@code defaultCallback} to handle that.<p>
     *
     * @param response Response object that will be dispatch.
     */
    private synchronized void dispatchResponse(Protocol.Packet response) {
        Request target = null;
        ResponsePacket rsp = (ResponsePacket) response;
        String requestId = rsp.getRequestId();
        if (!TextUtils.isEmpty(requestId)) {
            for (Request request : pendingRequests.copyMap().keySet()) {
                if (request.getId().equals(requestId)) {
                    // Found matched initiative request, the response is known.
                    target = request;
                    break;
                }
            }
        }

        DeviceConnector.RequestCallback callback = pendingRequests.getValue(target);
        if (callback != null) {
            // Process original callback
            callback.updateTimestamp();
            if (callback.onRespond(response)) {
                // Remove the finished callback from the queue.
                pendingRequests.takeValue(target);
            }
        } else if (defaultCallback != null) {
            defaultCallback.onRespond(response);
        }
    }

    // Broadcast a certain response to all of the pending request callbacks and clear the queue.
    private synchronized void broadcastResponse(Protocol.Packet response) {
        for (Map.Entry<Request, DeviceConnector.RequestCallback> entry : pendingRequests.copyMap().entrySet()) {
            entry.getValue().onRespond(response);
        }
        pendingRequests.clearValues();
    }

    /**
     * Threaded timeout looper monitor. It looks like the following sequence statement demonstrates:
     * <blockquote><pre>
     * while (run) {
     *      sleep 1000
     *      foreach req in pending
     *          if expired
     *              remove req in pending
     *          endif
     *      end
     * }
     * </pre></blockquote>
     */
    private static class TimeoutMonitor extends Thread {
        private WeakReference<ResponseProcessor> processorReference;
        private boolean run = true;

        // The processor with having request means the timeout target.
        TimeoutMonitor(ResponseProcessor processor) {
            if (processor != null) {
                this.processorReference = new WeakReference<>(processor);
            }
            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            while (run) {
                // Sleep for a while.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exp) {
                    Log.w("TimeoutMonitor", "Time out monitor error.");
                }

                // Check all requests for timeout.
                if (processorReference != null) {
                    ResponseProcessor processor = processorReference.get();
                    if (processor != null && processor.pendingRequests != null) {
                        for (Map.Entry<Request, DeviceConnector.RequestCallback> entry : 
                                processor.pendingRequests.copyMap().entrySet()) {
                            Request req = entry.getKey();
                            DeviceConnector.RequestCallback callback = entry.getValue();
                            long startTime = callback.getTimestamp();
                            long now = System.currentTimeMillis();

                            long timeDelta = now - startTime;
                            if (timeDelta > callback.getTimeoutInterval()) {
                                // Remove it from the pending requests.
                                processor.pendingRequests.takeValue(req);
                                callback.onTimeout(req.getKey());
                                Log.w("TimeoutMonitor", "Request timeout.");
                            }
                        }
                    }
                }
            }
        }
    }
}
