/*
 * Plays to the first choice and picks the left answer. The end screen must then show its text, and
 * fire must lead back to the title menu, where a new game starts again at scene 1_a_D.
 */
package main;

import static main.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class EndScreenTest
{
    @Test
    public void endingChoiceShowsItsTextThenTheTitleMenu() throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        play(3, "3_b_D");
        press(FIRE);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        showsEnd("Good night, then!");
        press(FIRE);
        waitMenu("New game");
        press(FIRE);
        scene("1_a_D");
    }

    /** Waits for the end screen's panel, fully open, with text. */
    static void showsEnd(String text) throws Exception
    {
        // The text is matched centred half a font height above the middle on the panel colour. (5,
        // H/2 - height) turns black when the panel is fully open.
        int height = TextRenderer.textFontHeight;
        waitUntil("the end screen: " + text, () -> {
            int[] s = screen();
            return s[(H / 2 - height) * W + 5] == BLACK && textShows(s, text, H / 2 - height / 2, PANEL, H / 2 - height / 2, H / 2 + height - 1);
        });
        Thread.sleep(100);
    }
}
