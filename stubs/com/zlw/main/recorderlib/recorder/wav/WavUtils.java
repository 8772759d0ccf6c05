/*
 * Stand-in for the outside recorder library's WAV helper (see RecordManager).
 */
package com.zlw.main.recorderlib.recorder.wav;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavUtils {
    /** The 44-byte RIFF/WAVE header for pcmLength bytes of PCM data. */
    public static byte[] generateWavFileHeader(int pcmLength, int sampleRate, int channels, int bitsPerSample) {
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + pcmLength).put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample);
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(pcmLength);
        return header.array();
    }
}
