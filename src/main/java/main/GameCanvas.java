/*
 * Runs a MIDP game's whole screen flow on one canvas. A worker thread loops in run() and switches
 * on the volatile state field to load resources, animate panels and advance scenes; paint() draws
 * whatever that same state selects, and keyPressed() flips flags that the loop then acts on. State
 * 0 loads images and fonts, 1 loads texts and the scenario, 2, 3 and 9 show rotating five-icon
 * wheels, 4 and 7 handle sound, 5 and 6 scroll text pages, 8 plays scenes and a timed mini game,
 * and 10 shows a closing text. Panels open and close by stepping panelPos by 3 each tick, and once
 * a closing panel drops below zero the loop reads the centred icon to choose the next state. Scene
 * data comes from scenario.txt headers split on '#' and '_', whose text indices point at wrapped
 * lines of the language scenario file.
 */
package main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as both the display and the Runnable that drives it: keyPressed only sets flags and
 * state, so run() must be running on its own thread for panels, loading and scene reloads to make
 * progress.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * The object that created this canvas; run() calls its exit() after the main loop ends, and
     * its static flags main_game_running and num_of_alpha_levels are read by the loop.
     */
    private game gameOwner;

    // konfiguracja aplikacji
    private static String platform = "nk";      // nk, sam, mot, sim, sh
    /**
     * Forms resource names such as /lang_pl.txt and /scenario_pl.txt; the value "eu" sends startup
     * to the language wheel (state 9), which replaces it with a two-letter code before loading
     * texts.
     */
    private static String language = "pl";      // kod jezyka dla tekstow
    /**
     * Taken from config entries 2 and 3 rather than queried from the device; every layout value,
     * clip and panel position in this class is derived from these two numbers.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    /**
     * Milliseconds slept per animation tick in run(); text pages sleep half of it per panel step
     * and twice of it per sway step, and the choice pulse in scenes sleeps twice of it.
     */
    private int frameDelay = 50;                // opoznienie animacji
    /**
     * Pause after each frame inside moveHand; loadConfig reads entry 5 into it and then sets it to
     * 50, so the config value does not survive loading.
     */
    private int stepDelay = 30;                 // opoznienie kroku animacji reki
    /**
     * Colours parsed from config entries 7 to 11 as hex, so "FF0000" gives 0xFF0000; arrowColor
     * fills every drawWedge arrow, fillColor the solid panel band, highlightColor and lowColor the
     * speaker box when pulsing is off, and boxColor a box with no speaker.
     */
    private int arrowColor;
    private int fillColor;
    private int highlightColor;
    private int lowColor;
    private int boxColor;
    /**
     * When 1, the speaker box colour pulses with pulseStep, raising two channels from 204 to 229
     * while the third stays 255; any other value uses fixed highlightColor or lowColor.
     */
    private int highlightMode = 0;              // 1 - pulsujace wyroznienie
    /**
     * Any value above 0 makes run() stop and close the music player when the loop ends; values 1
     * and 2 both create a MusicPlayer during loading, and values of 1 or more insert the sound
     * question (state 4) after the title.
     */
    private int soundMode = 1;                  // 0 - bez dzwieku, 1 - muzyka, 2 - fx
    /**
     * Reset to 0 at startup unless the device reports more than two alpha levels and trans.png
     * loads; when 1, panels draw overlayImage at the top-left instead of filling the band with
     * fillColor.
     */
    private int transEnabled = 0;               // 1 - uzywane przezroczystosci
    /**
     * When 1, scene pictures load into overlayImage and are drawn centred over photo.png;
     * otherwise each scene picture replaces backgroundImage.
     */
    private int altLayout = 0;
    /**
     * Config entry 26; when at least 1, mini-game scenes load anim.png into overlayImage and draw
     * one quarter of it per frame, placed at a y offset equal to this value.
     */
    private int animLevel = 0;
    /**
     * One character per face letter, read at index letter minus 65; a '1' there picks the bluish
     * box tint and any other character the reddish one, so it must be at least as long as the
     * highest face letter used.
     */
    private String choiceFlags;
    private static String[] languageNames;      // opisy menu jezykow
    private boolean showStatus = false;         // wyswietlanie statusu, tylko do debugowania
    /**
     * Frames played per accepted hand move; startup sets it to 4, matching the four quarters of
     * anim.png that animFrame selects.
     */
    private int repeatCount = 2;
    /**
     * Upper bound of bobOffset in the wheel and sound-settings states, so it sets how far arrows
     * sway; loadConfig lowers it to 5 on screens narrower than 170 pixels.
     */
    private int swayLimit = 10;

    /**
     * Set when the in-game menu is opened from a scene; state 3 then reloads icons_main.png and
     * trans.png once and clears it, because scenes keep faces.png in iconsImage and a scene
     * picture or animation in overlayImage.
     */
    private boolean menuPending = false;

    /**
     * Runs CountdownTask once a second during the mini game; it is cancelled on timeout or pause
     * and a new Timer is created on resume, since a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer timer;

    // mini gra
    private int handX = 0;
    /**
     * handX and handY are the centre of the hand image, because it is drawn with VCENTER |
     * HCENTER; moveHand shifts them by half the image size per move.
     */
    private int handY = 0;
    /**
     * When time runs out, fewer than thresholdLow moves picks branch 0, more than thresholdHigh
     * picks branch 1, and any count from 20 to 40 inclusive picks branch 2.
     */
    private int thresholdHigh = 40;
    private int thresholdLow = 20;
    /**
     * Counts accepted hand moves only; a key press blocked at the screen edge does not add to it,
     * so pushing against an edge cannot inflate the score.
     */
    private int moveCount = 0;

    // teksty
    private static String[][] texts = new String[5][];
    /**
     * Debug text drawn at the top-left in several states when showStatus is set; each loading step
     * overwrites it so the last completed step stays visible.
     */
    private String statusText = "";

    // scenariusz
    private static String[][] scenarioTexts;
    /**
     * Index 0 holds the scene count as text and indices 1 onward one '_'-separated header per
     * scene, as filled by parseScenario; sceneIndex selects the entry to parse.
     */
    private static String[] scenarioHeaders;
    /**
     * Per-scene counter, zeroed on each new game: 0 means unvisited, the first reload sets it to
     * 1, confirming a choice adds selectedIndex, and 'V' scenes raise it up to 3 on each visit;
     * 'R' scenes read it for their deciding scene.
     */
    private static int[] choiceCounters;
    /**
     * Three wrapped hint blocks built from language group 4 after loading: entry 0 shown over the
     * first scene, entry 1 over the first multi-choice prompt, entry 2 before a mini game starts.
     */
    private static String[][] hintTexts = new String[3][];

    // grafiki
    private Image iconsImage;
    /**
     * Shared slot holding trans.png, a scene picture or anim.png depending on state and settings;
     * most loaders null it and call System.gc() first so the old image can be freed before the new
     * one is decoded.
     */
    private Image overlayImage = null;
    /**
     * Holds logo.png, then title.png, then photo.png or a scene picture; being static, the
     * constructor's logo load replaces whatever an earlier canvas left here.
     */
    private static Image backgroundImage;
    /**
     * Loaded on the first mini-game scene and kept afterwards; handLoaded stops later scenes from
     * trying again.
     */
    private Image handImage = null;
    private Image timerImage = null;

    /**
     * 1-based frame number; frame n draws the n-th quarter of the animation overlay from the top,
     * so frame 1 is the top quarter.
     */
    private int animFrame = 1;
    /**
     * Seconds left when the mini game was paused through the menu; a positive value makes resuming
     * start a new timer from it and is then cleared to 0.
     */
    private int savedRemaining;
    private boolean handLoaded = false;
    /**
     * Shared by readTextResource and readChars, so only one resource can be read at a time and
     * readChars must only be called while readTextResource holds an open stream.
     */
    private InputStream resourceStream = null;
    private static boolean moveKeyHeld = false;    // czy klawisz ruchu jest wcisniety
    /**
     * Last key code received in a mini-game scene; run() passes it to moveHand on every pass while
     * moveKeyHeld is true.
     */
    private static int lastKey = 0;
    /**
     * Height of faces.png, used as the side of each square face cell laid out left to right by
     * letter.
     */
    private int faceSize = 0;

    /**
     * Toggles the title prompt in state 1 every 500 ms, and in states 5 and 6 marks that the page
     * text still has to be wrapped into sceneLines.
     */
    private boolean blinkOn = true;
    /**
     * Shown after scrolling a text page down and hidden again when listScroll returns to 0 or the
     * page is confirmed.
     */
    private boolean showUpArrow = true;
    /**
     * Half-height in pixels of the panel band centred on the screen, grown or shrunk by 3 per
     * tick; during state 1 it instead tracks loading progress through 20, 50, 60 and 80.
     */
    private static int panelPos = 20;
    /**
     * Selected row in the sound settings panel: 0 the bottom row that closes it, 1 the on/off row,
     * 2 the volume row; up raises it and down lowers it within 0 to 2.
     */
    private static int menuIndex = 0;
    /**
     * Pixel height of all wrapped page lines, set by paint and read by keyPressed to limit
     * scrolling down.
     */
    private int listHeight = 0;
    /**
     * Pixels the page text has been moved up, always a multiple of the text font height since keys
     * step it by one line.
     */
    private int listScroll = 0;
    /**
     * Sound choice shown in states 4 and 7; switching between on and off in state 7 also starts or
     * stops music.
     */
    private static boolean soundOn = false;
    /**
     * The intro and choice hints are each dismissed by one key press and are not shown again for
     * the rest of the session; showStartHint, by contrast, is set again on every mini-game scene
     * load.
     */
    private boolean showIntroHint = true;
    private boolean showChoiceHint = true;
    private boolean showStartHint = true;
    /**
     * Scene to load on the next reload; a new game starts from 1, and a confirmed target of 0 ends
     * the game through state 10.
     */
    private static int sceneIndex = 1;
    /**
     * Last scene of type 'A', 'D' or 'C' reached; a '%' target in a header resolves to it, which
     * lets a scene lead back to where the player came from.
     */
    private static int lastScene = 0;
    /**
     * Picture letters: a scene picture /obr<letter>.png is loaded only when the current letter
     * differs from lastBgType and is not '%', so consecutive scenes with the same letter keep the
     * loaded image.
     */
    private static char currentBgType = 'B';
    private static char lastBgType = 'D';
    /**
     * Type letter of the loaded scene from header field 2: 'A' runs the mini game, 'D', 'C' and
     * 'G' allow cycling choices, 'R' follows a stored choice, 'V' follows the visit count, and 'F'
     * ends the game on confirm.
     */
    private static char sceneType = 'D';

    /**
     * Header field 3; 'R' scenes read choiceCounters at this scene number to pick which branch to
     * show and follow.
     */
    private static int decidingScene;
    /**
     * Number of choices in the loaded scene, header field 4; at most five fit choiceTargets.
     */
    private static int choiceCount = 1;
    /**
     * Two face letters per choice, for its prompt and its response; '@' means no speaker face for
     * that text.
     */
    private static char[] choiceFaces = new char[10];
    /**
     * Target scene number per choice, read from header fields 6 onward; '%' becomes lastScene.
     */
    private static int[] choiceTargets = new int[5];
    /**
     * For choice i, entry 2i indexes the prompt text and entry 2i + 1 the response text in
     * scenarioTexts.
     */
    private static int[] choiceIndices = new int[10];

    /**
     * Half the height of the icon sheet; the top row is drawn for the centred wheel slot and the
     * bottom row for the others, each cell iconHalf pixels square.
     */
    private int iconHalf = 0;
    /**
     * Volatile because keyPressed sets it on the event thread while run() reads it; while true,
     * state 8 parses the next scene header and paint draws nothing for the scene.
     */
    private volatile boolean needsReload = true;

    /**
     * Holds the fields of the current scene header, or the wrapped lines of a text page in states
     * 5 and 6; paint for those pages uses its full length.
     */
    private static String[] sceneLines = new String[40];

    /**
     * Choice currently shown in a scene; with subSelected it picks slot 2 * selectedIndex +
     * subSelected in choiceFaces and choiceIndices.
     */
    private int selectedIndex = 0;
    /**
     * 0 while the prompt of the selected choice is shown, 1 once it is confirmed and its response
     * is shown.
     */
    private int subSelected = 0;
    /**
     * Pixel height of the scene text box contents, set in paint from the number of wrapped lines.
     */
    private int textHeight = 0;
    /**
     * Pulse counter from 0 to 5 and back for choice prompts; it tints the speaker box and sways
     * the choice arrows.
     */
    private int pulseStep = 0;

    /**
     * In the mini game, 0 while playing and then 1, 3 or 5: the response slot of branch 0, 1 or 2,
     * whose text paint shows as the result.
     */
    private static int resultIndex = 0;
    /**
     * True while a panel opens or closes; keyPressed ignores every key then, so a state cannot
     * change in the middle of an animation.
     */
    private boolean scrolling = false;
    /**
     * Tracks whether music was started from the settings panel, deciding whether left and right
     * there start or stop it.
     */
    public static boolean musicPlaying = false;

    /**
     * Set by a new game and cleared on return to the title or at the end; closing text pages or
     * settings returns to the in-game wheel (state 3) when set and to the title wheel (state 2)
     * otherwise.
     */
    private boolean inGame = false;
    /**
     * bobUp gives the direction of bobOffset, which ramps between 0 and a limit and back to sway
     * arrows and, in state 7, to shade the selection box.
     */
    private boolean bobUp = true;
    private int bobOffset = 0;
    /**
     * Direction of the panel animation; a select key flips it, and a panel that drops below zero
     * while closing triggers the next state.
     */
    private boolean panelOpen = true;
    /**
     * True while a wheel rotation is in progress; select and further rotation keys are ignored
     * until the rotation completes.
     */
    private boolean moving = false;

    // obracane menu ikon
    private boolean rotatingRight = false;
    /**
     * The right key sets rotatingLeft and the left key rotatingRight; icons slide until
     * wheelOffset reaches one slot width, then the order array is rotated and the offset reset.
     */
    private boolean rotatingLeft = false;

    /**
     * Icon columns for the five title wheel slots; slot 2 is the centre, so the initial centre is
     * icon 0, which starts a new game when the panel is closed on it.
     */
    private int[] wheelOrder = {3, 1, 0, 4, 2};
    /**
     * In-game wheel order; a new game resets it to these values so icon 6, the return-to-game
     * choice, is centred.
     */
    private int[] menuOrder = {3, 5, 6, 4, 2};
    /**
     * Language wheel order; columns 9 to 13 stand for languageNames entries 0 to 4 and for the
     * codes set when the panel closes.
     */
    private int[] langOrder = {12, 13, 9, 10, 11};
    /**
     * Scratch copy used while rotating any of the three order arrays by one place.
     */
    private int[] wheelTemp = {0, 1, 2, 3, 4};
    /**
     * Gap between wheel icons; this initial value uses the default width, and states 2 and 9
     * recompute it every tick as (screenWidth - 3 * iconHalf) / 3.
     */
    private int wheelSpacing = (screenWidth << 1) / 5;
    /**
     * Horizontal shift of all wheel icons during a rotation, between minus and plus one slot
     * width.
     */
    private int wheelOffset = 0;
    private int loopIndex = 0;

    /**
     * Target half-height for text panels; 0 means it still has to be computed from the page
     * length.
     */
    private int scrollLimit = 0;
    /**
     * Half-height of a fully open panel, set in paint and used to place icons and labels from the
     * band's top.
     */
    private int panelHeight = 0;

    /**
     * Volatile because keyPressed on the event thread and run() on the worker thread both change
     * it and each must see the other's writes.
     */
    private volatile int state = 0;          // stan ekranu

    public GameCanvas(game owner)
    {
        // Static fields keep their values between constructions, so the ones the title flow relies
        // on are reset here before any loading.
        gameOwner = owner;
        // 20 is the starting point of the loading progress that state 1 advances to 80.
        panelPos = 20;
        menuIndex = 0;
        soundOn = false;
        setFullScreenMode(true);
        try
        {
            // The logo is loaded here so paint can show it in state 0 while run() loads everything
            // else.
            backgroundImage = Image.createImage("/logo.png");
            statusText = "zaladowano logo";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            statusText = "nie zaladowano logo";
        }
        // Config must be read before run() starts, since paint and state 0 already use the screen
        // size, showStatus and transEnabled.
        loadConfig();
        statusText = "zaladowano konfiguracje";
    }

    /**
     * Wczytuje plik konfiguracyjny z parametrami gry.
     */
    private void loadConfig()
    {
        // Index of the next config entry to fill; only lines longer than four characters are
        // counted, so blank or short lines do not shift the numbering.
        int index = 0;
        String s_in = "";
        String line = "";
        String[] strings_values = new String[28];
        try
        {
            // On failure s_in stays empty, every entry stays null, and the parsing below throws on
            // the first number.
            s_in = readTextResource("/config.txt");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Splits on '\n' and drops '\r', so both line ending styles work; a last line with no
        // trailing newline is never stored.
        for (int i = 0; i < s_in.length(); i++)
        {
            if (s_in.charAt(i) == '\n')
            {
                if (line.length() > 4)
                {
                    // Keeps everything after the first '='; a line without '=' is kept whole
                    // because indexOf returns -1 and the substring starts at 0.
                    strings_values[index] = line.substring(line.indexOf("=") + 1);
                    System.out.println(line);
                    index++;
                }
                line = "";
            }
            else if (s_in.charAt(i) != '\r')
                line += s_in.charAt(i);
        }
        // Entries are positional: 0 platform, 1 language, 2 and 3 screen size, 4 and 5 delays, 7
        // to 11 colours, 14 to 18 display and sound options, 20 to 24 language names, 25 the debug
        // flag and 26 animLevel.
        platform = strings_values[0];
        language = strings_values[1];
        screenWidth = Integer.parseInt(strings_values[2]);
        screenHeight = Integer.parseInt(strings_values[3]);
        frameDelay = Integer.parseInt(strings_values[4]);
        stepDelay = Integer.parseInt(strings_values[5]);
        Integer.parseInt(strings_values[6]);
        // Colour entries are parsed with radix 16, so "00FF00" becomes 0x00FF00 for
        // Graphics.setColor.
        arrowColor = Integer.parseInt(strings_values[7], 16);
        fillColor = Integer.parseInt(strings_values[8], 16);
        highlightColor = Integer.parseInt(strings_values[9], 16);
        lowColor = Integer.parseInt(strings_values[10], 16);
        boxColor = Integer.parseInt(strings_values[11], 16);
        Integer.parseInt(strings_values[12], 16);
        Integer.parseInt(strings_values[13], 16);
        highlightMode = Integer.parseInt(strings_values[14]);
        soundMode = Integer.parseInt(strings_values[15]);
        transEnabled = Integer.parseInt(strings_values[16]);
        choiceFlags = strings_values[17];
        altLayout = Integer.parseInt(strings_values[18]);
        Integer.parseInt(strings_values[19]);

        languageNames = new String[5];
        languageNames[0] = strings_values[20];
        languageNames[1] = strings_values[21];
        languageNames[2] = strings_values[22];
        languageNames[3] = strings_values[23];
        languageNames[4] = strings_values[24];

        // compareTo against "1" is an exact match, so "1 " or "true" leaves the status text off.
        if (strings_values[25].compareTo("1") == 0)
        {
            showStatus = true;
        }
        else
        {
            showStatus = false;
        }

        animLevel = Integer.parseInt(strings_values[26]);

        // Narrow screens get half the sway so the arrows stay clear of the wheel icons.
        if (screenWidth < 170) swayLimit = 5;

        // Fixes the hand-move frame pause at 50 milliseconds whatever entry 5 held.
        stepDelay = 50;
        System.gc();
    }

    /**
     * Rysuje trojkatna strzalke w jednym z czterech kierunkow.
     */
    private static void drawWedge(Graphics g, int color, int size, int x, int y, int direction)
    {
        // The caller's colour is restored at the end so it can keep drawing in it.
        int oldColor = g.getColor();
        g.setColor(color);

        // Each shape is built from 1-pixel strips whose length changes by two per step around (x,
        // y); for size 3, direction 1 draws columns of height 1, 3 and 5 to the right of x, a
        // triangle whose tip points left at x.
        switch (direction)
        {
            case 1:
                for (int i = 0; i < size; i++)
                {
                    g.fillRect(x + i, y - i, 1, 1 + (i << 1));
                }
                break;
            // Mirror of direction 1: columns shrink from 2 * size - 1 to 1 while staying centred
            // on y, so the tip points right at x + size - 1.
            case 2:
                for (int i = 0; i < size; i++)
                {
                    g.fillRect(x + i, y - size + i + 1, 1, 2 * (size - i) - 1);
                }
                break;
            // Rows start at y and shrink by one pixel on each side per step, centred on x + size -
            // 1, giving a tip pointing down at y + size - 1.
            case 3:
                for (int i = 0; i < size; i++)
                {
                    g.fillRect(x + i, y + i, 2 * (size - i) - 1, 1);
                }
                break;
            // Rows widen from 1 pixel at y to 2 * size - 1, centred on x + size, giving a tip
            // pointing up at y.
            case 4:
                for (int i = 0; i < size; i++)
                {
                    g.fillRect(x + size - i, y + i, i * 2 + 1, 1);
                }
                break;
            default:
                break;
        }

        g.setColor(oldColor);
    }

    protected final void paint(Graphics g)
    {
        // Draws only the current state; animation values it reads are changed by run() between
        // repaints, and panel contents are clipped to the band panelPos pixels above and below the
        // centre line.
        switch (state)
        {
            // Logo splash on white, shown for the second state 0 sleeps before loading.
            case 0:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 1:
                // By now run() has replaced the logo with title.png, drawn centred behind the
                // loading display.
                if (backgroundImage != null)
                {
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                g.setColor(255, 255, 255);
                if (showStatus)
                {
                    g.drawString(statusText, 5, 5, Graphics.LEFT | Graphics.TOP);
                }
                // During loading (panelPos 51 to 79) shows a label and a bar: an outline 82 wide,
                // an inner black frame and a white fill panelPos pixels wide, so progress 60 fills
                // 60 of the 80 inner pixels.
                if (panelPos > 50 && panelPos < 80)
                {
                    TextRenderer.drawString(g, texts[0][0], TextRenderer.hintFont, TextRenderer.hintFontData, screenWidth / 2, screenHeight / 2, 0, false, true);
                    g.drawRect(screenWidth / 2 - 42, screenHeight / 2 + TextRenderer.textFontHeight + 2, 82, 6);
                    g.setColor(0, 0, 0);
                    g.drawRect(screenWidth / 2 - 41, screenHeight / 2 + TextRenderer.textFontHeight + 3, 80, 4);
                    g.setColor(255, 255, 255);
                    g.fillRect(screenWidth / 2 - 40, screenHeight / 2 + TextRenderer.textFontHeight + 4, panelPos, 3);
                }
                // After loading reaches 80, the wrapped prompt blinks as run() flips blinkOn every
                // 500 ms.
                if (panelPos > 75 && blinkOn)
                {
                    TextRenderer.drawWrapped(g, TextRenderer.hintFont, TextRenderer.hintFontHeight, TextRenderer.hintFontData, texts[0][1], screenWidth / 2, screenHeight / 2, 0, screenWidth - 40, false, true);
                }
                break;

            case 2:
                // Title wheel: translucent or solid band, five plain icons, the centred icon in
                // its top-row version, swaying arrows and the label of the centred icon.
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                if (panelPos > 0)
                {
                    g.setColor(255, 255, 255);
                    // panelHeight is the fully open half-height; icons sit 3 pixels below the top
                    // of the open band and the label below them.
                    panelHeight = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                    // Clipping to the band makes the panel appear to open from the centre line as
                    // panelPos grows.
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    // The translucent overlay is drawn from the top-left and cut down by the clip,
                    // so only the band shows it.
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    // Slots step by wheelSpacing + iconHalf starting two slots left of centre;
                    // with width 240 and iconHalf 40 the spacing is 40 and slots land at x -60,
                    // 20, 100, 180 and 260, so the outer two are partly off screen and slot 2 is
                    // centred.
                    loopIndex = 0;
                    while (loopIndex < 5)
                    {
                        g.drawRegion(iconsImage, wheelOrder[loopIndex] * iconHalf, iconHalf, iconHalf, iconHalf, 0,
                                screenWidth / 2 - iconHalf / 2 - 2 * iconHalf - 2 * wheelSpacing + loopIndex * wheelSpacing + loopIndex * iconHalf + wheelOffset,
                                screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);
                        loopIndex++;
                    }

                    // Redraws slot 2 from the top row of the sheet over its plain version, moving
                    // with wheelOffset during rotation.
                    g.drawRegion(iconsImage, wheelOrder[2] * iconHalf, 0, iconHalf, iconHalf, 0, screenWidth / 2 - iconHalf / 2 + wheelOffset, screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);

                    // Arrows sit level with the middle of the label and move inward by bobOffset
                    // as it sways.
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, 2 + bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 1);
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, screenWidth - TextRenderer.menuFontHeight / 2 - 2 - bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 2);

                    // The label depends on the icon column, not the slot, so text follows the
                    // icon: column 0 uses texts[1][0], 1 uses [1][1], 3 uses [1][2], 2 uses [1][3]
                    // and 4 uses [1][4].
                    if (wheelOrder[2] == 0)
                    {
                        TextRenderer.drawString(g, texts[1][0], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (wheelOrder[2] == 4)
                    {
                        TextRenderer.drawString(g, texts[1][4], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (wheelOrder[2] == 2)
                    {
                        TextRenderer.drawString(g, texts[1][3], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (wheelOrder[2] == 3)
                    {
                        TextRenderer.drawString(g, texts[1][2], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (wheelOrder[2] == 1)
                    {
                        TextRenderer.drawString(g, texts[1][1], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                }
                break;

            case 3:
                // Same layout as the title wheel for the in-game menu, read from menuOrder;
                // columns 5 and 6 use texts[1][6] and texts[1][5], and the others share the title
                // wheel labels.
                if (backgroundImage != null)
                {
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (panelPos > 0)
                {
                    panelHeight = (iconHalf + 10 + TextRenderer.menuFontHeight) / 2;
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    loopIndex = 0;
                    while (loopIndex < 5)
                    {
                        g.drawRegion(iconsImage, menuOrder[loopIndex] * iconHalf, iconHalf, iconHalf, iconHalf, 0,
                                screenWidth / 2 - iconHalf / 2 - 2 * iconHalf - 2 * wheelSpacing + loopIndex * wheelSpacing + loopIndex * iconHalf + wheelOffset,
                                screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);
                        loopIndex++;
                    }

                    g.drawRegion(iconsImage, menuOrder[2] * iconHalf, 0, iconHalf, iconHalf, 0, screenWidth / 2 - iconHalf / 2 + wheelOffset, screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);

                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, 2 + bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 1);
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, screenWidth - TextRenderer.menuFontHeight / 2 - 2 - bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 2);

                    if (menuOrder[2] == 5)
                    {
                        TextRenderer.drawString(g, texts[1][6], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (menuOrder[2] == 4)
                    {
                        TextRenderer.drawString(g, texts[1][4], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (menuOrder[2] == 2)
                    {
                        TextRenderer.drawString(g, texts[1][3], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (menuOrder[2] == 3)
                    {
                        TextRenderer.drawString(g, texts[1][2], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (menuOrder[2] == 6)
                    {
                        TextRenderer.drawString(g, texts[1][5], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                }
                break;

            case 4:
                // Sound question: one icon, column 7 when sound is on and column 8 when off, with
                // its label from texts[2][2] or texts[2][3]; left and right flip it in keyPressed.
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                panelHeight = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                if (panelPos > 0)
                {
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }
                    g.setColor(0, 0, 0);
                    if (showStatus)
                    {
                        g.drawString(statusText, 5, 5, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    if (soundOn)
                    {
                        g.drawRegion(iconsImage, 7 * iconHalf, 0, iconHalf, iconHalf, 0, screenWidth / 2 - iconHalf / 2, screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);
                        TextRenderer.drawString(g, texts[2][2], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else
                    {
                        g.drawRegion(iconsImage, 8 * iconHalf, 0, iconHalf, iconHalf, 0, screenWidth / 2 - iconHalf / 2, screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);
                        TextRenderer.drawString(g, texts[2][3], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }

                    g.setColor(0, 0, 0);
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, 2 + bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 1);
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, screenWidth - TextRenderer.menuFontHeight / 2 - 2 - bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 2);
                }
                break;

            case 5:
            case 6:
                // Scrolling text page from sceneLines; the text start moves up by listScroll and
                // the clip hides whatever leaves the band.
                if (!inGame || backgroundImage != null)
                {
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (panelPos > 0)
                {
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }

                    // Height of all wrapped lines; keyPressed reads it to stop scrolling down once
                    // the end is visible.
                    listHeight = sceneLines.length * TextRenderer.textFontHeight;
                    // The first line starts 3 pixels below the band's top when fully open, since
                    // scrollLimit is the open half-height.
                    TextRenderer.drawLines(g, sceneLines, sceneLines.length, TextRenderer.textFont, TextRenderer.textFontHeight, TextRenderer.textFontData, screenWidth / 2, screenHeight / 2 - scrollLimit + 3 - listScroll, 1, true, false);

                    g.setColor(0, 0, 0);
                    // The down arrow below treats two thirds of the screen height as visible text:
                    // with height 320 it shows while listHeight exceeds 212 and listScroll is
                    // below listHeight - 212.
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    // strzalka w dol, jezeli jest jeszcze tekst
                    if (listHeight > (screenHeight / 3) << 1 && listScroll < listHeight - ((screenHeight / 3) << 1))
                        drawWedge(g, arrowColor, TextRenderer.textFontHeight / 2 - 2, screenWidth - TextRenderer.textFontHeight, screenHeight / 2 + screenHeight / 3 - bobOffset - TextRenderer.textFontHeight / 2 - 2, 3);

                    // Up arrow appears once the page has been scrolled down and sways inward with
                    // bobOffset.
                    if (showUpArrow)
                        drawWedge(g, arrowColor, TextRenderer.textFontHeight / 2 - 2, screenWidth - TextRenderer.textFontHeight, screenHeight / 2 - screenHeight / 3 + bobOffset + 3, 4);
                }
                break;

            case 7:
                // Sound settings: three text rows above, at and below the centre, and a double box
                // around the row at menuIndex.
                if (!inGame || backgroundImage != null)
                {
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (panelPos > 0)
                {
                    // Open half-height of two and a half menu lines, the same target run() uses
                    // for this state.
                    panelHeight = 5 * TextRenderer.menuFontHeight / 2;
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }

                    g.setColor(0, 0, 0);
                    g.drawRect(0, 0, screenWidth, screenHeight);
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    // Top row (menuIndex 2) shows the volume number, the middle row (1) on or off,
                    // and the bottom row (0) texts[2][1].
                    TextRenderer.drawString(g, texts[2][0] + " " + Integer.toString(MusicPlayer.volume), TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - 2 * TextRenderer.menuFontHeight, Graphics.HCENTER, true, true);
                    TextRenderer.drawString(g, texts[2][1], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 + TextRenderer.menuFontHeight, Graphics.HCENTER, true, true);

                    if (soundOn)
                        TextRenderer.drawString(g, texts[2][2], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - TextRenderer.menuFontHeight / 2, Graphics.HCENTER, true, true);
                    else
                        TextRenderer.drawString(g, texts[2][3], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - TextRenderer.menuFontHeight / 2, Graphics.HCENTER, true, true);

                    // Box grey follows bobOffset, from black at 0 up to 200, 200, 200 at the
                    // default sway limit of 10.
                    g.setColor(bobOffset * 20, bobOffset * 20, bobOffset * 20);

                    // Each menuIndex step moves the box up by 1.5 font heights; with font height
                    // 16 the box tops are at H/2 + 14, H/2 - 10 and H/2 - 34 for indices 0, 1 and
                    // 2.
                    g.drawRect(5, screenHeight / 2 + TextRenderer.menuFontHeight - 2 - menuIndex * (TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2), screenWidth - 10, TextRenderer.menuFontHeight + 4);
                    g.drawRect(4, screenHeight / 2 + TextRenderer.menuFontHeight - 1 - menuIndex * (TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2), screenWidth - 8, TextRenderer.menuFontHeight + 4);

                    // Side arrows mark the rows that left and right keys change; the bottom row
                    // has none.
                    if (menuIndex > 0)
                    {
                        drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, bobOffset + 5, screenHeight / 2 + TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2 - menuIndex * (TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2), 1);
                        drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, screenWidth - bobOffset - 15, screenHeight / 2 + TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2 - menuIndex * (TextRenderer.menuFontHeight + TextRenderer.menuFontHeight / 2), 2);
                    }
                }
                break;

            case 8:
                // Nothing is drawn while needsReload is set, so a header still being parsed by
                // run() is never shown.
                if (!needsReload)
                {
                    // Ordinary scenes draw a text box at the bottom with the speaker face standing
                    // on its left end.
                    if (sceneType != 'A')
                    {
                        g.setClip(0, 0, screenWidth, screenHeight);

                        if (backgroundImage != null)
                            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (altLayout == 1 && overlayImage != null)
                            g.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (showStatus)
                        {
                            g.drawString(statusText, 5, 5, Graphics.LEFT | Graphics.TOP);
                        }

                        // Box height fits the wrapped lines of the current text, picked by slot 2
                        // * selectedIndex + subSelected; for example the response of choice 1 is
                        // slot 3.
                        textHeight = TextRenderer.textFontHeight * scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]].length;

                        g.setColor(boxColor);

                        // '@' marks a text with no speaker: the box keeps boxColor and no face is
                        // drawn.
                        if (choiceFaces[2 * selectedIndex + subSelected] != '@')
                        {
                            if (highlightMode == 1)
                            {
                                // Face letter minus 65 indexes choiceFlags, so 'A' reads character
                                // 0 and 'C' character 2; pulseStep 0 to 5 raises two channels from
                                // 204 to 229.
                                if (choiceFlags.charAt(choiceFaces[2 * selectedIndex + subSelected] - 65) == '1')
                                {
                                    g.setColor(204 + 5 * pulseStep, 204 + 5 * pulseStep, 255);
                                }
                                else
                                {
                                    g.setColor(255, 204 + 5 * pulseStep, 204 + 5 * pulseStep);
                                }
                            }
                            else
                            {
                                if (choiceFlags.charAt(choiceFaces[2 * selectedIndex + subSelected] - 65) == '1')
                                {
                                    g.setColor(highlightColor);
                                }
                                else
                                {
                                    g.setColor(lowColor);
                                }
                            }
                        }

                        // The box is 2 pixels taller than the text and sits 2 pixels above the
                        // bottom edge, with rounded corners.
                        g.fillRoundRect(0, screenHeight - (textHeight + 4), screenWidth - 1, textHeight + 2, 10, 10);

                        g.setColor(0, 0, 0);
                        g.drawRoundRect(0, screenHeight - (textHeight + 4), screenWidth - 1, textHeight + 2, 10, 10);

                        // The intro hint stays over the first scene until any key press clears it.
                        if (showIntroHint)
                        {
                            TextRenderer.drawLines(g, hintTexts[0], hintTexts[0].length, TextRenderer.hintFont, TextRenderer.hintFontHeight, TextRenderer.hintFontData, screenWidth / 2, screenHeight / 2, 0, true, true);
                        }

                        // Lines are drawn from 2 pixels below the box's top, matching the box
                        // height computed above.
                        TextRenderer.drawLines(g, scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]], scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]].length, TextRenderer.textFont, TextRenderer.textFontHeight, TextRenderer.textFontData, screenWidth / 2, screenHeight - textHeight - 2, 1, true, false);

                        // Choice arrows and the choice hint appear only while a prompt is shown in
                        // a 'D', 'C' or 'G' scene with more than one choice, the only case where
                        // left and right change it.
                        if ((choiceCount > 1) && (subSelected == 0) && ((sceneType == 'D') || (sceneType == 'C') || (sceneType == 'G')))
                        {
                            if (showChoiceHint)
                            {
                                TextRenderer.drawLines(g, hintTexts[1], hintTexts[1].length, TextRenderer.hintFont, TextRenderer.hintFontHeight, TextRenderer.hintFontData, screenWidth / 2, screenHeight / 2, 0, true, true);
                            }
                            drawWedge(g, arrowColor, TextRenderer.textFontHeight / 2 - 2, 2 + pulseStep, screenHeight - textHeight / 2 - 2, 1);
                            drawWedge(g, arrowColor, TextRenderer.textFontHeight / 2 - 2, screenWidth - 13 - pulseStep, screenHeight - textHeight / 2 - 2, 2);
                        }

                        if (choiceFaces[2 * selectedIndex + subSelected] != '@')
                        {
                            // Face cells sit side by side in faces.png, faceSize square; 'C' takes
                            // the cell starting at x = 2 * faceSize, drawn just above the box at x
                            // 3.
                            g.drawRegion(iconsImage, (choiceFaces[2 * selectedIndex + subSelected] - 65) * faceSize, 0, faceSize, faceSize, 0, 3, screenHeight - (textHeight + 4) - 1 - faceSize, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (showStartHint)
                    {
                        // Mini-game scene before the first key press: picture, first animation
                        // frame and the start hint.
                        g.setClip(0, 0, screenWidth, screenHeight);

                        if (backgroundImage != null)
                            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (altLayout == 1 && overlayImage != null)
                            g.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (animLevel >= 1 && overlayImage != null)
                        {
                            // animFrame picks one quarter of the overlay's height, so frame 2
                            // starts a quarter of the way down.
                            g.drawRegion(overlayImage, 0, (animFrame - 1) * overlayImage.getHeight() / 4, overlayImage.getWidth(), overlayImage.getHeight() / 4, 0, 0, animLevel, Graphics.LEFT | Graphics.TOP);
                        }

                        TextRenderer.drawLines(g, hintTexts[2], hintTexts[2].length, TextRenderer.hintFont, TextRenderer.hintFontHeight, TextRenderer.hintFontData, screenWidth / 2, screenHeight / 2, 0, true, true);
                    }
                    else if (resultIndex == 0)
                    {
                        // Mini game running: picture, current animation frame, timer image with
                        // the remaining time, and the hand at its centre point.
                        g.setClip(0, 0, screenWidth, screenHeight);

                        if (backgroundImage != null)
                            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (altLayout == 1 && overlayImage != null)
                            g.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                        if (animLevel >= 1 && overlayImage != null)
                            g.drawRegion(overlayImage, 0, (animFrame - 1) * overlayImage.getHeight() / 4, overlayImage.getWidth(), overlayImage.getHeight() / 4, 0, 0, animLevel, Graphics.LEFT | Graphics.TOP);

                        if (timerImage != null)
                            g.drawImage(timerImage, 0, 0, Graphics.LEFT | Graphics.TOP);

                        // The remaining-time text is kept by CountdownTask and centred in the
                        // timer image.
                        TextRenderer.drawString(g, CountdownTask.remainingText, TextRenderer.hintFont, TextRenderer.hintFontData, timerImage.getWidth() / 2, timerImage.getHeight() / 2 - TextRenderer.hintFontHeight / 2, 0, false, true);

                        if (showStatus)
                        {
                            // Debug move counter, shown only with the status flag so the player
                            // cannot see the score thresholds.
                            TextRenderer.drawString(g, "MOVES: " + moveCount, TextRenderer.hintFont, TextRenderer.hintFontData, screenWidth / 2, 10 - TextRenderer.hintFontHeight / 2, 0, false, true);
                        }

                        if (handImage != null)
                            g.drawImage(handImage, handX, handY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    else
                    {
                        // Result after time runs out: the response text of the chosen branch, held
                        // in slot 1, 3 or 5.
                        textHeight = TextRenderer.textFontHeight * scenarioTexts[choiceIndices[resultIndex]].length;

                        g.setColor(boxColor);

                        if (choiceFaces[resultIndex] != '@')
                        {
                            // The result box pulses only when there are several choices and
                            // highlightMode is 1; with no choices it uses fixed light tints, and
                            // otherwise keeps boxColor.
                            if (highlightMode == 1 && choiceCount > 1)
                            {
                                if (choiceFlags.charAt(choiceFaces[resultIndex] - 65) == '1')
                                {
                                    g.setColor(204 + 5 * pulseStep, 204 + 5 * pulseStep, 255);
                                }
                                else
                                {
                                    g.setColor(255, 204 + 5 * pulseStep, 204 + 5 * pulseStep);
                                }
                            }
                            else if (choiceCount == 0)
                            {
                                if (choiceFlags.charAt(choiceFaces[resultIndex] - 65) == '1')
                                {
                                    g.setColor(204, 204, 255);
                                }
                                else
                                {
                                    g.setColor(255, 204, 204);
                                }
                            }
                        }

                        g.fillRoundRect(0, screenHeight - (textHeight + 4), screenWidth - 1, textHeight + 2, 10, 10);

                        g.setColor(0, 0, 0);
                        g.drawRoundRect(0, screenHeight - (textHeight + 4), screenWidth - 1, textHeight + 2, 10, 10);

                        TextRenderer.drawLines(g, scenarioTexts[choiceIndices[resultIndex]], scenarioTexts[choiceIndices[resultIndex]].length, TextRenderer.textFont, TextRenderer.textFontHeight, TextRenderer.textFontData, screenWidth / 2, screenHeight - textHeight - 2, 1, true, false);

                        if (choiceFaces[resultIndex] != '@')
                        {
                            g.drawRegion(iconsImage, (choiceFaces[resultIndex] - 65) * faceSize, 0, faceSize, faceSize, 0, 3, screenHeight - (textHeight + 4) - 1 - faceSize, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                break;

            case 9:
                // Language wheel; columns 9 to 13 show languageNames entries 0 to 4 from the
                // config file.
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                if (panelPos > 0)
                {
                    g.setColor(255, 255, 255);
                    panelHeight = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                    {
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }
                    g.setColor(0, 0, 0);
                    if (showStatus)
                    {
                        g.drawString(statusText, 5, 5, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    loopIndex = 0;
                    while (loopIndex < 5)
                    {
                        g.drawRegion(iconsImage, langOrder[loopIndex] * iconHalf, iconHalf, iconHalf, iconHalf, 0,
                                screenWidth / 2 - iconHalf / 2 - 2 * iconHalf - 2 * wheelSpacing + loopIndex * wheelSpacing + loopIndex * iconHalf + wheelOffset,
                                screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);
                        loopIndex++;
                    }

                    g.drawRegion(iconsImage, langOrder[2] * iconHalf, 0, iconHalf, iconHalf, 0, screenWidth / 2 - iconHalf / 2 + wheelOffset, screenHeight / 2 - panelHeight + 3, Graphics.LEFT | Graphics.TOP);

                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, 2 + bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 1);
                    drawWedge(g, arrowColor, TextRenderer.menuFontHeight / 2 - 2, screenWidth - TextRenderer.menuFontHeight / 2 - 2 - bobOffset, screenHeight / 2 - panelHeight + 5 + iconHalf + TextRenderer.menuFontHeight / 2, 2);

                    if (langOrder[2] == 9)
                    {
                        TextRenderer.drawString(g, languageNames[0], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (langOrder[2] == 10)
                    {
                        TextRenderer.drawString(g, languageNames[1], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (langOrder[2] == 11)
                    {
                        TextRenderer.drawString(g, languageNames[2], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (langOrder[2] == 12)
                    {
                        TextRenderer.drawString(g, languageNames[3], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                    else if (langOrder[2] == 13)
                    {
                        TextRenderer.drawString(g, languageNames[4], TextRenderer.menuFont, TextRenderer.menuFontData, screenWidth / 2, screenHeight / 2 - panelHeight + 5 + iconHalf, Graphics.HCENTER, true, true);
                    }
                }
                break;

            case 10:
                // Closing panel with the text of the current slot, which run() opens to one text
                // line of half-height.
                if (backgroundImage != null)
                {
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (panelPos > 0)
                {
                    g.setClip(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    if (transEnabled == 1)
                        g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    else
                    {
                        g.setColor(fillColor);
                        g.fillRect(0, screenHeight / 2 - panelPos, screenWidth, 2 * panelPos);
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(0, screenHeight / 2 - panelPos, screenWidth - 1, 2 * panelPos - 1);

                    TextRenderer.drawLines(g, scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]], scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]].length, TextRenderer.textFont, TextRenderer.textFontHeight, TextRenderer.textFontData, screenWidth / 2, screenHeight / 2 - TextRenderer.textFontHeight / 2, 1, true, false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Wczytuje teksty interfejsu dla wybranego jezyka.
     */
    private void loadLanguage()
    {
        // Fixed group sizes limit each group's entries: group 0 takes indices 0 to 1, group 1 0 to
        // 7, group 2 0 to 3, group 3 0 to 1 and group 4 0 to 2.
        texts[0] = new String[2];
        texts[1] = new String[8];
        texts[2] = new String[4];
        texts[3] = new String[2];
        texts[4] = new String[3];

        String s_in = "";
        String line = "";
        try
        {
            // A missing file leaves s_in empty, so every text entry stays null.
            s_in = readTextResource("/lang_" + language + ".txt");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // wiersz ma postac "grupa,indeks,tekst"
        for (int i = 0; i < s_in.length(); i++)
        {
            if (s_in.charAt(i) == '\n')
            {
                if (line.length() > 4)
                {
                    // Group and index are one digit each at positions 0 and 2, and the text starts
                    // at 4; "1,3,abc" sets texts[1][3] to "abc".
                    texts[Integer.parseInt(line.substring(0, 1))][Integer.parseInt(line.substring(2, 3))] = line.substring(4);
                }
                line = "";
            }
            else if (s_in.charAt(i) != '\r')
                line += s_in.charAt(i);
        }
        System.gc();
    }

    /**
     * Wczytuje scenariusz oraz jego teksty i dzieli teksty na linie.
     */
    private void loadScenario()
    {
        String s_in2 = "";
        String s_in = "";
        int index = 0;
        try
        {
            // The structure file is language-independent while the texts file is chosen by
            // language code.
            s_in = readTextResource("/scenario.txt");
            s_in2 = readTextResource("/scenario_" + language + ".txt");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // parseScenario allocates scenarioTexts, so it must run before the text lines below
            // are stored; any exception it throws is discarded.
            parseScenario(s_in);
        }
        catch (Exception e)
        {
        }

        // Line n of the language file becomes scenarioTexts[n], wrapped to screenWidth - 40;
        // header text indices refer to these line numbers counting from 0, and only lines ended by
        // '\n' are stored.
        String line = "";
        for (int i = 0; i < s_in2.length(); i++)
        {
            if (s_in2.charAt(i) == '\n')
            {
                scenarioTexts[index] = TextRenderer.wrapText(TextRenderer.textFont, line, screenWidth - 40, 1);
                index++;
                line = "";
            }
            else if (s_in2.charAt(i) != '\r')
                line += s_in2.charAt(i);
        }
        System.gc();
    }

    /**
     * Dzieli scenariusz na pola rozdzielone znakiem '#'. Pierwsze pole to liczba scen,
     * drugie liczba tekstow, kolejne to naglowki scen.
     */
    private static void parseScenario(String data)
    {
        // Starts at 1 because scenarioHeaders[0] holds the scene count.
        int index = 1;
        int pos = 0;
        int field = 0;
        int sceneCount = 0;

        // Each pass finds the next '#' and takes the text up to the following '#' or the end; once
        // no '#' remains indexOf returns -1 and the loop stops.
        while (pos > -1)
        {
            if ((pos = data.indexOf("#", pos)) >= 0)
            {
                int end;
                if ((end = data.indexOf("#", pos + 1)) < 0)
                {
                    end = data.length();
                }

                // Checks run from field > 1 down to field == 0 so each field is handled by one
                // branch only; in the opposite order the count field would also be read as the
                // text count on the same pass.
                if (field > 1)
                {
                    scenarioHeaders[index] = data.substring(pos + 1, end);
                    index++;
                }
                if (field == 1)
                {
                    // For "#3#10#h1#h2#h3" this gives 3 scenes, 11 text slots, and headers h1 to
                    // h3 at indices 1 to 3.
                    int textCount = Integer.parseInt(data.substring(pos + 1, end));
                    scenarioHeaders = new String[sceneCount + 1];
                    scenarioHeaders[0] = Integer.toString(sceneCount);
                    choiceCounters = new int[sceneCount + 1];
                    scenarioTexts = new String[textCount + 1][];
                    field++;
                }
                if (field == 0)
                {
                    sceneCount = Integer.parseInt(data.substring(pos + 1, end));
                    field++;
                }

                // Moving past the found '#' makes the next search find the one that closes this
                // field.
                if (pos > -1)
                {
                    pos++;
                }
            }
        }
    }

    /**
     * Wczytuje zasob tekstowy w UTF-8 i usuwa znacznik BOM.
     */
    private String readTextResource(String resourcePath) throws IOException
    {
        // The stream is kept in a field because readChars reads from it directly.
        resourceStream = this.getClass().getResourceAsStream(resourcePath);
        String result = new String();
        char[] cbuf = new char[2000];
        try
        {
            int len;
            // Reads in 2000-character chunks; a full chunk means more may follow, and the last
            // partial chunk, possibly empty, is appended after the loop.
            while ((len = readChars(cbuf, 0, 2000)) == 2000)
            {
                result = result.concat(new String(cbuf, 0, len));
            }
            result = result.concat(new String(cbuf, 0, len));
        }
        catch (Exception e)
        {
        }
        // A leading byte-order mark is dropped; readChars decodes its three bytes into the single
        // character 65279, which the second check removes.
        if (result.indexOf("\u00ef\u00bb\u00bf") == 0 || result.indexOf(15711167) == 0)
        {
            result = result.substring(3, result.length());
        }
        if (result.indexOf(65279) == 0)
        {
            result = result.substring(1, result.length());
        }
        // The stream is closed here on every return path that reaches it, including after a
        // swallowed read error.
        resourceStream.close();
        return result;
    }

    /**
     * Dekoduje znaki UTF-8 ze strumienia zasobu do bufora.
     */
    private int readChars(char[] cbuf, int off, int len) throws IOException
    {
        // Decodes by the lead byte: below 0x80 one byte, below 0xE0 two bytes (5 + 6 bits),
        // otherwise three bytes (4 + 6 + 6 bits); 0xC5 0x82 gives (0x05 << 6) | 0x02 = 0x142. It
        // returns the count, which is below len only at the end of the stream.
        int cnt = 0;
        int c1;
        while (len > 0 && (c1 = resourceStream.read()) >= 0)
        {
            if (c1 < 0x80)
            {
                cbuf[off] = (char) c1;
            }
            else if (c1 < 0xe0)
            {
                cbuf[off] = (char) (((c1 & 0x1f) << 6) | (resourceStream.read() & 0x3f));
            }
            else
            {
                int c2 = resourceStream.read();
                int c3 = resourceStream.read();
                cbuf[off] = (char) (((c1 & 0x0f) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f));
            }
            cnt++;
            off++;
            len--;
        }
        return cnt;
    }

    /**
     * Glowna petla gry.
     */
    public final void run()
    {
        // Each pass handles one step of the current state and usually sleeps inside it; the loop
        // ends when main_game_running is cleared, which the title wheel does for icon 1.
        while (game.main_game_running)
        {
            switch (state)
            {
                case 0:
                    // First paint of the logo before the one-second pause.
                    repaint();
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }

                    if (showStatus)
                    {
                        statusText = "before image load";
                        repaint();
                    }

                    // Translucent panels need more than two alpha levels and trans.png; otherwise
                    // panels fall back to a solid fillColor band.
                    if (game.num_of_alpha_levels > 2 && transEnabled == 1)
                    {
                        overlayImage = null;
                        try
                        {
                            overlayImage = Image.createImage("/trans.png");
                            if (showStatus)
                            {
                                statusText = "zaladowano transp";
                                repaint();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            transEnabled = 0;
                        }
                    }
                    else
                    {
                        transEnabled = 0;
                    }

                    try
                    {
                        // title.png replaces the logo as the background for the title and menus.
                        backgroundImage = Image.createImage("/title.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (showStatus)
                    {
                        statusText = "title";
                        repaint();
                    }

                    try
                    {
                        iconsImage = Image.createImage("/icons_main.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Icon cell size is half the sheet height, the sheet holding a top and a
                    // bottom row.
                    iconHalf = iconsImage.getHeight() / 2;

                    if (showStatus)
                    {
                        statusText = "iconsmenu";
                        repaint();
                    }

                    try
                    {
                        timerImage = Image.createImage("/timer.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (showStatus)
                    {
                        statusText = "fasec img";
                        repaint();
                    }

                    // Four frames per hand move, one per quarter of anim.png.
                    repeatCount = 4;

                    if (showStatus)
                    {
                        statusText = "after image load";
                        repaint();
                    }

                    try
                    {
                        // Constructing TextRenderer loads the fonts into its static fields, which
                        // every draw call in paint uses.
                        new TextRenderer();
                        if (showStatus)
                        {
                            statusText = "fonts loaded";
                            repaint();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        System.out.println("fonts resur false");
                    }

                    // "eu" asks the player to pick a language first; other codes load texts
                    // directly.
                    if (language.compareTo("eu") == 0)
                    {
                        state = 9;
                    }
                    else
                    {
                        state = 1;
                    }
                    break;

                case 1:
                    // Below 75 means this state has not loaded yet; the block ends by setting
                    // panelPos to 80, so it runs once per entry into state 1.
                    if (panelPos < 75)
                    {
                        repaint();
                        showUpArrow = false;
                        loadLanguage();
                        if (showStatus)
                        {
                            statusText = "lang loaded";
                            repaint();
                        }
                        // Each progress value advances the loading bar drawn by paint.
                        panelPos = 50;
                        repaint();
                        loadScenario();
                        if (showStatus)
                        {
                            statusText = "scen loaded";
                            repaint();
                        }
                        panelPos = 60;
                        repaint();

                        // Hints need the fonts and the language texts, so they are wrapped only
                        // after both have loaded.
                        hintTexts[0] = TextRenderer.wrapText(TextRenderer.hintFont, texts[4][0], screenWidth - 20, 1);
                        hintTexts[1] = TextRenderer.wrapText(TextRenderer.hintFont, texts[4][1], screenWidth - 20, 1);
                        hintTexts[2] = TextRenderer.wrapText(TextRenderer.hintFont, texts[4][2], screenWidth - 20, 1);

                        if (showStatus)
                        {
                            statusText = "hints prepared";
                            repaint();
                        }

                        // Modes 1 and 2 both create the player; the debug message differs only for
                        // mode 1.
                        if (soundMode == 1)
                        {
                            new MusicPlayer(this);
                            if (showStatus)
                            {
                                statusText = "music initialized";
                                repaint();
                            }
                        }

                        if (soundMode == 2)
                        {
                            new MusicPlayer(this);
                        }

                        if (showStatus)
                        {
                            statusText = "music / fx initial";
                            repaint();
                        }

                        panelPos = 80;
                        repaint();
                    }
                    else
                    {
                        try
                        {
                            // Once loaded, the prompt blinks every 500 ms until a key moves on to
                            // state 4 or 2.
                            Thread.sleep(500L);
                            blinkOn = !blinkOn;
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                    break;

                case 2:
                    // Recomputed each tick because iconHalf is known only after the icon sheet has
                    // loaded.
                    wheelSpacing = (screenWidth - 3 * iconHalf) / 3;

                    // Opening grows the band by 3 up to (iconHalf + menuFontHeight + 10) / 2, so
                    // 40 and 16 give 33 reached in 11 steps; scrolling stays true until then, so
                    // keys are ignored mid-animation.
                    if (panelOpen && panelPos <= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                    {
                        if (panelPos + 3 > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        else
                            panelPos += 3;

                        if (panelPos > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        }

                        if (panelPos < (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                                scrolling = true;
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        else
                            scrolling = false;
                    }
                    else if (!panelOpen && panelPos >= 0)
                    {
                        // Closing shrinks the band by 3 per tick; the action is taken once
                        // panelPos turns negative, based on the icon in the centre slot.
                        panelPos -= 3;

                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                            scrolling = true;
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        // wyjscie z gry
                        if (panelPos < 0 && wheelOrder[2] == 1)
                        {
                            game.main_game_running = false;
                            scrolling = false;
                            // continue skips the rest of the pass so the loop test sees the
                            // cleared flag straight away.
                            continue;
                        }

                        // nowa gra
                        if (panelPos < 0 && wheelOrder[2] == 0)
                        {
                            // Centre icon 6 in the in-game wheel at the start of every new game.
                            menuOrder[0] = 3;
                            menuOrder[1] = 5;
                            menuOrder[2] = 6;
                            menuOrder[3] = 4;
                            menuOrder[4] = 2;

                            // Clears visit and choice counters left from an earlier game.
                            for (int i = 0; i < Integer.parseInt(scenarioHeaders[0]); i++)
                            {
                                choiceCounters[i] = 0;
                            }

                            if (altLayout == 1)
                            {
                                try
                                {
                                    backgroundImage = null;
                                    backgroundImage = Image.createImage("/photo.png");
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // icons_main.png is dropped before faces.png loads so both are not
                            // held at once; scenes draw speaker faces from iconsImage.
                            iconsImage = null;
                            System.gc();

                            try
                            {
                                iconsImage = Image.createImage("/faces.png");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            faceSize = iconsImage.getHeight();

                            // These letters differ so the first scene with a picture letter other
                            // than 'D' gets its picture loaded.
                            currentBgType = 'B';
                            lastBgType = 'D';
                            panelPos = 0;
                            inGame = true;
                            scrolling = false;
                            // needsReload is already true here, since it starts true and returning
                            // to the title sets it again, so state 8 parses the first scene.
                            state = 8;
                            repaint();
                        }

                        if (panelPos < 0 && wheelOrder[2] == 2)
                        {
                            // blinkOn true makes state 5 or 6 wrap its page text on the first
                            // pass.
                            panelPos = 0;
                            state = 5;
                            blinkOn = true;
                            listScroll = 0;
                            scrolling = false;
                            panelOpen = true;
                        }

                        if (panelPos < 0 && wheelOrder[2] == 3)
                        {
                            panelPos = 0;
                            blinkOn = true;
                            state = 6;
                            listScroll = 0;
                            scrolling = false;
                            panelOpen = true;
                        }

                        if (panelPos < 0 && wheelOrder[2] == 4)
                        {
                            panelPos = 0;
                            // The settings panel always opens with the bottom row selected.
                            menuIndex = 0;
                            scrolling = false;
                            state = 7;
                            panelOpen = true;
                        }
                    }

                    // Slides by 6 pixels per tick up to one slot width (wheelSpacing + iconHalf),
                    // then rotates wheelOrder right by one and resets the offset, so the frame
                    // after rotation matches the last slid frame; {3,1,0,4,2} becomes {2,3,1,0,4},
                    // centring icon 1.
                    if (rotatingRight)
                    {
                        if (wheelOffset < wheelSpacing + iconHalf)
                        {
                            if (wheelOffset + 6 > wheelSpacing + iconHalf)
                                wheelOffset = wheelSpacing + iconHalf;
                            else
                                wheelOffset += 6;
                        }
                        else
                        {
                            rotatingRight = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex] = wheelOrder[loopIndex - 1];
                                loopIndex++;
                            }
                            wheelTemp[0] = wheelOrder[4];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                wheelOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    // Same slide in the other direction and a rotation left by one; {3,1,0,4,2}
                    // becomes {1,0,4,2,3}, centring icon 4.
                    if (rotatingLeft)
                    {
                        if (wheelOffset > -wheelSpacing - iconHalf)
                        {
                            if (wheelOffset - 6 < -wheelSpacing - iconHalf)
                                wheelOffset = -wheelSpacing - iconHalf;
                            else
                                wheelOffset -= 6;
                        }
                        else
                        {
                            rotatingLeft = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex - 1] = wheelOrder[loopIndex];
                                loopIndex++;
                            }
                            wheelTemp[4] = wheelOrder[0];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                wheelOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    // Paces the rotation at one step per frameDelay.
                    if (moving)
                    {
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    // bobOffset climbs to swayLimit and back to 0 one step per pass; the pause and
                    // repaint happen only when the panel is fully open and still, because the
                    // other branches already slept this pass.
                    if (bobUp)
                    {
                        bobOffset++;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset >= swayLimit)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 3:
                    // Runs once after leaving a scene: the scene held faces.png and a scene
                    // picture, so the wheel's icon sheet and trans.png are loaded back.
                    if (menuPending)
                    {
                        iconsImage = null;
                        System.out.println("pusty ");
                        try
                        {
                            iconsImage = Image.createImage("/icons_main.png");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        iconHalf = iconsImage.getHeight() / 2;

                        if (game.num_of_alpha_levels > 2 && transEnabled == 1)
                        {
                            overlayImage = null;
                        }

                        System.gc();

                        // trans.png is loaded here whatever transEnabled holds; a failure turns
                        // translucent panels off.
                        try
                        {
                            overlayImage = Image.createImage("/trans.png");
                            if (showStatus)
                            {
                                statusText = "zaladowano transp";
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            transEnabled = 0;
                        }

                        menuPending = false;
                    }

                    // Opening and closing follow the same rules as the title wheel, with the same
                    // target half-height.
                    if (panelOpen && panelPos <= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                    {
                        if (panelPos + 3 > (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                            panelPos = (iconHalf + 10 + TextRenderer.menuFontHeight) / 2;
                        else
                            panelPos += 3;

                        if (panelPos > (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                        {
                            panelPos = (iconHalf + 10 + TextRenderer.menuFontHeight) / 2;
                        }

                        if (panelPos < (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                                scrolling = true;
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        else
                            scrolling = false;
                    }
                    else if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                        scrolling = true;

                        // powrot do menu glownego
                        if (panelPos < 0 && menuOrder[2] == 5)
                        {
                            try
                            {
                                backgroundImage = null;
                                backgroundImage = Image.createImage("/title.png");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            // Back to the title: sceneIndex returns to 1 and needsReload is set so
                            // a later new game starts from the first scene.
                            state = 2;
                            panelPos = 0;
                            sceneIndex = 1;
                            scrolling = false;
                            needsReload = true;
                            inGame = false;
                            panelOpen = true;
                        }

                        // powrot do gry
                        if (panelPos < 0 && menuOrder[2] == 6)
                        {
                            panelPos = 0;
                            scrolling = false;

                            // A positive savedRemaining means the mini game was paused; a new
                            // Timer restarts the countdown and the saved seconds are restored.
                            if (savedRemaining > 0)
                            {
                                System.gc();
                                timer = new Timer();
                                timer.schedule(new CountdownTask(), 0L, 1000L);
                                CountdownTask.remaining = savedRemaining;
                                savedRemaining = 0;
                                resultIndex = 0;
                            }

                            // Scenes draw faces from iconsImage, so faces.png replaces the wheel
                            // icons before returning.
                            iconsImage = null;
                            System.gc();

                            try
                            {
                                iconsImage = Image.createImage("/faces.png");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            faceSize = iconsImage.getHeight();

                            // menu wczytalo do nakladki /trans.png: przywroc obraz sceny
                            if (altLayout == 1)
                            {
                                overlayImage = null;
                                System.gc();
                                try
                                {
                                    overlayImage = Image.createImage("/obr" + lastBgType + ".png");
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Mini-game scenes need anim.png back in overlayImage, since the menu
                            // replaced it with trans.png.
                            if (animLevel >= 1 && sceneType == 'A')
                            {
                                overlayImage = null;
                                System.gc();

                                for (int i = 1; i < 5; i++)
                                {
                                    try
                                    {
                                        overlayImage = Image.createImage("/anim.png");
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // needsReload stays false, so the scene resumes where it was; continue
                            // skips the wheel animation for this pass.
                            state = 8;
                            repaint();
                            continue;
                        }

                        // Text pages and settings opened from the in-game wheel return here
                        // because inGame is still true.
                        if (panelPos < 0 && menuOrder[2] == 2)
                        {
                            state = 5;
                            blinkOn = true;
                            panelPos = 0;
                            listScroll = 0;
                            scrolling = false;
                            panelOpen = true;
                        }

                        if (panelPos < 0 && menuOrder[2] == 3)
                        {
                            state = 6;
                            blinkOn = true;
                            panelPos = 0;
                            listScroll = 0;
                            scrolling = false;
                            panelOpen = true;
                        }

                        if (panelPos < 0 && menuOrder[2] == 4)
                        {
                            menuIndex = 0;
                            state = 7;
                            panelPos = 0;
                            scrolling = false;
                            panelOpen = true;
                        }
                    }

                    // Same rotation rules as the title wheel, applied to menuOrder.
                    if (rotatingRight)
                    {
                        if (wheelOffset < wheelSpacing + iconHalf)
                        {
                            if (wheelOffset + 6 > wheelSpacing + iconHalf)
                                wheelOffset = wheelSpacing + iconHalf;
                            else
                                wheelOffset += 6;
                        }
                        else
                        {
                            rotatingRight = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex] = menuOrder[loopIndex - 1];
                                loopIndex++;
                            }
                            wheelTemp[0] = menuOrder[4];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                menuOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    if (rotatingLeft)
                    {
                        if (wheelOffset > -wheelSpacing - iconHalf)
                        {
                            if (wheelOffset - 6 < -wheelSpacing - iconHalf)
                                wheelOffset = -wheelSpacing - iconHalf;
                            else
                                wheelOffset -= 6;
                        }
                        else
                        {
                            rotatingLeft = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex - 1] = menuOrder[loopIndex];
                                loopIndex++;
                            }
                            wheelTemp[4] = menuOrder[0];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                menuOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    if (moving)
                    {
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobUp)
                    {
                        bobOffset++;
                        if (!moving && panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset >= swayLimit)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        if (!moving && panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 4:
                    // Only opening, closing and sway; closing always leads to the title wheel, the
                    // sound choice having been made by keyPressed.
                    if (panelOpen && panelPos <= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                    {
                        if (panelPos + 3 > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        else
                            panelPos += 3;

                        if (panelPos > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        }

                        if (panelPos < (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                                scrolling = true;
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        else
                            scrolling = false;
                    }
                    else if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                            scrolling = true;
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        if (panelPos < 0)
                        {
                            panelOpen = true;
                            scrolling = false;
                            panelPos = 0;
                            state = 2;
                        }
                    }

                    if (moving)
                    {
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobUp)
                    {
                        bobOffset++;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset >= swayLimit)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 5:
                    // blinkOn is set on entry, so the first page text is wrapped into sceneLines
                    // once per visit.
                    if (blinkOn)
                    {
                        sceneLines = null;
                        sceneLines = TextRenderer.wrapText(TextRenderer.textFont, texts[3][0], screenWidth - 40, 1);
                        blinkOn = false;
                    }

                    // The band is as tall as the text or two thirds of the screen, whichever is
                    // smaller; height 320 gives 106, while 10 lines of 16 pixels give 80, so the
                    // open band is 160 pixels tall.
                    if (scrollLimit == 0)
                    {
                        scrollLimit = screenHeight / 3;
                        if (sceneLines.length * TextRenderer.textFontHeight / 2 < screenHeight / 3)
                            scrollLimit = sceneLines.length * TextRenderer.textFontHeight / 2;
                    }

                    // Opening steps at half frameDelay, and continue skips the sway until the band
                    // is fully open.
                    if (panelOpen && panelPos < scrollLimit)
                    {
                        if (panelPos + 3 > scrollLimit)
                            panelPos = scrollLimit;
                        else
                            panelPos += 3;

                        if (panelPos > scrollLimit)
                        {
                            panelPos = scrollLimit;
                        }

                        try
                        {
                            repaint();
                            Thread.sleep(frameDelay / 2);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        scrolling = true;
                        continue;
                    }

                    if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;
                        try
                        {
                            repaint();
                            Thread.sleep(frameDelay / 2);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        // Above 0 the band keeps closing; exactly 0 falls through for one pass and
                        // the next subtraction makes it negative.
                        if (panelPos > 0)
                        {
                            scrolling = true;
                            continue;
                        }

                        if (panelPos < 0)
                        {
                            panelOpen = true;
                            panelPos = 0;
                            // Resetting scrollLimit makes the next page visit recompute it for its
                            // own text.
                            scrollLimit = 0;
                            if (inGame)
                            {
                                state = 3;
                            }
                            else
                            {
                                state = 2;
                            }
                        }
                    }

                    // Sway on text pages is limited to 5 and runs at twice frameDelay per step.
                    scrolling = false;
                    if (bobUp)
                    {
                        bobOffset++;
                        try
                        {
                            repaint();
                            Thread.sleep(2 * frameDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                    if (bobOffset >= 5)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        try
                        {
                            repaint();
                            Thread.sleep(2 * frameDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 6:
                    // Same as the first page with texts[3][1], except that each step sleeps before
                    // repainting instead of after.
                    if (blinkOn)
                    {
                        sceneLines = null;
                        sceneLines = TextRenderer.wrapText(TextRenderer.textFont, texts[3][1], screenWidth - 40, 1);
                        blinkOn = false;
                    }

                    if (scrollLimit == 0)
                    {
                        scrollLimit = screenHeight / 3;
                        if (sceneLines.length * TextRenderer.textFontHeight / 2 < screenHeight / 3)
                            scrollLimit = sceneLines.length * TextRenderer.textFontHeight / 2;
                    }

                    if (panelOpen && panelPos < scrollLimit)
                    {
                        if (panelPos + 3 > scrollLimit)
                            panelPos = scrollLimit;
                        else
                            panelPos += 3;

                        if (panelPos > scrollLimit)
                        {
                            panelPos = scrollLimit;
                        }

                        try
                        {
                            Thread.sleep(frameDelay / 2);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                        scrolling = true;
                        continue;
                    }

                    if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;
                        try
                        {
                            Thread.sleep(frameDelay / 2);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        if (panelPos > 0)
                        {
                            scrolling = true;
                            continue;
                        }

                        if (panelPos < 0)
                        {
                            panelPos = 0;
                            panelOpen = true;
                            scrollLimit = 0;
                            if (inGame)
                            {
                                state = 3;
                            }
                            else
                            {
                                state = 2;
                            }
                            scrolling = false;
                            continue;
                        }
                    }

                    scrolling = false;

                    if (bobUp)
                    {
                        bobOffset++;
                        try
                        {
                            Thread.sleep(2 * frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                    if (bobOffset >= 5)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        try
                        {
                            Thread.sleep(2 * frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 7:
                    // Open half-height is two and a half menu lines, matching the panel paint
                    // draws for this state.
                    if (panelOpen && panelPos <= 5 * TextRenderer.menuFontHeight / 2)
                    {
                        if (panelPos + 3 > 5 * TextRenderer.menuFontHeight / 2)
                            panelPos = 5 * TextRenderer.menuFontHeight / 2;
                        else
                            panelPos += 3;

                        if (panelPos > 5 * TextRenderer.menuFontHeight / 2)
                            panelPos = 5 * TextRenderer.menuFontHeight / 2;

                        if (panelPos < 5 * TextRenderer.menuFontHeight / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                                scrolling = true;
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        else
                            scrolling = false;
                    }
                    else if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;

                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                            scrolling = true;
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        // Closing the settings returns to the in-game wheel during a game and to
                        // the title wheel otherwise.
                        if (panelPos < 0)
                        {
                            panelOpen = true;
                            panelPos = 0;
                            scrolling = false;
                            if (inGame)
                            {
                                state = 3;
                            }
                            else
                            {
                                state = 2;
                            }
                        }
                    }

                    if (moving)
                    {
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobUp)
                    {
                        bobOffset++;
                        if (!moving && panelPos >= 5 * TextRenderer.menuFontHeight / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset >= swayLimit)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        if (!moving && panelPos >= 5 * TextRenderer.menuFontHeight / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 8:
                    if (needsReload)
                    {
                        // Restarts the choice pulse for the new scene.
                        pulseStep = 0;
                        // naglowek sceny: pola rozdzielone znakiem '_'
                        // (ekrany tekstow podmieniaja te tablice na krotsza)
                        sceneLines = new String[40];
                        try
                        {
                            System.out.println(scenarioHeaders[sceneIndex]);
                            int count = 0;
                            int pos = 0;
                            // A leading '_' lets the first field be found the same way as the
                            // rest; header "5_B_D_0_2_AB@A_6_7_1_2_3_4" gives fields 5, B, D, 0,
                            // 2, AB@A, 6, 7, 1, 2, 3 and 4.
                            String text = "_" + scenarioHeaders[sceneIndex];
                            while (pos > -1)
                            {
                                if ((pos = text.indexOf("_", pos)) >= 0)
                                {
                                    int end;
                                    if ((end = text.indexOf("_", pos + 1)) < 0)
                                    {
                                        end = text.length();
                                    }
                                    sceneLines[count] = text.substring(pos + 1, end);
                                    count++;
                                    if (pos > -1)
                                    {
                                        pos++;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Every scene starts on the prompt of choice 0.
                        subSelected = 0;
                        selectedIndex = 0;
                        // Fields 0 to 4 are scene number, picture letter, type letter, deciding
                        // scene and choice count.
                        sceneType = sceneLines[2].charAt(0);
                        sceneIndex = Integer.parseInt(sceneLines[0]);
                        currentBgType = sceneLines[1].charAt(0);
                        decidingScene = Integer.parseInt(sceneLines[3]);
                        choiceCount = Integer.parseInt(sceneLines[4]);

                        // Only these types become the return point that '%' targets refer to.
                        if (sceneType == 'A' || sceneType == 'D' || sceneType == 'C')
                        {
                            lastScene = sceneIndex;
                        }
                        System.out.println("before " + lastScene);

                        // Picture changes for 'D', 'C' and 'R' scenes; 'A' scenes load their
                        // picture further down and other types keep the current one.
                        if ((sceneType == 'D' || sceneType == 'C' || sceneType == 'R') && currentBgType != lastBgType && sceneType != 'F' && currentBgType != '%')
                        {
                            if (altLayout == 1)
                            {
                                overlayImage = null;
                                System.gc();
                                try
                                {
                                    overlayImage = Image.createImage("/obr" + currentBgType + ".png");
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                backgroundImage = null;
                                System.gc();
                                try
                                {
                                    backgroundImage = Image.createImage("/obr" + currentBgType + ".png");
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Remembering the letter lets later scenes with the same letter skip
                            // the load.
                            lastBgType = currentBgType;
                        }

                        // Choice i takes face letters 2i and 2i + 1 of field 5, its target from
                        // field 6 + i, and its two text indices from fields 6 + choiceCount + 2i
                        // and the next; in the header above, choice 1 gets faces '@' and 'A',
                        // target 7, and texts 3 and 4.
                        for (int i = 0; i < choiceCount; i++)
                        {
                            choiceFaces[i * 2] = sceneLines[5].charAt(i * 2);
                            choiceFaces[i * 2 + 1] = sceneLines[5].charAt(i * 2 + 1);
                            if (sceneLines[i + 6].compareTo("%") == 0)
                            {
                                choiceTargets[i] = lastScene;
                            }
                            else
                            {
                                choiceTargets[i] = Integer.parseInt(sceneLines[i + 6]);
                            }
                            choiceIndices[i * 2] = Integer.parseInt(sceneLines[6 + choiceCount + i * 2]);
                            choiceIndices[i * 2 + 1] = Integer.parseInt(sceneLines[6 + choiceCount + i * 2 + 1]);
                        }

                        for (int i = 0; i < 2 * choiceCount; i++)
                        {
                            System.out.println(scenarioTexts[choiceIndices[i]][0] + " " + scenarioTexts[choiceIndices[i]][0].length());
                        }

                        // A 'D' scene whose first prompt's first wrapped line equals "(-) " is
                        // passed through: it is marked visited and the next pass loads choice 0's
                        // target, since needsReload stays true.
                        if (sceneType == 'D' && scenarioTexts[choiceIndices[0]][0].compareTo("(-) ") == 0)
                        {
                            if (choiceCounters[sceneIndex] == 0)
                            {
                                choiceCounters[sceneIndex]++;
                            }
                            sceneIndex = choiceTargets[0];
                            needsReload = true;
                            continue;
                        }

                        // Final scenes reload trans.png, which the closing panel of state 10 draws
                        // when transEnabled is 1.
                        if (sceneType == 'F')
                        {
                            if (game.num_of_alpha_levels > 2 && transEnabled == 1)
                            {
                                overlayImage = null;
                            }
                            System.gc();
                            try
                            {
                                overlayImage = Image.createImage("/trans.png");
                                if (showStatus)
                                {
                                    statusText = "zaladowano transp";
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                transEnabled = 0;
                            }
                        }

                        // Resets the mini game: hand centred, no moves, first frame, start hint
                        // shown, 21 seconds on the countdown and no result.
                        if (sceneType == 'A')
                        {
                            if (animLevel >= 1)
                            {
                                overlayImage = null;
                                System.gc();
                                try
                                {
                                    overlayImage = Image.createImage("/anim.png");
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            if (!handLoaded)
                            {
                                if (handImage == null)
                                {
                                    try
                                    {
                                        handImage = Image.createImage("/hand.png");
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                handLoaded = true;
                            }

                            // handX and handY are set from half the image size, so handImage must
                            // have loaded by now.
                            handX = screenWidth / 2 - handImage.getWidth() / 2;
                            handY = screenHeight / 2 - handImage.getHeight() / 2;
                            moveCount = 0;
                            animFrame = 1;
                            showStartHint = true;
                            CountdownTask.remaining = 21;
                            resultIndex = 0;

                            if (currentBgType != lastBgType && currentBgType != '%')
                            {
                                if (altLayout == 1)
                                {
                                    overlayImage = null;
                                    System.gc();
                                    try
                                    {
                                        overlayImage = Image.createImage("/obr" + currentBgType + ".png");
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    backgroundImage = null;
                                    System.gc();
                                    try
                                    {
                                        backgroundImage = Image.createImage("/obr" + currentBgType + ".png");
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                lastBgType = currentBgType;
                            }
                        }

                        // 'R' scenes show the branch stored for the deciding scene; a counter of 1
                        // picks choice 1.
                        if (sceneType == 'R')
                        {
                            if (choiceCounters[sceneIndex] == 0)
                            {
                                choiceCounters[sceneIndex]++;
                            }
                            selectedIndex = choiceCounters[decidingScene];
                            if (scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]][0].compareTo("(-) ") == 0)
                            {
                                // needsReload is still true, so continue loads that target on the
                                // next pass.
                                sceneIndex = choiceTargets[choiceCounters[decidingScene]];
                                System.out.println("Sprawdzam klatke: " + scenarioHeaders[decidingScene]);
                                System.out.println("W klatce wynik: " + choiceCounters[decidingScene]);
                                continue;
                            }
                        }

                        if (choiceCounters[sceneIndex] == 0)
                        {
                            choiceCounters[sceneIndex]++;
                        }

                        // 'V' scenes show a different choice on each visit: first visit choice 0,
                        // second choice 1, third and later choice 2, because the counter stops
                        // rising at 3.
                        if (sceneType == 'V')
                        {
                            selectedIndex = choiceCounters[sceneIndex] - 1;
                            System.out.println("aktualny wybor: " + selectedIndex);
                            if (choiceCounters[sceneIndex] < 3)
                            {
                                choiceCounters[sceneIndex]++;
                            }
                            if (scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]][0].compareTo("(-) ") == 0)
                            {
                                sceneIndex = choiceTargets[selectedIndex];
                                needsReload = true;
                                continue;
                            }
                        }

                        // The scene is ready; paint and keyPressed start using it from here.
                        needsReload = false;
                        System.gc();
                        repaint();
                    }

                    if (sceneType == 'A')
                    {
                        // A held key repeats moveHand on every pass while time remains and no
                        // result is shown; moveHand itself paints and sleeps repeatCount *
                        // stepDelay per accepted move.
                        if (moveKeyHeld && resultIndex == 0 && CountdownTask.remaining > 0)
                        {
                            System.out.println("reu blocked");
                            moveHand(lastKey);
                            continue;
                        }

                        if (resultIndex == 0)
                        {
                            try
                            {
                                // Polls every 4 ms and repaints so the countdown text updates.
                                Thread.sleep(4L);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }

                            // At timeout the move count picks the branch: 30 moves lies between 20
                            // and 40, so the target is choice 2 and the result slot 5.
                            if (CountdownTask.remaining == 0)
                            {
                                resultIndex = 1;
                                System.out.println(resultIndex);
                                moveKeyHeld = false;
                                timer.cancel();
                                CountdownTask.remaining = 21;

                                if (moveCount < thresholdLow)
                                {
                                    sceneIndex = choiceTargets[0];
                                    resultIndex = 1;
                                }
                                else if (moveCount > thresholdHigh)
                                {
                                    sceneIndex = choiceTargets[1];
                                    resultIndex = 3;
                                }
                                else
                                {
                                    sceneIndex = choiceTargets[2];
                                    resultIndex = 5;
                                }
                                System.out.println(resultIndex);
                                repaint();
                            }
                            continue;
                        }

                        // With a result showing, the loop idles at 100 ms until select sets
                        // needsReload.
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                        continue;
                    }

                    // Pulses only while a multi-choice prompt is shown, driving both the box tint
                    // and the arrow sway.
                    if (choiceCount > 1 && (sceneType == 'D' || sceneType == 'C' || sceneType == 'G') && subSelected == 0)
                    {
                        if (bobUp)
                        {
                            pulseStep++;
                            try
                            {
                                Thread.sleep(frameDelay << 1);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        if (pulseStep >= 5)
                            bobUp = false;

                        if (!bobUp)
                        {
                            pulseStep--;
                            try
                            {
                                Thread.sleep(frameDelay << 1);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }

                        if (pulseStep <= 0)
                            bobUp = true;
                    }
                    break;

                case 9:
                    // Same wheel rules as the title wheel, applied to langOrder.
                    wheelSpacing = (screenWidth - 3 * iconHalf) / 3;

                    if (panelOpen && panelPos <= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                    {
                        if (panelPos + 3 > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        else
                            panelPos += 3;

                        if (panelPos > (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            panelPos = (iconHalf + TextRenderer.menuFontHeight + 10) / 2;
                        }

                        if (panelPos < (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                                scrolling = true;
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                        else
                            scrolling = false;
                    }
                    else if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;

                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                            scrolling = true;
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        // Each language icon sets its code and returns to state 1, whose loading
                        // block runs since panelPos is negative.
                        if (panelPos < 0 && langOrder[2] == 9)
                        {
                            language = "en";
                            state = 1;
                            scrolling = false;
                            continue;
                        }

                        if (panelPos < 0 && langOrder[2] == 10)
                        {
                            language = "es";
                            scrolling = false;
                            state = 1;
                            continue;
                        }

                        if (panelPos < 0 && langOrder[2] == 11)
                        {
                            language = "fr";
                            scrolling = false;
                            state = 1;
                            continue;
                        }

                        if (panelPos < 0 && langOrder[2] == 12)
                        {
                            language = "it";
                            scrolling = false;
                            state = 1;
                            continue;
                        }

                        if (panelPos < 0 && langOrder[2] == 13)
                        {
                            language = "de";
                            state = 1;
                            scrolling = false;
                            continue;
                        }
                    }

                    if (rotatingRight)
                    {
                        if (wheelOffset < wheelSpacing + iconHalf)
                        {
                            if (wheelOffset + 6 > wheelSpacing + iconHalf)
                                wheelOffset = wheelSpacing + iconHalf;
                            else
                                wheelOffset += 6;
                        }
                        else
                        {
                            rotatingRight = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex] = langOrder[loopIndex - 1];
                                loopIndex++;
                            }
                            wheelTemp[0] = langOrder[4];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                langOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    if (rotatingLeft)
                    {
                        if (wheelOffset > -wheelSpacing - iconHalf)
                        {
                            if (wheelOffset - 6 < -wheelSpacing - iconHalf)
                                wheelOffset = -wheelSpacing - iconHalf;
                            else
                                wheelOffset -= 6;
                        }
                        else
                        {
                            rotatingLeft = false;

                            loopIndex = 1;
                            while (loopIndex < 5)
                            {
                                wheelTemp[loopIndex - 1] = langOrder[loopIndex];
                                loopIndex++;
                            }
                            wheelTemp[4] = langOrder[0];

                            loopIndex = 0;
                            while (loopIndex <= 4)
                            {
                                langOrder[loopIndex] = wheelTemp[loopIndex];
                                loopIndex++;
                            }
                            wheelOffset = 0;
                            moving = false;
                        }
                    }

                    if (moving)
                    {
                        try
                        {
                            Thread.sleep(frameDelay);
                            repaint();
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobUp)
                    {
                        bobOffset++;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset >= swayLimit)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        if (!moving && panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2)
                        {
                            try
                            {
                                Thread.sleep(frameDelay);
                                repaint();
                            }
                            catch (InterruptedException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                case 10:
                    // The closing panel opens to one text line of half-height.
                    scrollLimit = TextRenderer.textFontHeight;

                    if (panelOpen && panelPos < scrollLimit)
                    {
                        if (panelPos + 3 > scrollLimit)
                            panelPos = scrollLimit;
                        else
                            panelPos += 3;

                        if (panelPos > scrollLimit)
                        {
                            panelPos = scrollLimit;
                        }

                        try
                        {
                            repaint();
                            Thread.sleep(frameDelay / 2);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                        scrolling = true;
                        continue;
                    }

                    if (!panelOpen && panelPos >= 0)
                    {
                        panelPos -= 3;
                        try
                        {
                            repaint();
                            Thread.sleep(frameDelay / 2);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }

                        if (panelPos > 0)
                        {
                            scrolling = true;
                            continue;
                        }

                        // Back to the title after the ending: title picture and wheel icons are
                        // restored and the next new game starts from scene 1.
                        if (panelPos < 0)
                        {
                            try
                            {
                                backgroundImage = null;
                                backgroundImage = Image.createImage("/title.png");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            iconsImage = null;
                            System.out.println("pusty ");
                            try
                            {
                                iconsImage = Image.createImage("/icons_main.png");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            iconHalf = iconsImage.getHeight() / 2;

                            state = 2;
                            panelPos = 0;
                            scrollLimit = 0;
                            sceneIndex = 1;
                            scrolling = false;
                            needsReload = true;
                            inGame = false;
                            panelOpen = true;
                        }
                    }

                    scrolling = false;

                    if (bobUp)
                    {
                        bobOffset++;
                        try
                        {
                            repaint();
                            Thread.sleep(2 * frameDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                    if (bobOffset >= 5)
                        bobUp = false;

                    if (!bobUp)
                    {
                        bobOffset--;
                        try
                        {
                            repaint();
                            Thread.sleep(2 * frameDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }

                    if (bobOffset <= 0)
                        bobUp = true;
                    break;

                default:
                    break;
            }
        }

        // Music is closed only when a sound mode was configured, after the loop has ended.
        if (soundMode > 0)
        {
            musicPlaying = false;
            MusicPlayer.close();
        }
        // Ends the application through the owner once no state is running.
        gameOwner.exit();
    }

    /**
     * Obsluga klawiatury.
     */
    public final void keyPressed(int keyCode)
    {
        // Keys are dropped entirely while a panel animates.
        if (!scrolling)
        {
            // mapowanie klawiszy zaleznie od telefonu
            if (platform.compareTo("sim") == 0 && keyCode == -4)
            {
                keyCode = KEY_STAR;
            }

            if (platform.compareTo("sh") == 0 && (keyCode == -22 || keyCode == -21))
            {
                keyCode = KEY_STAR;
            }

            // "mot" and "sam" map their navigation codes onto number keys so the number cases
            // below handle them; for "sam", -3 becomes KEY_NUM4 and -4 becomes KEY_NUM6.
            if (platform.compareTo("mot") == 0)
            {
                if (keyCode == -22 || keyCode == -21) { keyCode = KEY_STAR; }
                if (keyCode == -5) { keyCode = KEY_NUM6; }
                if (keyCode == -1) { keyCode = KEY_NUM2; }
                if (keyCode == -6) { keyCode = KEY_NUM8; }
                if (keyCode == -2) { keyCode = KEY_NUM4; }
                if (keyCode == -20) { keyCode = KEY_NUM5; }
            }

            if (platform.compareTo("sam") == 0)
            {
                if (keyCode == -5) { keyCode = KEY_NUM5; }
                if (keyCode == -1) { keyCode = KEY_NUM2; }
                if (keyCode == -2) { keyCode = KEY_NUM8; }
                if (keyCode == -3) { keyCode = KEY_NUM4; }
                if (keyCode == -4) { keyCode = KEY_NUM6; }
            }

            switch (state)
            {
                case 1:
                    // Any key continues only once loading has finished and the prompt is blinking.
                    if (panelPos >= 75)
                    {
                        if (soundMode >= 1)
                        {
                            state = 4;
                        }
                        else
                        {
                            state = 2;
                        }

                        panelOpen = true;
                        scrolling = false;
                        blinkOn = true;
                        // panelPos switches from loading progress to the panel size of the next
                        // state, which opens from 0.
                        panelPos = 0;
                        break;
                    }
                    return;

                case 2:
                    // Right sets rotatingLeft and left sets rotatingRight, so icons move against
                    // the pressed direction; rotation starts only when the band is fully open and
                    // no rotation is running.
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            System.gc();
                            if (!moving)
                                panelOpen = !panelOpen;
                            break;

                        case -4:
                        case RIGHT:
                        case KEY_NUM6:
                            if ((panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2) && !moving)
                            {
                                rotatingLeft = true;
                                moving = true;
                            }
                            break;

                        case -3:
                        case LEFT:
                        case KEY_NUM4:
                            if ((panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2) && !moving)
                            {
                                rotatingRight = true;
                                moving = true;
                            }
                            break;

                        default:
                            break;
                    }
                    return;

                case 3:
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            System.gc();
                            if (!moving)
                                panelOpen = !panelOpen;
                            break;

                        case -4:
                        case RIGHT:
                        case KEY_NUM6:
                            if ((panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2) && !moving)
                            {
                                rotatingLeft = true;
                                moving = true;
                            }
                            break;

                        case -3:
                        case LEFT:
                        case KEY_NUM4:
                            if ((panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2) && !moving)
                            {
                                rotatingRight = true;
                                moving = true;
                            }
                            break;

                        default:
                            break;
                    }
                    return;

                case 4:
                    // Sound question keys: select closes the panel, left and right flip the
                    // choice.
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            // Confirming with sound on starts playback at volume 5 before the
                            // panel closes.
                            if (soundOn)
                            {
                                MusicPlayer.volume = 5;
                                MusicPlayer.play();
                            }
                            if (!moving)
                                panelOpen = !panelOpen;
                            break;

                        case -4:
                        case RIGHT:
                        case KEY_NUM6:
                            // Either direction flips soundOn once the band is open and repaints at
                            // once, returning before the shared repaint.
                            if (panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                            {
                                soundOn = !soundOn;
                            }
                            repaint();
                            return;

                        case -3:
                        case LEFT:
                        case KEY_NUM4:
                            if (panelPos >= (iconHalf + 10 + TextRenderer.menuFontHeight) / 2)
                            {
                                soundOn = !soundOn;
                            }
                            repaint();
                            return;

                        default:
                            break;
                    }
                    return;

                case 5:
                case 6:
                    // Text page keys: select closes, down and up scroll one line at a time.
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            System.gc();
                            if (!moving)
                                panelOpen = !panelOpen;
                            showUpArrow = false;
                            break;

                        case -2:
                        case DOWN:
                        case KEY_NUM8:
                            // With height 320 the limit is listHeight - 212; 20 lines of 16 pixels
                            // step listScroll 0, 16 and so on up to 112, the first value not below
                            // 108.
                            if (listScroll < (listHeight - ((screenHeight / 3) << 1)))
                            {
                                listScroll += TextRenderer.textFontHeight;
                                repaint();
                                showUpArrow = true;
                            }
                            break;

                        case -1:
                        case UP:
                        case KEY_NUM2:
                            // The condition reduces to listScroll > 0, so scrolling up stops at
                            // the top.
                            if ((screenHeight / 2 - screenHeight / 3 - listScroll) < screenHeight / 2 - screenHeight / 3)
                            {
                                listScroll -= TextRenderer.textFontHeight;
                                if (listScroll == 0)
                                {
                                    showUpArrow = false;
                                }
                                repaint();
                            }
                            break;

                        default:
                            break;
                    }
                    return;

                case 7:
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            // Only the bottom row closes the panel; select on the other rows does
                            // nothing.
                            if (menuIndex == 0)
                            {
                                System.gc();
                                if (!moving)
                                    panelOpen = !panelOpen;
                            }
                            break;

                        case -4:
                        case RIGHT:
                        case KEY_NUM6:
                            // On the on/off row, either direction starts music at volume 5 when it
                            // is not playing and stops it at volume 0 when it is.
                            if (menuIndex == 1 && soundMode >= 1)
                            {
                                if (!musicPlaying)
                                {
                                    soundOn = !soundOn;
                                    MusicPlayer.volume = 5;
                                    MusicPlayer.play();
                                    musicPlaying = true;
                                    soundOn = true;
                                }
                                else
                                {
                                    soundOn = false;
                                    musicPlaying = false;
                                    MusicPlayer.stop();
                                    MusicPlayer.volume = 0;
                                }
                            }

                            // Raises volume up to 10 and sets the player level to volume * 10, so
                            // 7 gives 70.
                            if (menuIndex == 2 && soundMode >= 1 && musicPlaying)
                            {
                                if (MusicPlayer.volume < 10) MusicPlayer.volume++;
                                if (MusicPlayer.volumeControl != null) MusicPlayer.volumeControl.setLevel(MusicPlayer.volume * 10);
                            }

                            // Pressing right on the volume row with music off starts it at volume
                            // 1.
                            if (menuIndex == 2 && soundMode >= 1 && !musicPlaying)
                            {
                                soundOn = true;
                                musicPlaying = true;
                                MusicPlayer.volume = 1;
                                MusicPlayer.play();
                                MusicPlayer.volume = 1;
                            }
                            break;

                        case -3:
                        case LEFT:
                        case KEY_NUM4:
                            if (menuIndex == 1 && soundMode >= 1)
                            {
                                if (!musicPlaying)
                                {
                                    soundOn = !soundOn;
                                    MusicPlayer.volume = 5;
                                    MusicPlayer.play();
                                    musicPlaying = true;
                                    soundOn = true;
                                }
                                else
                                {
                                    soundOn = false;
                                    musicPlaying = false;
                                    MusicPlayer.stop();
                                    MusicPlayer.volume = 0;
                                }
                            }

                            // Lowers volume, and reaching 0 stops the music altogether.
                            if (menuIndex == 2 && soundMode >= 1 && musicPlaying)
                            {
                                if (MusicPlayer.volume > 0) MusicPlayer.volume--;

                                if (MusicPlayer.volumeControl != null) MusicPlayer.volumeControl.setLevel(MusicPlayer.volume * 10);

                                if (MusicPlayer.volume == 0)
                                {
                                    soundOn = false;
                                    musicPlaying = false;
                                    MusicPlayer.stop();
                                    MusicPlayer.volume = 0;
                                }
                            }
                            break;

                        case -2:
                        case DOWN:
                        case KEY_NUM8:
                            // Down moves the box to the lower row, which has the smaller index.
                            if (menuIndex > 0)
                            {
                                menuIndex--;
                            }
                            break;

                        case -1:
                        case UP:
                        case KEY_NUM2:
                            if (menuIndex < 2)
                                menuIndex++;
                            break;

                        default:
                            break;
                    }
                    repaint();
                    return;

                case 8:
                    if (!needsReload)
                    {
                        if (sceneType == 'A')
                        {
                            // Stored for run(), which repeats the move while the key stays down.
                            lastKey = keyCode;

                            // The first key only dismisses the start hint and starts the
                            // countdown; it does not move the hand.
                            if (showStartHint)
                            {
                                showStartHint = false;
                                System.gc();
                                repaint();
                                timer = new Timer();
                                timer.schedule(new CountdownTask(), 0L, 1000L);
                                return;
                            }

                            switch (keyCode)
                            {
                                case -7:
                                case -6:
                                case KEY_STAR:
                                    // Pausing saves the seconds left and cancels the timer, unless
                                    // the countdown had already ended or a result is shown; the
                                    // in-game wheel then reloads its images.
                                    moveKeyHeld = false;

                                    if (CountdownTask.remaining > 0 && resultIndex == 0)
                                    {
                                        savedRemaining = CountdownTask.remaining;
                                        timer.cancel();
                                        resultIndex = 0;
                                    }

                                    iconsImage = null;
                                    System.gc();
                                    menuPending = true;
                                    state = 3;
                                    panelOpen = true;
                                    System.out.println("game menu");
                                    repaint();
                                    return;

                                case -5:
                                case KEY_NUM5:
                                    System.out.println("Strzal: " + resultIndex);
                                    // Select only has effect once a result shows; sceneIndex
                                    // already holds the branch target, so the reload continues
                                    // there.
                                    if (resultIndex > 0)
                                    {
                                        needsReload = true;
                                    }
                                    break;

                                case -4:
                                case -3:
                                case -2:
                                case -1:
                                case UP:
                                case LEFT:
                                case RIGHT:
                                case DOWN:
                                case KEY_NUM1:
                                case KEY_NUM2:
                                case KEY_NUM3:
                                case KEY_NUM4:
                                case KEY_NUM6:
                                case KEY_NUM7:
                                case KEY_NUM8:
                                case KEY_NUM9:
                                    // ruch reki wykonuje petla gry, dopoki klawisz jest wcisniety
                                    moveKeyHeld = true;
                                    System.out.println("blocked_keys " + moveKeyHeld);
                                    return;

                                default:
                                    break;
                            }
                            return;
                        }

                        if (showIntroHint)
                        {
                            showIntroHint = false;
                            // break leads to the repaint at the end, which removes the hint; the
                            // key does nothing else.
                            break;
                        }

                        if (showChoiceHint && choiceCount > 1)
                        {
                            // The first key on a multi-choice prompt only removes the choice hint.
                            showChoiceHint = false;
                            return;
                        }

                        switch (keyCode)
                        {
                            case -7:
                            // Opens the in-game wheel; state 3 reloads its icons because
                            // menuPending is set.
                            case KEY_STAR:
                                iconsImage = null;
                                System.gc();
                                menuPending = true;
                                state = 3;
                                panelOpen = true;
                                return;

                            case -5:
                            case KEY_NUM5:
                                // A second select leaves the scene: non-'R' scenes follow the
                                // selected choice, and target 0 ends the game in state 10.
                                if (subSelected == 1)
                                {
                                    if (sceneType != 'R')
                                    {
                                        sceneIndex = choiceTargets[selectedIndex];
                                        needsReload = true;
                                        if (sceneIndex == 0)
                                        {
                                            state = 10;
                                            panelOpen = true;
                                            inGame = false;
                                            break;
                                        }
                                        state = 8;
                                        break;
                                    }
                                    // 'R' scenes follow the branch stored for the deciding scene
                                    // instead of selectedIndex.
                                    sceneIndex = choiceTargets[choiceCounters[decidingScene]];
                                }
                                else
                                {
                                    // A first select shows the response of the selected choice.
                                    subSelected = 1;

                                    if (sceneType == 'F')
                                    {
                                        state = 10;
                                        panelOpen = true;
                                        inGame = false;
                                        break;
                                    }

                                    // Records the choice by adding selectedIndex to this scene's
                                    // counter, on every confirmation; 'V' scenes keep their visit
                                    // count instead.
                                    if (sceneType != 'V')
                                    {
                                        choiceCounters[sceneIndex] += selectedIndex;
                                    }

                                    // When the response's first line equals "(-) ", the scene
                                    // moves on at once instead of showing it.
                                    if (scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]][0].compareTo("(-) ") != 0)
                                    {
                                        break;
                                    }

                                    if (sceneType == 'R')
                                    {
                                        sceneIndex = choiceTargets[choiceCounters[decidingScene]];
                                    }
                                    else
                                    {
                                        sceneIndex = choiceTargets[selectedIndex];
                                    }
                                }
                                needsReload = true;
                                break;

                            case -4:
                            case RIGHT:
                            case KEY_NUM6:
                                // Cycles choices with wrap-around: with 3 choices, right from 2
                                // goes to 0; other scene types keep their choice.
                                if (subSelected == 0 && (sceneType == 'D' || sceneType == 'C' || sceneType == 'G'))
                                {
                                    if ((choiceCount > 1) && (selectedIndex < (choiceCount - 1)))
                                    {
                                        selectedIndex += 1;
                                    }
                                    else
                                    {
                                        selectedIndex = 0;
                                    }
                                }

                                // A newly selected prompt equal to "(-) " moves straight to its
                                // target.
                                if (scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]][0].compareTo("(-) ") == 0)
                                {
                                    sceneIndex = choiceTargets[selectedIndex];
                                    needsReload = true;
                                    return;
                                }

                                repaint();
                                return;

                            case -3:
                            case LEFT:
                            case KEY_NUM4:
                                if (subSelected == 0 && (sceneType == 'D' || sceneType == 'C' || sceneType == 'G'))
                                {
                                    if ((choiceCount > 1) && (selectedIndex > 0))
                                    {
                                        selectedIndex -= 1;
                                    }
                                    else
                                    {
                                        // Left from choice 0 wraps to the last choice, so with 3
                                        // choices it goes to 2.
                                        selectedIndex = choiceCount - 1;
                                    }
                                }

                                if (scenarioTexts[choiceIndices[2 * selectedIndex + subSelected]][0].compareTo("(-) ") == 0)
                                {
                                    sceneIndex = choiceTargets[selectedIndex];
                                    needsReload = true;
                                    return;
                                }

                                repaint();
                                return;

                            default:
                                return;
                        }
                        break;
                    }
                    return;

                case 9:
                    // Same controls as the title wheel.
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            System.gc();
                            if (!moving)
                                panelOpen = !panelOpen;
                            break;

                        case -4:
                        case RIGHT:
                        case KEY_NUM6:
                            if ((panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2) && !moving)
                            {
                                rotatingLeft = true;
                                moving = true;
                            }
                            break;

                        case -3:
                        case LEFT:
                        case KEY_NUM4:
                            if ((panelPos >= (iconHalf + TextRenderer.menuFontHeight + 10) / 2) && !moving)
                            {
                                rotatingRight = true;
                                moving = true;
                            }
                            break;

                        default:
                            break;
                    }
                    return;

                case 10:
                    // Only select matters here; it closes the panel and run() returns to the
                    // title.
                    switch (keyCode)
                    {
                        case -5:
                        case KEY_NUM5:
                            System.gc();
                            if (!moving)
                                panelOpen = !panelOpen;
                            break;

                        default:
                            break;
                    }
                    return;

                default:
                    return;
            }

            // Reached after a break in the cases above, so the screen shows the change.
            repaint();
        }
    }

    protected final void keyReleased(int keyCode)
    {
        System.out.println("relesed key " + keyCode);
        // Releasing any key in state 8 stops held-key movement; other states ignore releases.
        switch (state)
        {
            case 8:
                moveKeyHeld = false;
                break;
            default:
                break;
        }
    }

    /**
     * Przesuwa reke w mini grze o pol jej rozmiaru w kierunku klawisza.
     */
    private void moveHand(int keyCode)
    {
        // Each accepted move shifts the hand centre by half the image size, counts one move and
        // plays repeatCount frames, using serviceRepaints so every frame is drawn before the
        // pause; a blocked move changes nothing.
        switch (keyCode)
        {
            case -4:
            case RIGHT:
            case KEY_NUM6:
                // With a 40-pixel-wide hand on width 240, a centre starting at 100 steps right to
                // 220 and stops because 240 is not below 240.
                if ((handX + handImage.getWidth() / 2) < screenWidth)
                {
                    handX += handImage.getWidth() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case -3:
            case LEFT:
            case KEY_NUM4:
                // Left stops once the centre is at half the width or less; from 100 with width 40
                // it steps to 20 and stops there.
                if (handX > handImage.getWidth() / 2)
                {
                    handX -= handImage.getWidth() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case -2:
            case DOWN:
            case KEY_NUM8:
                // Down checks against the full height minus 2, while up and the lower diagonals
                // use half the height plus 2.
                if ((handY + handImage.getHeight() - 2) < screenHeight)
                {
                    handY += handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case -1:
            case UP:
            case KEY_NUM2:
                if (handY > handImage.getHeight() / 2 + 2)
                {
                    handY -= handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case KEY_NUM1:
                // Diagonal keys move both axes at once and need both axis checks to pass, so a
                // hand at one edge cannot slide along it diagonally.
                if (handX > handImage.getWidth() / 2 && handY > handImage.getHeight() / 2 + 2)
                {
                    handX -= handImage.getWidth() / 2;
                    handY -= handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case KEY_NUM3:
                if ((handX + handImage.getWidth() / 2) < screenWidth && handY > handImage.getHeight() / 2 + 2)
                {
                    handX += handImage.getWidth() / 2;
                    handY -= handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case KEY_NUM7:
                if (handX > handImage.getWidth() / 2 && (handY + handImage.getHeight() / 2 + 2) < screenHeight)
                {
                    handX -= handImage.getWidth() / 2;
                    handY += handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            case KEY_NUM9:
                if ((handX + handImage.getWidth() / 2) < screenWidth && (handY + handImage.getHeight() / 2 + 2) < screenHeight)
                {
                    handX += handImage.getWidth() / 2;
                    handY += handImage.getHeight() / 2;
                    moveCount++;
                    animFrame = 0;
                    for (int step = 0; step < repeatCount; step++)
                    {
                        animFrame++;
                        repaint();
                        serviceRepaints();
                        try
                        {
                            Thread.sleep(stepDelay);
                        }
                        catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
