/*
 * Checks the sound question. Turning the wheel to Sound on does not start the music; fire starts
 * it at volume 5. With sound mode 0 the prompt leads straight to the Polish main menu and no
 * volume control is created.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class SoundQuestionTest
{
    @Test
    public void soundOnStartsTheMusicThenTheMenu() throws Exception
    {
        soundQuestion();
        press(LEFT);
        waitMenu("Sound on");
        assertFalse(GameCanvas.musicPlaying);
        press(FIRE);
        assertTrue(GameCanvas.musicPlaying);
        assertEquals(5, MusicPlayer.volume);
        waitMenu("New game");
    }

    /** Its config.txt: language pl, sound mode 0. */
    @Test
    public void withoutSoundModeThereIsNoQuestion() throws Exception
    {
        start();
        waitPrompt();
        press(FIRE);
        waitMenu("Nowa gra");
        assertNull(MusicPlayer.volumeControl);
    }
}
