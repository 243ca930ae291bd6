/*
 * Loads three bitmap font strips and reads each strip's glyph start columns from its top row. It
 * then draws centred, optionally outlined or word-wrapped text from those strips. The constructor
 * fills the shared static fields, so it must run before any static draw or measure method.
 * wrapText splits text into lines, drawLines stacks them, drawString centres and outlines each
 * one, and drawGlyphs copies the glyph regions.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Czcionki bitmapowe gry. Plik /font_*.png to pasek znakow: wiersz 0 oznacza poczatek
 * kazdego znaku, pod nim pas ciemnych i pas jasnych znakow tej samej wysokosci.
 * Czcionka (int[]) to poczatki znakow w pasku, dane czcionki to sam obrazek.
 */
public final class TextRenderer
{
    // znaki spoza ASCII i Latin-1, w kolejnosci z paska
    private static final String EXTRA = "\u0104\u0105\u0106\u0107\u0118\u0119\u0141\u0142\u0143\u0144\u015a\u015b\u0179\u017a\u017b\u017c\u0152\u0153";

    /**
     * Each array holds the glyph start columns plus a final strip-width sentinel, as built by
     * glyphStarts; all are null until the constructor runs.
     */
    public static int[] hintFont;
    public static int[] menuFont;
    public static int[] textFont;
    public static Image hintFontData;
    public static Image menuFontData;
    public static Image textFontData;
    public static int hintFontHeight;
    public static int menuFontHeight;
    public static int textFontHeight;

    public TextRenderer() throws IOException
    {
        hintFontData = Image.createImage("/font_hint.png");
        menuFontData = Image.createImage("/font_menu.png");
        textFontData = Image.createImage("/font_text.png");
        hintFont = glyphStarts(hintFontData);
        menuFont = glyphStarts(menuFontData);
        textFont = glyphStarts(textFontData);
        // Row 0 holds only markers, and the remaining rows form two equal bands, so a
        // 33-pixel-tall strip gives a height of 16.
        hintFontHeight = (hintFontData.getHeight() - 1) / 2;
        menuFontHeight = (menuFontData.getHeight() - 1) / 2;
        textFontHeight = (textFontData.getHeight() - 1) / 2;
    }

    /**
     * Odczytuje z wiersza 0 paska poczatki znakow; ostatni element to szerokosc paska.
     */
    private static int[] glyphStarts(Image strip)
    {
        int[] row = new int[strip.getWidth()];
        strip.getRGB(row, 0, row.length, 0, 0, row.length, 1);
        int count = 0;
        for (int i = 0; i < row.length; i++)
        {
            // Any pixel that is not fully transparent in row 0 marks the first column of a glyph.
            if ((row[i] >>> 24) != 0) count++;
        }
        int[] starts = new int[count + 1];
        count = 0;
        for (int i = 0; i < row.length; i++)
        {
            if ((row[i] >>> 24) != 0) starts[count++] = i;
        }
        // The sentinel lets font[index + 1] - font[index] give the last glyph's width too; for
        // example, starts {0, 5, 9, 12} make glyph 2 three pixels wide.
        starts[count] = row.length;
        return starts;
    }

    private static int glyphIndex(char c)
    {
        if (c >= 32 && c < 127) return c - 32;
        if (c >= 160 && c < 256) return c - 65;
        int i = EXTRA.indexOf(c);
        // Any other character is drawn as '?', which is glyph 31.
        return i < 0 ? '?' - 32 : 191 + i;
    }

    private static int stringWidth(int[] font, String text, int spacing)
    {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            int index = glyphIndex(text.charAt(i));
            // Spacing is added after every glyph, including the last, and wrapText measures lines
            // the same way.
            width += font[index + 1] - font[index] + spacing;
        }
        return width;
    }

    private static void drawGlyphs(Graphics g, String text, int[] font, Image fontData, int x, int y, int spacing, int band)
    {
        int height = (fontData.getHeight() - 1) / 2;
        for (int i = 0; i < text.length(); i++)
        {
            int index = glyphIndex(text.charAt(i));
            int width = font[index + 1] - font[index];
            // Band 0 (dark) starts at row 1 and band 1 (light) at row 1 + height; with a height of
            // 16, light glyphs are read from rows 17..32.
            g.drawRegion(fontData, font[index], 1 + band * height, width, height, 0, x, y, Graphics.LEFT | Graphics.TOP);
            x += width + spacing;
        }
    }

    /**
     * Rysuje napis wysrodkowany wzgledem x, y to gorna krawedz. spacing - dodatkowe piksele
     * miedzy znakami, dark - ciemne znaki (inaczej jasne), outline - obwodka w kolorze
     * przeciwnym, by napis byl czytelny na obrazku.
     */
    public static void drawString(Graphics g, String text, int[] font, Image fontData, int x, int y, int spacing, boolean dark, boolean outline)
    {
        // Centring is by total width, so a 40-pixel string at x 100 starts at 80.
        int left = x - stringWidth(font, text, spacing) / 2;
        int band = dark ? 0 : 1;
        // The opposite band is drawn first at four one-pixel offsets, so the main pass below
        // covers it and only a border remains.
        if (outline)
        {
            drawGlyphs(g, text, font, fontData, left - 1, y, spacing, 1 - band);
            drawGlyphs(g, text, font, fontData, left + 1, y, spacing, 1 - band);
            drawGlyphs(g, text, font, fontData, left, y - 1, spacing, 1 - band);
            drawGlyphs(g, text, font, fontData, left, y + 1, spacing, 1 - band);
        }
        drawGlyphs(g, text, font, fontData, left, y, spacing, band);
    }

    public static void drawLines(Graphics g, String[] lines, int count, int[] font, int fontHeight, Image fontData, int x, int y, int spacing, boolean dark, boolean outline)
    {
        for (int i = 0; i < count; i++)
        {
            // Line i is drawn fontHeight * i pixels lower, and count must not exceed lines.length.
            drawString(g, lines[i], font, fontData, x, y + i * fontHeight, spacing, dark, outline);
        }
    }

    public static void drawWrapped(Graphics g, int[] font, int fontHeight, Image fontData, String text, int x, int y, int spacing, int maxWidth, boolean dark, boolean outline)
    {
        String[] lines = wrapText(font, text, maxWidth, spacing);
        drawLines(g, lines, lines.length, font, fontHeight, fontData, x, y, spacing, dark, outline);
    }

    /**
     * Dzieli tekst na linie nie szersze niz maxWidth, lamiac po spacjach; spacja po
     * ostatnim slowie linii zostaje w linii.
     */
    public static String[] wrapText(int[] font, String text, int maxWidth, int spacing)
    {
        Vector lines = new Vector();
        int start = 0;
        int lineBreak = -1;
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            int index = glyphIndex(text.charAt(i));
            width += font[index + 1] - font[index] + spacing;
            // A break happens only if a space occurs after the line start, so a single word wider
            // than maxWidth stays whole on one line.
            if (width > maxWidth && lineBreak > start)
            {
                lines.addElement(text.substring(start, lineBreak));
                start = lineBreak;
                // The new line's width is remeasured from the break through the current character,
                // because that text has moved down.
                width = stringWidth(font, text.substring(start, i + 1), spacing);
            }
            if (text.charAt(i) == ' ')
            {
                // The break point is just after the space, so the space ends the previous line.
                lineBreak = i + 1;
            }
        }
        // The remainder is always added, so empty text yields one empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
