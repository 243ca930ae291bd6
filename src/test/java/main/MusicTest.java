package main;

import static main.Phone.*;

import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Runs with the sound written to sound.raw (16-bit samples) instead of a sound card. */
@RunWith(GameRunner.class)
public class MusicTest
{
    @Test
    public void melodyLoopsUntilStopped() throws Exception
    {
        menu(true);
        // The music counts as heard once a sample exceeds 1000 in size.
        waitUntil("the music", () -> loudest() > 1000);
        long start = System.currentTimeMillis();
        // the melody lasts 4 s: still playing after it, it loops
        waitUntil("the music after 5 s", () -> System.currentTimeMillis() - start > 5000 && loudest() > 1000);
        press(RIGHT);
        waitMenu("Sound");
        press(FIRE);
        SoundSettingsTest.waitSettings("Volume 5", "Sound on");
        // UP moves from Back to the sound row, and LEFT there turns the sound off.
        press(UP);
        press(LEFT);
        // Below 30 counts as silence.
        waitUntil("silence", () -> loudest() < 30);
    }

    /** The loudest sample of the last megabyte written. */
    static int loudest() throws Exception
    {
        RandomAccessFile file = new RandomAccessFile("sound.raw", "r");
        // 1 << 20 = 1,048,576 bytes, which is 524,288 samples.
        byte[] tail = new byte[1 << 20];
        // A file shorter than that is read from its start, and n is then less than the buffer.
        file.seek(Math.max(0, file.length() - tail.length));
        int n = file.read(tail);
        file.close();
        int loudest = 0;
        // An odd trailing byte is skipped.
        for (int i = 0; i + 1 < n; i += 2)
        {
            // Samples are little-endian and signed. For example, bytes 0x00, 0x80 give -32768, so
            // 32768.
            loudest = Math.max(loudest, Math.abs((short) ((tail[i] & 0xFF) | (tail[i + 1] << 8))));
        }
        return loudest;
    }
}
