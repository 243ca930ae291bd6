/*
 * Tests TextRenderer's fonts once the game has started. It checks wrapText against a width limit,
 * and checks that every character in the shipped config, language and scenario files has a glyph.
 * glyph draws one character into a 40 by 40 image so that two drawings can be compared pixel by
 * pixel.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class TextRendererTest
{
    @Test
    public void wrapTextFitsTheWidthKeepsTheSpaceAndGivesOneLineAtLeast() throws Exception
    {
        start();
        new TextRenderer();
        int[] font = TextRenderer.textFont;
        String text = "The quick brown fox jumps over the lazy dog and runs far away into the woods";
        String[] lines = TextRenderer.wrapText(font, text, 100, 1);
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            int width = 0;
            // A character's width is font[c - 31] - font[c - 32] plus one, so a font's entries
            // begin at code 32.
            for (int c = 0; c < lines[i].length(); c++) width += font[lines[i].charAt(c) - 31] - font[lines[i].charAt(c) - 32] + 1;
            assertTrue(lines[i] + " is " + width, width <= 100);
            // Every line but the last ends with the space it broke at, so joining the lines gives
            // back the text unchanged.
            assertTrue(lines[i], i == lines.length - 1 || lines[i].endsWith(" "));
            joined.append(lines[i]);
        }
        assertEquals(text, joined.toString());
        // Edge cases: text ending in a space stays one line, and empty text gives one empty line.
        assertEquals(Arrays.asList("(-) "), Arrays.asList(TextRenderer.wrapText(font, "(-) ", 200, 1)));
        assertEquals(Arrays.asList(""), Arrays.asList(TextRenderer.wrapText(font, "", 200, 1)));
        // A word wider than 50 goes on a line of its own without being split.
        assertEquals(Arrays.asList("a ", "Donaudampfschifffahrt"), Arrays.asList(TextRenderer.wrapText(font, "a Donaudampfschifffahrt", 50, 1)));
    }

    @Test
    public void fontsHaveEveryLetterOfTheTexts() throws Exception
    {
        start();
        new TextRenderer();
        int[][] fonts = {TextRenderer.hintFont, TextRenderer.menuFont, TextRenderer.textFont};
        Image[] data = {TextRenderer.hintFontData, TextRenderer.menuFontData, TextRenderer.textFontData};
        String[] files = {"config", "lang_pl", "lang_en", "lang_es", "lang_fr", "lang_it", "lang_de",
            "scenario_pl", "scenario_en", "scenario_es", "scenario_fr", "scenario_it", "scenario_de"};
        for (String file : files)
        {
            // Newlines are dropped before the check.
            String text = resource("/" + file + ".txt").replace("\n", "");
            for (int i = 0; i < text.length(); i++)
            {
                for (int f = 0; f < fonts.length; f++)
                {
                    char c = text.charAt(i);
                    // A character that draws exactly like '?' counts as missing; '?' itself is
                    // exempt.
                    assertTrue(file + ": " + c, c == '?' || !Arrays.equals(glyph(fonts[f], data[f], c), glyph(fonts[f], data[f], '?')));
                }
            }
        }
    }

    /**
     * Draws c at (20, 10) in a fresh 40 by 40 image with the given font and returns its RGB
     * pixels.
     */
    static int[] glyph(int[] font, Image data, char c)
    {
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        TextRenderer.drawString(g, String.valueOf(c), font, data, 20, 10, 0, true, false);
        return pixels(image);
    }
}
