/*
 * Checks the IM frame format by writing a JSON message through SocketSender into a byte buffer and
 * parsing it back with PacketReader.
 */
package com.cn.melritia.manager.socket;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.cn.melritia.manager.socket.codec.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM frames. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Test
    public void frameWrittenBySenderIsReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = "{\"funID\":11004,\"seqID\":7,\"data\":{\"content\":\"你好\"}}";
        // run is called directly on the test thread, so the whole frame is in out once it returns.
        new SocketSender(text, handler, out, 11004).run();
        byte[] frame = out.toByteArray();
        // The first four bytes are a big-endian length of what follows; for a frame of N bytes
        // they must read N - 4. Example: bytes 00 00 00 3A read as 58.
        assertEquals(frame.length - 4, ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16)
                | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        // Reading the whole frame back must give the same text, including its non-ASCII content.
        assertEquals(text, PacketReader.readString(new ByteArrayInputStream(frame)));
    }
}
