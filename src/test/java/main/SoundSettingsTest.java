/*
 * Opens the sound settings from the main menu with sound off and moves between rows with up and
 * down. Left and right change the row in focus. The asserts read the game's static music state
 * directly, while shows matches the three row labels drawn around the screen middle.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class SoundSettingsTest
{
    @Test
    public void rowsTurnSoundOnAndSetTheVolumeThenClose() throws Exception
    {
        openSettings();
        // The cursor starts on Back: one up reaches the Sound row, where right turns the sound on.
        press(UP);
        press(RIGHT);
        assertTrue(GameCanvas.musicPlaying);
        press(UP);
        press(RIGHT);
        // Turning the sound on set volume 5, so one right gives 6.
        assertEquals(6, MusicPlayer.volume);
        waitUntil("sound on, volume 6", () -> shows("Volume 6", "Sound on"));
        press(DOWN);
        press(LEFT);
        assertFalse(GameCanvas.musicPlaying);
        assertEquals(0, MusicPlayer.volume);
        press(DOWN);
        press(FIRE);
        waitMenu("Sound");
    }

    @Test
    public void volumeStaysWithinZeroAndTenAndZeroTurnsTheSoundOff() throws Exception
    {
        openSettings();
        // A second up reaches the Volume row, and the third stays there.
        press(UP);
        press(UP);
        press(UP);
        press(RIGHT);
        assertEquals(1, MusicPlayer.volume);
        // From 1, twelve steps would reach 13, but the volume stops at 10.
        for (int i = 0; i < 12; i++) press(RIGHT);
        assertEquals(10, MusicPlayer.volume);
        // Nine steps down leave volume 1 with the music still on. The tenth reaches 0 and turns
        // the sound off, and a further left stays at 0.
        for (int i = 0; i < 9; i++) press(LEFT);
        assertTrue(GameCanvas.musicPlaying);
        press(LEFT);
        assertEquals(0, MusicPlayer.volume);
        assertFalse(GameCanvas.musicPlaying);
        press(LEFT);
        assertEquals(0, MusicPlayer.volume);
        waitUntil("sound off, volume 0", () -> shows("Volume 0", "Sound off"));
    }

    static void openSettings() throws Exception
    {
        menu(false);
        press(RIGHT);
        waitMenu("Sound");
        press(FIRE);
        waitSettings("Volume 0", "Sound off");
    }

    /** Waits for the sound settings, fully open, with their rows reading volume and sound. */
    static void waitSettings(String volume, String sound) throws Exception
    {
        // (5, H/2 - 5h/2) turns black once the panel is fully open.
        waitUntil("the sound settings", () -> shows(volume, sound) && pixel(5, H / 2 - 5 * TextRenderer.menuFontHeight / 2) == BLACK);
        Thread.sleep(100);
    }

    static boolean shows(String volume, String sound)
    {
        int[] s = screen();
        int h = TextRenderer.menuFontHeight;
        // Row tops sit at H/2 - 2h, H/2 - h/2 and H/2 + h, one and a half font heights apart.
        return menuShows(s, volume, H / 2 - 2 * h) && menuShows(s, sound, H / 2 - h / 2) && menuShows(s, "Back", H / 2 + h);
    }
}
