package main;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * The phone a test plays on: starts the MIDlet headless in MicroEmulator, presses keys on its
 * canvas, looks at what it paints (the placeholder art is flat colours) and reads what it prints.
 */
final class Phone
{
    /**
     * Pixels are indexed y * W + x in every int[] screen below.
     */
    static final int W = 240;
    static final int H = 320;
    /**
     * STAR is the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;

    // kolory zastepczych grafik i config.txt
    static final int WHITE = 0xFFFFFF, BLACK = 0, LOGO = 0x3060A0, TITLE = 0x203060, PANEL = 0xF0E6C8;
    static final int BOX_1 = 0xCCCCFF, BOX_0 = 0xFFCCCC, BOX_NONE = 0xFFFFCC, FACE = 0x8080C0, TIMER = 0x802020, HAND = 0xF0C090;
    static final int SCENE_A = 0x406080, SCENE_B = 0x608040, SCENE_D = 0x604020, SCENE_E = 0x402060, SCENE_F = 0x101030;
    static final int PHOTO = 0x505050, ANIM = 0xC0C020;

    interface Check
    {
        boolean holds() throws Exception;
    }

    /**
     * Collects everything the game prints. seen is the index just past the text the last
     * waitPrinted found.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static int seen = 0;
    static GameCanvas canvas;

    static void start() throws Exception
    {
        // Auto-flushed and UTF-8, matching how printed() decodes the bytes.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + W, "" + H, "main.game"});
        // disp is null until the MIDlet has started.
        waitUntil("the game canvas", () -> game.disp != null && game.disp.getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) game.disp.getCurrent();
    }

    /** Starts the game in English, up to the sound question. */
    static void soundQuestion() throws Exception
    {
        start();
        waitMenu("English");
        press(FIRE);
        waitPrompt();
        press(FIRE);
        waitMenu("Sound off");
    }

    /** Starts the game in English and answers the sound question: the main menu. */
    static void menu(boolean sound) throws Exception
    {
        soundQuestion();
        if (sound) press(RIGHT);
        press(FIRE);
        waitMenu("New game");
    }

    /** From the main menu, the shortest way to the mini-game (the forest). */
    static void toMiniGame() throws Exception
    {
        press(FIRE);
        scene("1_a_D");
        play(3, "3_b_D");
        play(3, "4_c_C");
        play(1, "6_d_R");
        play(2, "7_%_V");
        play(2, "8_e_D");
        press(RIGHT);
        play(2, "9_f_A");
    }

    /** Presses 5 the given times, then waits for the scene the story reaches. */
    static void play(int presses, String header) throws Exception
    {
        for (int i = 0; i < presses; i++) press(FIRE);
        scene(header);
    }

    static void scene(String header) throws Exception
    {
        waitPrinted(header);
        // Gives the game time to paint the scene whose header was just printed.
        Thread.sleep(150);
    }

    static void press(int key)
    {
        // Press and release go at once, with no wait in between.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static int[] screen()
    {
        // Paints the canvas into a fresh image, whether or not the game has asked for a repaint.
        Image image = Image.createImage(W, H);
        canvas.paint(image.getGraphics());
        return pixels(image);
    }

    /** What the phone's display holds: the host draws it only when the game asks for a repaint. */
    static int[] shown()
    {
        return pixels(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage());
    }

    static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Drops alpha so that values compare with the RGB constants.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static int pixel(int x, int y)
    {
        return screen()[y * W + x];
    }

    static int count(int[] screen, int colour)
    {
        int n = 0;
        for (int i = 0; i < screen.length; i++) if (screen[i] == colour) n++;
        return n;
    }

    static int background(int[] screen)
    {
        // The top right of the picture, above the story box.
        return screen[40 * W + 200];
    }

    static int box(int[] screen)
    {
        // The bottom-right corner inside the story box.
        return screen[309 * W + 236];
    }

    static boolean face(int[] screen)
    {
        return screen[255 * W + 20] == FACE;
    }

    /** Whether a menu label reads text at y, as the game's menu font draws it on a panel. */
    static boolean menuShows(int[] screen, String text, int y)
    {
        Image expected = Image.createImage(W, H);
        Graphics g = expected.getGraphics();
        g.setColor(PANEL);
        g.fillRect(0, 0, W, H);
        TextRenderer.drawString(g, text, TextRenderer.menuFont, TextRenderer.menuFontData, W / 2, y, 1, true, true);
        // Compares columns 25 to 214 over the label's rows, y + 1 to y + menuFontHeight - 2.
        return same(screen, expected, 25, 215, y + 1, y + TextRenderer.menuFontHeight - 1);
    }

    /** Whether the lines of text stand at y in the text font on the given colour, within rows top to bottom. */
    static boolean textShows(int[] screen, String text, int y, int colour, int top, int bottom)
    {
        // Wraps to W - 40 = 200 pixels, as the story box does.
        String[] lines = TextRenderer.wrapText(TextRenderer.textFont, text, W - 40, 1);
        Image expected = Image.createImage(W, H);
        Graphics g = expected.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, W, H);
        TextRenderer.drawLines(g, lines, lines.length, TextRenderer.textFont, TextRenderer.textFontHeight, TextRenderer.textFontData, W / 2, y, 1, true, false);
        // Compares columns 15 to 221.
        return same(screen, expected, 15, 222, top, bottom);
    }

    /** Whether the story box at the bottom holds text. */
    static boolean storyShows(int[] screen, String text)
    {
        int lines = TextRenderer.wrapText(TextRenderer.textFont, text, W - 40, 1).length;
        // The box's text sits on the bottom edge. For example, two lines of a 12-pixel font would
        // start at 320 - 24 - 2 = 294.
        int y = H - lines * TextRenderer.textFontHeight - 2;
        // The box's own colour is used as the background, so one check fits every box colour.
        return textShows(screen, text, y, box(screen), y, H - 2);
    }

    private static boolean same(int[] screen, Image expected, int left, int right, int top, int bottom)
    {
        int[] rgb = pixels(expected);
        // top is included and bottom is not, and the same holds for left and right.
        for (int y = top; y < bottom; y++)
        {
            for (int x = left; x < right; x++)
            {
                if (screen[y * W + x] != rgb[y * W + x]) return false;
            }
        }
        return true;
    }

    /** Waits for a wheel or sound panel, fully open, whose label reads text. */
    static void waitMenu(String text) throws Exception
    {
        waitUntil("the menu label " + text, () -> {
            int[] s = screen();
            // The black pixel at (5, 126) means the panel is fully open; the label is read at y
            // 171.
            return s[126 * W + 5] == BLACK && menuShows(s, text, 171);
        });
        Thread.sleep(100);
    }

    /** Waits for the blinking prompt after loading: no panel, no progress bar. */
    static void waitPrompt() throws Exception
    {
        waitUntil("the key prompt", () -> {
            int[] s = screen();
            // Title colour at (40, 150), more than 50 white pixels of prompt, and (78, 179) not
            // white.
            return s[150 * W + 40] == TITLE && count(s, WHITE) > 50 && s[179 * W + 78] != WHITE;
        });
    }

    /** A text resource of the game, as UTF-8. */
    static String resource(String name) throws Exception
    {
        InputStream in = Phone.class.getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A missing resource gives null from getResourceAsStream, and the read then throws.
        for (int b; (b = in.read()) >= 0;) bytes.write(b);
        return bytes.toString("UTF-8");
    }

    /** The text of group,index in /lang_<language>.txt. */
    static String text(String language, String key) throws Exception
    {
        String all = resource("/lang_" + language + ".txt");
        // The key is matched only right after a newline. For "3,0" the start skips 5 characters:
        // the newline, the key and its comma.
        int start = all.indexOf("\n" + key + ",") + key.length() + 2;
        return all.substring(start, all.indexOf('\n', start));
    }

    static String printed() throws Exception
    {
        return out.toString("UTF-8");
    }

    /** Waits until the game prints text after what the last call saw. */
    static void waitPrinted(String text) throws Exception
    {
        waitUntil("printed: " + text, () -> printed().indexOf(text, seen) >= 0);
        // seen moves past the match, so a header printed again is found only after it is printed
        // again.
        seen = printed().indexOf(text, seen) + text.length();
    }

    static void waitUntil(String what, Check check) throws Exception
    {
        waitUntil(what, 15, check);
    }

    static void waitUntil(String what, int seconds, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true)
        {
            try
            {
                // The check runs at least once, even after the deadline.
                if (check.holds()) return;
            }
            catch (RuntimeException e)
            {
                // the game thread may be changing what paint reads
            }
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            // Polls every 20 ms until the deadline, then fails.
            Thread.sleep(20);
        }
    }
}
