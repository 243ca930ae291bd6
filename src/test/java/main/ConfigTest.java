/*
 * Plays the game on a 176 by 208 screen inside the phone's 240 by 320 buffer and checks pixels
 * only within that area. toSmallMenu brings each test past the prompt to the main menu and returns
 * the prompt's pixels. count tallies a colour over a band of rows. The tests cover the status
 * line, the panels, the in-game menu over a photo, the mini-game resuming, the pulsing story box
 * and the keys of three platforms.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Other phones. The class's config.txt: Polish, screen 176 x 208, no sound, transparent
 * panels, alternative layout, highlight mode 1, status line.
 */
@RunWith(GameRunner.class)
public class ConfigTest
{
    /**
     * The game's screen size, smaller than the phone's W by H. Pixel positions here use these
     * values, while rows in the pixel arrays still step by W.
     */
    static final int WIDTH = 176, HEIGHT = 208;

    @Test
    public void otherScreenWithStatusTransparentPanelsAndPhoto() throws Exception
    {
        // The status line is read from the prompt's pixels in rows 0 to 19, which need more than
        // 10 white pixels.
        assertTrue("status line", count(toSmallMenu(), WHITE, 0, 20) > 10);
        int[] s = screen();
        // Row 104 - 20 = 84 at x 5. With transparent panels this pixel is neither the solid panel
        // colour nor the title background.
        int panel = s[(HEIGHT / 2 - 20) * W + 5];
        assertNotEquals(PANEL, panel);
        assertNotEquals(TITLE, panel);
        press(FIRE);
        scene("1_a_D");
        assertEquals(SCENE_A, pixel(WIDTH / 2, 40));
        press(FIRE);
        press(STAR);
        // The photo colour at (88, 20) and black at (5, 70) mean the in-game menu has opened over
        // the photo.
        waitUntil("the in-game menu over the photo", () -> pixel(WIDTH / 2, 20) == PHOTO && pixel(5, HEIGHT / 2 - 34) == BLACK);
        // Pauses before pressing fire, as waitMenu does once a panel shows.
        Thread.sleep(100);
        press(FIRE);
        waitUntil("the scene's picture again", () -> pixel(WIDTH / 2, 40) == SCENE_A);
    }

    /** The forest over the photo comes back after the in-game menu. */
    @Test
    public void miniGameResumesOverItsPicture() throws Exception
    {
        toSmallMenu();
        toMiniGame();
        press(FIRE);
        // The timer colour at (2, 45) and the forest at the small screen's bottom-right pixel
        // (171, 203) mark the running countdown.
        waitUntil("the countdown", () -> pixel(2, 45) == TIMER && pixel(WIDTH - 5, HEIGHT - 5) == SCENE_F);
        press(STAR);
        waitUntil("the in-game menu", () -> pixel(5, HEIGHT / 2 - 34) == BLACK);
        Thread.sleep(100);
        press(FIRE);
        waitUntil("the countdown again", () -> pixel(2, 45) == TIMER);
        assertEquals(SCENE_F, pixel(WIDTH - 5, HEIGHT - 5));
    }

    /**
     * Samples the story box corner at (172, 197) twenty times, 50 ms apart. More than two distinct
     * colours means the box colour keeps changing.
     */
    @Test
    public void pulsingStoryBox() throws Exception
    {
        toSmallMenu();
        press(FIRE);
        scene("1_a_D");
        play(3, "3_b_D");
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < 20; i++)
        {
            colours.add(pixel(WIDTH - 4, HEIGHT - 11));
            Thread.sleep(50);
        }
        assertTrue(colours.toString(), colours.size() > 2);
    }

    /** Platform mot: select is -20, -5 turns right, down turns left. */
    @Test
    public void motKeys() throws Exception
    {
        // Key -20 selects: it picks the language, passes the prompt and answers the sound
        // question.
        start();
        waitMenu("English");
        press(-20);
        waitPrompt();
        press(-20);
        waitMenu("Sound off");
        // Here fire (-5) turns the wheel from Sound off to Sound on instead of selecting.
        press(FIRE);
        waitMenu("Sound on");
        press(-20);
        waitMenu("New game");
        press(FIRE);
        waitMenu("Sound");
        // Down turns the wheel back left, from Sound to New game.
        press(DOWN);
        waitMenu("New game");
    }

    /** Platform sim: right opens the in-game menu. */
    @Test
    public void simKeys() throws Exception
    {
        inGameMenuBy(RIGHT);
    }

    /** Platform sh: the soft key -21 opens the in-game menu. */
    @Test
    public void shKeys() throws Exception
    {
        inGameMenuBy(-21);
    }

    /**
     * Starts a game with sound off and reaches scene 1_a_D. After one fire, the given key must
     * open the in-game menu on its Back to game item.
     */
    static void inGameMenuBy(int key) throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        press(FIRE);
        press(key);
        waitMenu("Back to game");
    }

    /** The main menu of the small screen, after the prompt (Polish, no sound question): what the prompt showed. */
    static int[] toSmallMenu() throws Exception
    {
        start();
        waitUntil("the prompt", () -> {
            int[] s = screen();
            // The prompt shows when three things hold: the title colour at (5, 60), more than 50
            // white pixels in rows 104 to 133, and a non-white pixel at (46, 123).
            return s[60 * W + 5] == TITLE && count(s, WHITE, HEIGHT / 2, HEIGHT / 2 + 30) > 50 && s[(HEIGHT / 2 + 19) * W + WIDTH / 2 - 42] != WHITE;
        });
        // Captured before fire, so the caller can inspect the prompt's status line.
        int[] prompt = screen();
        press(FIRE);
        // (5, 70) turns black once the menu panel is open.
        waitUntil("the menu", () -> pixel(5, HEIGHT / 2 - 34) == BLACK);
        Thread.sleep(100);
        return prompt;
    }

    /**
     * Counts pixels of a colour in rows top up to but not including bottom, skipping columns at or
     * past WIDTH, which lie outside the small screen. For example, rows 0 to 20 span indices 0 to
     * 4799, of which 20 × 176 = 3520 are checked.
     */
    static int count(int[] screen, int colour, int top, int bottom)
    {
        int n = 0;
        for (int i = top * W; i < bottom * W; i++) if (screen[i] == colour && i % W < WIDTH) n++;
        return n;
    }
}
