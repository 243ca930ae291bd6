/*
 * Plays the mini-game from the forest scene. The hand at (90, 150) moves to (130, 150) on right.
 * The number of moves made before the countdown runs out picks the outcome text and the scene that
 * follows. move alternates right and left, waiting for each step to show before releasing the key.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class MiniGameTest
{
    @Test
    public void handFollowsTheKeysAndFewMovesLose() throws Exception
    {
        menu(false);
        toMiniGame();
        int[] s = screen();
        // Before fire, the start hint shows white and the timer colour is absent.
        assertTrue("start hint", count(s, WHITE) > 20);
        assertNotEquals(TIMER, s[45 * W + 2]);
        press(FIRE);
        waitUntil("the countdown", () -> CountdownTask.remaining < 20 && pixel(2, 45) == TIMER);
        assertEquals(HAND, pixel(90, 150));
        canvas.keyPressed(RIGHT);
        waitUntil("the hand to move right", () -> pixel(90, 150) != HAND && pixel(130, 150) == HAND);
        canvas.keyReleased(RIGHT);
        press(STAR);
        waitMenu("Back to game");
        press(FIRE);
        waitUntil("the countdown again", () -> pixel(2, 45) == TIMER);
        assertEquals("no animation at level 0", SCENE_F, pixel(200, 20));
        outcome("Too slow, they all flew away!");
        play(1, "10_%_G");
        play(2, "9_f_A");
    }

    @Test
    public void manyMovesFillTheJar() throws Exception
    {
        menu(false);
        toMiniGame();
        press(FIRE);
        move(45);
        outcome("Wow, a full jar!");
        play(1, "11_%_F");
    }

    @Test
    public void someMovesCatchAFewAndTheStoryEnds() throws Exception
    {
        menu(false);
        toMiniGame();
        press(FIRE);
        move(30);
        outcome("A few fireflies. Not bad!");
        play(1, "11_%_F");
        assertTrue(storyShows(screen(), "Tom and Ala walk home under the stars."));
        press(FIRE);
        EndScreenTest.showsEnd("THE END");
    }

    /** Moves the hand right and left, one step a press. */
    static void move(int moves) throws Exception
    {
        for (int i = 0; i < moves; i++)
        {
            int key = i % 2 == 0 ? RIGHT : LEFT;
            canvas.keyPressed(key);
            // After a right press the hand has left (90, 150); after a left press it is back
            // there. Each wait therefore passes only once its step is drawn.
            waitUntil("the hand to move", () -> (pixel(90, 150) == HAND) == (key == LEFT));
            canvas.keyReleased(key);
        }
        // All moves must be done while the countdown is still above 1.
        assertTrue("moved in time", CountdownTask.remaining > 1);
    }

    static void outcome(String text) throws Exception
    {
        // Allows 25 s instead of the default 15 so the countdown can run out.
        waitUntil("the outcome: " + text, 25, () -> storyShows(screen(), text));
    }
}
