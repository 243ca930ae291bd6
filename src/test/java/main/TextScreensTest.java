/*
 * Tests for the help and about text screens, driven through the static key presses and screen
 * reads of Phone. openHelp walks the main menu right past Sound to Help and opens it. showsText
 * and the inline check in shortHelpThenANewGame wait until the panel's top-left pixel is black and
 * the text sits at the expected offset.
 */
package main;

import static main.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class TextScreensTest
{
    @Test
    public void helpAndAboutScrollAndCloseToTheMenu() throws Exception
    {
        openHelp();
        showsText(text("en", "3,0"), 0);
        press(DOWN);
        // One DOWN press scrolls by exactly one font line of pixels.
        showsText(text("en", "3,0"), TextRenderer.textFontHeight);
        press(UP);
        showsText(text("en", "3,0"), 0);
        press(FIRE);
        waitMenu("Help");
        press(RIGHT);
        waitMenu("About");
        press(FIRE);
        showsText(text("en", "3,1"), 0);
    }

    /** Its lang_en.txt: a help of one line, shorter than the header of a scene. */
    @Test
    public void shortHelpThenANewGame() throws Exception
    {
        openHelp();
        // A one-line panel is centred, so with H 320 and font height 20, top is 150.
        int top = H / 2 - TextRenderer.textFontHeight / 2;
        waitUntil("the help of one line", () -> {
            int[] s = screen();
            return s[top * W + 5] == BLACK && textShows(s, text("en", "3,0"), top + 3, PANEL, top + 3, top + 2 * (TextRenderer.textFontHeight / 2) - 1);
        });
        Thread.sleep(100);
        press(FIRE);
        waitMenu("Help");
        // The menu order is New game, Sound, Help, About, so two LEFT presses return to New game.
        press(LEFT);
        waitMenu("Sound");
        press(LEFT);
        waitMenu("New game");
        press(FIRE);
        scene("1_a_D");
        waitUntil("the first scene", () -> storyShows(screen(), "A stormy evening. Someone is knocking at the door."));
    }

    /** From the start, through the main menu, opens the help. */
    static void openHelp() throws Exception
    {
        menu(false);
        press(RIGHT);
        waitMenu("Sound");
        press(RIGHT);
        waitMenu("Help");
        press(FIRE);
    }

    /** Waits for the text panel fully open, its text scrolled up by scroll pixels. */
    static void showsText(String text, int scroll) throws Exception
    {
        // With H 300, top is 50, and the text is clipped to rows 53 through 247.
        int top = H / 2 - H / 3;
        waitUntil("the text at " + scroll, () -> {
            int[] s = screen();
            return s[top * W + 5] == BLACK && textShows(s, text, top + 3 - scroll, PANEL, top + 3, H - top - 3);
        });
        Thread.sleep(100);
    }
}
