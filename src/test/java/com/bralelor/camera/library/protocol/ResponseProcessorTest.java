/*
 * Checks that the response processor rebuilds whole frames wherever the incoming reads split them.
 * frame writes the header marker, one type byte, the parts and the footer marker. The test joins
 * two frames: a JSON reply naming the request, and a file packet made of a 1024-byte block with
 * the request id followed by 5000 data bytes. It feeds the joined bytes in pieces, and for every
 * split point inside a footer the registered callback must get exactly those two packets.
 */
package com.bralelor.camera.library.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralelor.camera.library.command.FirmwareInfoCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseProcessorTest {

    private static byte[] frame(int type, byte[]... parts) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(Protocol.headerMarker);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the type becomes a single
        // byte.
        frame.write(type);
        for (byte[] part : parts) {
            frame.write(part);
        }
        frame.write(Protocol.footerMarker);
        return frame.toByteArray();
    }

    /**
     * A JSON reply and a file packet read in 2048-byte chunks, cut anywhere in their footers.
     */
    @Test
    public void framesArriveWholeWhereverTheReadsEnd() throws Exception {
        ResponseProcessor processor = new ResponseProcessor();
        // The request's id is placed in both frames, so the processor can match each of them to
        // this registration.
        FirmwareInfoCommand request = new FirmwareInfoCommand();
        List<ResponsePacket> received = new ArrayList<>();
        processor.registerRequest(request, new DeviceConnector.TimedCallback() {
            @Override
            public boolean onRespond(Protocol.Packet response) {
                received.add((ResponsePacket) response);
                return false;
            }

            @Override
            public void onSendRequestFailed(Protocol.Keyed request) {
            }
        });
        byte[] json = frame(5, ("{\"messageName\":\"getFirmwareInfo\", \"requestId\":\"" + request.getId() + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        byte[] group = new byte[1024];
        // The id goes at offset 128 of the block, and the rest of the block stays zero.
        System.arraycopy(request.getId().getBytes(StandardCharsets.UTF_8), 0, group, 128, request.getId().length());
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 9);
        byte[] file = frame(6, group, data);
        byte[] both = new byte[json.length + file.length];
        System.arraycopy(json, 0, both, 0, json.length);
        System.arraycopy(file, 0, both, json.length, file.length);

        // cut runs from 1 to one less than the footer length, so every split point strictly inside
        // a footer is tried. The same processor is reused, so bytes held over from one round would
        // show as an extra or broken packet in the next.
        for (int cut = 1; cut < Protocol.footerMarker.length; cut++) {
            received.clear();
            // The first read ends inside the JSON reply's footer, the last inside the file's.
            processor.processIncoming(Arrays.copyOfRange(both, 0, json.length - cut));
            int start = json.length - cut;
            // Whole 2048-byte reads continue while they end before the last cut bytes. For
            // example, with a total of 7000 bytes, cut 2 and a start of 100, reads begin at 100,
            // 2148 and 4196. The next would end at 8292, past 6998, so the remainder 6244 to 6998
            // and then the last 2 bytes go in separately.
            for (; start + 2048 < both.length - cut; start += 2048) {
                processor.processIncoming(Arrays.copyOfRange(both, start, start + 2048));
            }
            processor.processIncoming(Arrays.copyOfRange(both, start, both.length - cut));
            processor.processIncoming(Arrays.copyOfRange(both, both.length - cut, both.length));
            // Exactly two packets per round means none was lost or duplicated across a split
            // footer.
            assertEquals(2, received.size());
            assertEquals("getFirmwareInfo", received.get(0).getMessageName());
            assertArrayEquals(data, ((FileResponse) received.get(1)).fileData);
        }
    }
}
