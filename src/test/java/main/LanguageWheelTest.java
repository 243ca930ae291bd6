/*
 * Turns the language wheel left and right from English, then picks Español. The sound question,
 * the main menu and the first story line must then appear in Spanish.
 */
package main;

import static main.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class LanguageWheelTest
{
    @Test
    public void chosenLanguageLoadsItsTextsAndStory() throws Exception
    {
        start();
        waitMenu("English");
        press(LEFT);
        waitMenu("Deutsch");
        press(RIGHT);
        waitMenu("English");
        press(RIGHT);
        waitMenu("Español");
        press(FIRE);
        waitPrompt();
        press(FIRE);
        waitMenu("Sonido desactivado");
        press(FIRE);
        waitMenu("Nueva partida");
        press(FIRE);
        waitPrinted("Una noche de tormenta.");
    }
}
