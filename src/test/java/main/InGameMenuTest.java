/*
 * Opens the in-game menu with star, both during the story and during the mini-game. The first test
 * walks the menu wheel to the sound settings, the help text and the main menu, checking that the
 * scene picture stays behind it. The second checks that the countdown pauses while the menu is
 * open and resumes afterwards.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class InGameMenuTest
{
    @Test
    public void reachesTheTextsTheSoundAndTheMainMenu() throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        press(FIRE);
        press(STAR);
        waitMenu("Back to game");
        assertEquals(SCENE_A, background(screen()));
        press(RIGHT);
        waitMenu("Sound");
        press(FIRE);
        SoundSettingsTest.waitSettings("Volume 0", "Sound off");
        press(FIRE);
        waitMenu("Sound");
        press(RIGHT);
        waitMenu("Help");
        press(FIRE);
        TextScreensTest.showsText(text("en", "3,0"), 0);
        press(FIRE);
        waitMenu("Help");
        assertEquals(SCENE_A, background(screen()));
        press(LEFT);
        waitMenu("Sound");
        press(LEFT);
        waitMenu("Back to game");
        press(FIRE);
        // Checked on the host's display image rather than a fresh paint, so the game must have
        // repainted after the menu closed.
        waitUntil("the scene again on the display", () -> storyShows(shown(), "A stormy evening. Someone is knocking at the door."));
        press(STAR);
        waitMenu("Back to game");
        press(LEFT);
        waitMenu("Main menu");
        press(FIRE);
        waitMenu("New game");
        assertEquals(TITLE, background(screen()));
    }

    /** Its config.txt: animation level 1. */
    @Test
    public void miniGameCountdownResumesWithItsAnimation() throws Exception
    {
        menu(false);
        toMiniGame();
        press(FIRE);
        // The countdown has started once remaining drops below 19.
        waitUntil("the countdown", () -> CountdownTask.remaining < 19);
        press(STAR);
        waitMenu("Back to game");
        int left = CountdownTask.remaining;
        // Over 1.5 s in the menu, remaining must not change.
        Thread.sleep(1500);
        assertEquals("stopped in the menu", left, CountdownTask.remaining);
        press(FIRE);
        waitUntil("the countdown again", () -> CountdownTask.remaining < left && pixel(2, 45) == TIMER);
        // The animation colour at (200, 20), drawn over the forest at this class's animation
        // level.
        assertEquals(ANIM, pixel(200, 20));
        // After resuming, remaining may have dropped by at most two.
        assertTrue(CountdownTask.remaining >= left - 2);
    }
}
