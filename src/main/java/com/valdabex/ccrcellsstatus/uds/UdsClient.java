/*
 * Sends one diagnostic request at a time over a byte stream and waits for its single reply.
 * sendRequest wraps the encoded request in a Frame from source 0xff with protocol type 0,
 * SLIP-escapes it, writes it, then reads into responseBuffer and runs unescape over everything
 * received so far until a closing 0xC0 appears. The decoded frame is split into header and
 * payload, dispatched on its service id to a parse method, and checked against the response
 * classes the caller expects. escapeBuffer, responseBuffer and readBuffer are reused across calls,
 * so calls on one instance must not overlap.
 */
package com.valdabex.ccrcellsstatus.uds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class UdsClient {

    private final InputStream input;
    public final OutputStream output;
    // escapeBuffer: used to store escaped data
    private ByteArrayOutputStream escapeBuffer;
    // responseBuffer: used to accumulate input until response parsed
    ByteArrayOutputStream responseBuffer;
    // readBuffer: allocated buffer used to copy input from socket to buffer
    byte[] readBuffer;

    public UdsClient(InputStream input, OutputStream output) {
        escapeBuffer = new ByteArrayOutputStream(1024);
        responseBuffer = new ByteArrayOutputStream(512);
        readBuffer = new byte[512];
        this.input = input;
        this.output = output;
    }

    /**
     * Replaces 0xDB with 0xDB 0xDD and 0xC0 with 0xDB 0xDC, then appends 0xC0 as the end marker;
     * e.g. 01 C0 DB becomes 01 DB DC DB DD C0. toByteArray returns a copy, so the result is not
     * affected when escapeBuffer is reused.
     */
    public final byte[] escape(byte[] buff) {
        escapeBuffer.reset();

        for (byte value : buff) {
            switch (value) {
                case (byte) 0xDB:
                    escapeBuffer.write(0xDB);
                    escapeBuffer.write(0xDD);
                    break;
                case (byte) 0xC0:
                    escapeBuffer.write(0xDB);
                    escapeBuffer.write(0xDC);
                    break;
                default:
                    escapeBuffer.write(value);
            }
        }

        escapeBuffer.write(0xC0);

        return escapeBuffer.toByteArray();
    }


    /**
     * Decodes up to the first 0xC0 and drops whatever follows it. Returns null for empty input or
     * when no 0xC0 has arrived yet, which sendRequest reads as a partial packet. A 0xDB as the
     * last byte pushes the index past the end and throws ArrayIndexOutOfBoundsException, which
     * sendRequest also treats as incomplete. After 0xDB, a byte other than 0xDC or 0xDD is kept
     * and the 0xDB is dropped.
     */
    private byte[] unescape(byte[] buff) {
        if (buff == null || buff.length <= 0) {
            return null;
        }

        escapeBuffer.reset();

        for (int i = 0; i < buff.length; i++) {
            switch (buff[i]) {
                case (byte) 0xDB:
                    i++;

                    switch (buff[i]) {
                        case (byte) 0xDC:
                            escapeBuffer.write(0xC0);
                            break;
                        case (byte) 0xDD:
                            escapeBuffer.write(0xDB);
                            break;
                        default:
                            escapeBuffer.write(buff[i]);
                            break;
                    }

                    break;
                case (byte) 0xC0:
                    return escapeBuffer.toByteArray();
                default:
                    escapeBuffer.write(buff[i]);
                    break;
            }
        }

        return null;
    }

    /**
     * Sends a 0x22 read and returns the value bytes of a 0x62 reply, or an empty array when the
     * answer is a NegativeResponse; any other reply type fails inside sendRequest.
     */
    public final byte[] readDataByIdentifier(int address, int identifier) throws IOException {
        ReadDataByIdRequest request = new ReadDataByIdRequest(identifier);
        Response response = sendRequest(address, request, ReadDataByIdResponse.class, NegativeResponse.class);

        byte[] buff = new byte[0];

        if (response instanceof ReadDataByIdResponse) {
            buff = ((ReadDataByIdResponse) response).data;
        }

        return buff;
    }

    /**
     * Blocks until one full packet is read. Passing no response classes accepts any supported
     * reply type.
     */
    public final Response sendRequest(int address, Request request, Class<? extends Response>... responses)
            throws IOException {
        byte[] buffer = new Frame(0xff, address, 0x00, request.encode()).encode();
        buffer = escape(buffer);

        output.write(buffer);
        output.flush();

        // Read until a complete SLIP frame arrives, then parse it.
        // Any unexpected data or a closed stream fails with an IOException.
        int rslt;
        byte[] unescaped, payload;
        Set<Class<? extends Response>> expected;
        Frame frame;
        Response response = null;

        expected = new HashSet<>(Arrays.asList(responses));

        // Clears leftover bytes from a previous call, so decoding starts at this reply's first
        // byte.
        responseBuffer.reset();

        while (true) {
            // Each read adds up to 512 bytes, and every pass re-decodes the whole accumulated
            // buffer from its start.
            rslt = input.read(readBuffer);

            if (rslt == -1) {
                // Stream closed before a complete packet was received
                throw new IOException("non-slip packet encountered");
            }

            responseBuffer.write(readBuffer, 0, rslt);

            try {
                unescaped = unescape(responseBuffer.toByteArray());
            } catch (ArrayIndexOutOfBoundsException e) {
                unescaped = null;
            }

            if (unescaped == null) {
                // UDS message not complete yet, keep receiving data
                continue;
            }

            // The four header bytes must be present: source, destination, length and protocol
            // type.
            if (unescaped != null && unescaped.length >= 4) {
                int source = unescaped[0];
                int destination = unescaped[1];
                int length = unescaped[2] & 0xff;

                int protocol_type = unescaped[3];

                // Length includes the protocol-type byte, so the payload is length minus 1 bytes
                // from offset 4. For example, 7 decoded bytes with length 4 give a 3-byte payload,
                // and any decoded bytes past that are ignored. A length of zero, or one beyond the
                // decoded bytes, fails.
                if (length > 0 && length <= unescaped.length - 3) {
                    length--;
                } else {
                    throw new IOException("failed to parse");
                }

                payload = new byte[length];
                System.arraycopy(unescaped, 4, payload, 0, payload.length);

                frame = new Frame(source, destination, protocol_type, payload);
            } else {
                throw new IOException("failed to parse");
            }

            if (frame.protocolType == 0x00) {
                // An empty payload has no service id to dispatch on.
                if (frame.data.length == 0) {
                    throw new IOException("failed to parse");
                }

                switch (frame.getServiceId()) {
                    case 0x7f:
                        response = NegativeResponse.parse(frame.data);
                        break;
                    case 0x62:
                        response = ReadDataByIdResponse.parse(frame.data);
                        break;
                    case 0x75:
                        response = RequestUploadResponse.parse(frame.data);
                        break;
                    case 0x76:
                        // TransferDataResponse.parse reads byte 1 without checking, so the
                        // sequence byte must be confirmed here.
                        if (frame.data.length < 2) {
                            throw new IOException("failed to parse");
                        }
                        response = TransferDataResponse.parse(frame.data);
                        break;
                    case 0x77:
                        response = TransferExitResponse.parse(frame.data);
                        break;
                    default:
                        throw new IOException("unsupported response type encountered:" + frame.getServiceId());
                }
            } else {
                throw new IOException("non-UDS response");
            }

            // The loop exits after the first complete packet; bytes received after its end marker
            // are discarded by the next reset.
            break;
        }

        // response is never null here, because every switch branch either assigns it or throws.
        // The exact runtime class is looked up in the set, so a subclass of an expected type would
        // not match.
        if (!expected.isEmpty() && !expected.contains(response.getClass())) {
            throw new IOException("unexpected response type encountered:" + response.getClass().getSimpleName());
        }

        return response;
    }

}
