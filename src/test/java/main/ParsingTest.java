package main;

import static main.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Its config.txt (language en) and lang_en.txt start with a BOM, end lines with CR LF and hold short lines. */
@RunWith(GameRunner.class)
public class ParsingTest
{
    @Test
    public void bomCrLfAndShortLinesAreRead() throws Exception
    {
        start();
        waitPrompt();
        press(FIRE);
        // No language wheel appears, so the language line was read despite the BOM in front of it.
        waitMenu("Sound off");
        press(FIRE);
        waitMenu("New game");
    }
}
