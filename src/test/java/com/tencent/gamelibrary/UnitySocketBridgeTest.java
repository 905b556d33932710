package com.tencent.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** UnitySocketBridge: messages go out length-prefixed, and a buffered frame is found by peekLength. */
@RunWith(RobolectricTestRunner.class)
public class UnitySocketBridgeTest {

    @Test
    public void sentFrameIsReadBackByItsLengthPrefix() throws Exception {
        UnitySocketBridge bridge = new UnitySocketBridge("channel", 0);
        assertFalse(bridge.sendMessage("hello"));
        File pipe = File.createTempFile("pipe", ".bin");
        bridge.pipeFile = new RandomAccessFile(pipe, "rw");
        assertTrue(bridge.sendMessage("hello"));
        bridge.closeConnection();
        byte[] frame = Files.readAllBytes(pipe.toPath());
        assertEquals(9, frame.length);

        System.arraycopy(frame, 0, bridge.buffer, 0, frame.length);
        bridge.bufferLength = 3;
        assertEquals(0, bridge.peekLength());
        bridge.bufferLength = 8;
        assertEquals(0, bridge.peekLength());
        bridge.bufferLength = 9;
        assertEquals(5, bridge.peekLength());
        bridge.buffer[3] = (byte) 0x80;
        assertEquals(0, bridge.peekLength());
    }
}
