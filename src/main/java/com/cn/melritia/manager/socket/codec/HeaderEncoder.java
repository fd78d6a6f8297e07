/*
 * Converts packet-header lengths to and from big-endian bytes; intToBytes writes any width,
 * decodeLength reads only the first four bytes.
 */
package com.cn.melritia.manager.socket.codec;

import java.io.IOException;

/**
 * 包头长度编解码：长度以大端字节序写在包头里
 */
public class HeaderEncoder {

    public static byte[] intToBytes(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // Byte i from the right takes bits 8i to 8i+7, e.g. 258 with len 4 gives 00 00 01 02;
            // with len below 4 the high bytes are dropped.
            bytes[len - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    /**
     * A header shorter than 4 bytes means the stream has ended.
     */
    public static int decodeLength(byte[] head) throws IOException {
        if (head == null || head.length < 4) {
            throw new IOException("stream closed");
        }
        // Masking with 0xff keeps each sign-extended byte positive before shifting.
        return ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
    }
}
