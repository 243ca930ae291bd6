/*
 * Checks the main menu wheel. Left from New game reaches Exit, and right reaches Sound, whose fire
 * opens the settings with a Back row at y 178. Exit, with music on, ends the MIDlet, clears
 * main_game_running and drops the volume control.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(GameRunner.class)
public class MainMenuTest
{
    @Test
    public void wheelTurnsAndOpensTheChosenItem() throws Exception
    {
        menu(false);
        press(LEFT);
        waitMenu("Exit");
        press(RIGHT);
        waitMenu("New game");
        press(RIGHT);
        waitMenu("Sound");
        press(FIRE);
        waitUntil("the sound settings", () -> menuShows(screen(), "Back", 178));
    }

    @Test
    public void exitClosesTheMusicAndDestroysTheMidlet() throws Exception
    {
        menu(true);
        assertNotNull(MusicPlayer.volumeControl);
        press(LEFT);
        waitMenu("Exit");
        press(FIRE);
        waitUntil("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof game));
        assertFalse(game.main_game_running);
        assertNull(MusicPlayer.volumeControl);
    }
}
