/*
 * Checks the start: a splash with the logo in the middle on white, then the language wheel, then
 * the prompt. The prompt must vanish to no white pixels and return, which is its blink.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StartTest
{
    @Test
    public void splashThenLoadingThenBlinkingPrompt() throws Exception
    {
        start();
        int[] splash = screen();
        assertEquals(LOGO, splash[H / 2 * W + W / 2]);
        assertEquals(WHITE, splash[2 * W + 2]);
        waitMenu("English");
        press(FIRE);
        waitPrompt();
        waitUntil("the prompt to blink off", () -> count(screen(), WHITE) == 0);
        waitPrompt();
    }
}
