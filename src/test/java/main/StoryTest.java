/*
 * Follows the story through its scenes, each recognised by the header it prints. Each screen's
 * background, story box colour, face and wrapped text are checked. The first test covers the
 * opening scene, a reply with a face, and a choice turned with left and right. The others follow
 * scenes whose picture and text depend on earlier choices and on how often scene 7_%_V has been
 * visited.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class StoryTest
{
    @Test
    public void scenesShowTheirPicturesFacesAndChoices() throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        int[] s = screen();
        assertEquals(SCENE_A, background(s));
        assertEquals(BOX_NONE, box(s));
        assertFalse(face(s));
        assertTrue(storyShows(s, "A stormy evening. Someone is knocking at the door."));
        assertTrue("first-time hint", count(s, WHITE) > 20);
        // Fire first removes the white hint, leaving no white pixels.
        press(FIRE);
        assertEquals(0, count(screen(), WHITE));
        press(FIRE);
        s = screen();
        assertEquals(BOX_0, box(s));
        assertTrue(face(s));
        assertTrue(storyShows(s, "Tom, open up! It's me, Ala!"));
        press(FIRE);
        waitPrinted("2_%_D");
        scene("3_b_D");
        s = screen();
        assertEquals(SCENE_B, background(s));
        assertEquals(BOX_1, box(s));
        assertTrue(storyShows(s, "Let's go to the forest!"));
        assertTrue("first-choice hint", count(s, WHITE) > 20);
        // From the forest answer, left shows the tired answer and two rights show the stay-at-home
        // one.
        press(FIRE);
        press(LEFT);
        assertTrue(storyShows(screen(), "I'm tired. Go home, Ala."));
        press(RIGHT);
        press(RIGHT);
        assertTrue(storyShows(screen(), "Let's stay at home and play."));
        press(FIRE);
        // Fire picks the answer and shows its reply line.
        assertTrue(storyShows(screen(), "Fine, I'll get the cards."));
        press(FIRE);
        scene("5_%_G");
        assertEquals(SCENE_B, background(screen()));
    }

    @Test
    public void theRSceneTellsWhatWasChosenEarlier() throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        play(3, "3_b_D");
        // Choosing to stay at home leads through 5_%_G to 6_d_R with the home picture and text.
        press(FIRE);
        press(RIGHT);
        play(2, "5_%_G");
        play(2, "6_d_R");
        int[] s = screen();
        assertEquals(SCENE_D, background(s));
        assertTrue(storyShows(s, "The evening at home flies by."));
    }

    @Test
    public void skipsAndVisitsOfTheVScene() throws Exception
    {
        menu(false);
        press(FIRE);
        scene("1_a_D");
        play(3, "3_b_D");
        play(3, "4_c_C");
        play(1, "6_d_R");
        assertTrue("no reply shown", storyShows(screen(), "You come back from the forest late, muddy and happy."));
        play(2, "7_%_V");
        int[] s = screen();
        assertEquals(SCENE_D, background(s));
        assertTrue(storyShows(s, "Look, an old clock on the wall!"));
        play(2, "8_e_D");
        // The second visit to 7_%_V shows a new picture and line.
        play(2, "7_%_V");
        s = screen();
        assertEquals(SCENE_E, background(s));
        assertTrue(storyShows(s, "Listen, the clock is ticking now!"));
        play(2, "8_e_D");
        // On the third visit 8_e_D follows with no presses, as its printed header shows.
        play(2, "7_%_V");
        scene("8_e_D");
        assertTrue(storyShows(screen(), "Let's look at the clock again."));
    }
}
