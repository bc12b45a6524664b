/*
 * Drives UdsClient over in-memory streams: each reply is fed in as gateway bytes, and everything
 * the client writes is captured. A frame, as these bytes show, is source, target, a length
 * counting a type byte plus the payload, the type byte 00 for UDS, then the SLIP-escaped payload
 * and a closing C0.
 */
package com.valdabex.ccrcellsstatus.uds;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class UdsClientTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void readDataByIdentifierFramesEscapesAndUnescapes() throws IOException {
        // reply 62 80 11 C0 DB 05, framed from the gateway to the app and escaped
        byte[] reply = bytes(0x80, 0xFF, 0x07, 0x00, 0x62, 0x80, 0x11, 0xDB, 0xDC, 0xDB, 0xDD, 0x05, 0xC0);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        UdsClient client = new UdsClient(new ByteArrayInputStream(reply), sent);

        // The 62 80 11 header of the positive reply is stripped, leaving the unescaped data C0 DB
        // 05.
        assertArrayEquals(bytes(0xC0, 0xDB, 0x05), client.readDataByIdentifier(0x80, 0x8011));
        // The request goes from FF to the gateway 80 with length 04, which is the 00 type byte
        // plus 22 80 11.
        assertArrayEquals(bytes(0xFF, 0x80, 0x04, 0x00, 0x22, 0x80, 0x11, 0xC0), sent.toByteArray());
        // C0 becomes DB DC and DB becomes DB DD, then C0 closes the frame: 01 C0 DB gives 01 DB DC
        // DB DD C0.
        assertArrayEquals(bytes(0x01, 0xDB, 0xDC, 0xDB, 0xDD, 0xC0), client.escape(bytes(0x01, 0xC0, 0xDB)));
    }

    @Test
    public void negativeResponseGivesNoData() throws IOException {
        // A 7F reply echoing service 22 is a refusal, which the client reports as empty data
        // rather than an exception.
        byte[] reply = bytes(0x80, 0xFF, 0x04, 0x00, 0x7F, 0x22, 0x31, 0xC0);
        UdsClient client = new UdsClient(new ByteArrayInputStream(reply), new ByteArrayOutputStream());
        assertEquals(0, client.readDataByIdentifier(0x80, 0x8011).length);
    }

    @Test
    public void malformedOrUnexpectedFramesFail() {
        byte[][] replies = {
                bytes(0x80, 0xFF, 0x09, 0x00, 0x62, 0xC0), // length past the frame
                bytes(0x80, 0xFF, 0x02, 0x01, 0x62, 0xC0), // not UDS
                bytes(0x80, 0xFF, 0x02, 0x00, 0x75), // stream ends before the frame does
                bytes(0x80, 0xFF, 0x03, 0x00, 0x76, 0x01, 0xC0), // a transfer reply to a read request
        };
        // Each reply gets a fresh client and streams, so one failure cannot leave state behind for
        // the next case.
        for (byte[] reply : replies) {
            UdsClient client = new UdsClient(new ByteArrayInputStream(reply), new ByteArrayOutputStream());
            try {
                client.readDataByIdentifier(0x80, 0x8011);
                fail("accepted " + java.util.Arrays.toString(reply));
            } catch (IOException expected) {
            }
        }
    }
}
