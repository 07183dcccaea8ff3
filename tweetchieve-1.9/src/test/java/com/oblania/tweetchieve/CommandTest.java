/*
 * Drives the /tweetchieve command through the client and checks what ConfigHandler reports
 * afterwards. Several tests call Game.start a second time on the same temporary folder, so the
 * values they check must have been written to the configuration file rather than kept in memory.
 */
package com.oblania.tweetchieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Client;

/** Job 10: the /tweetchieve command. */
public class CommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachSettingIsStoredAndSurvivesARestart() throws Exception {
        Client client = Game.start(folder.getRoot());
        client.handle("/tweetchieve tweet off");
        Game.awaitChat("Tweeting is now off.");
        // The upper-case "ON" checks that the switch value is accepted regardless of case.
        client.handle("/tweetchieve bulk ON");
        Game.awaitChat("Bulk tweeting is now on.");
        client.handle("/tweetchieve ip alt.hypixel.net");
        Game.awaitChat("The alternative server address is now alt.hypixel.net.");

        // The restart reads the same folder again, so the three settings asserted next must come
        // back from the saved file.
        Game.start(folder.getRoot());
        assertFalse(ConfigHandler.doTweet());
        assertTrue(ConfigHandler.getbulkTweet());
        assertEquals("alt.hypixel.net", ConfigHandler.getAlternativeIP());
    }

    @Test
    public void theTokenFromAuthAndPinIsSavedAndUsedAfterARestart() throws Exception {
        // A null wrong PIN makes authorize send the seven-digit PIN it read from the authorize
        // page.
        Game.authorize(Game.start(folder.getRoot()), null);
        String token = ConfigHandler.getAccessTokenFromFile().getToken();

        // The restart comes before any tweet, so the tweet awaited below can only succeed with the
        // token read back from the file.
        Client client = Game.start(folder.getRoot());
        assertEquals(token, ConfigHandler.getAccessTokenFromFile().getToken());
        client.handle("join mc.hypixel.net");
        client.handle("chat Achievement Unlocked: Bed Destroyer I");
        Game.awaitTweet(1);
    }

    @Test
    public void aWrongPinShowsTheErrorAndSavesNothing() throws Exception {
        // A fixed PIN is sent instead of the one on the page, and authorize then waits for
        // "Something went wrong!".
        Game.authorize(Game.start(folder.getRoot()), "0000000");
        Game.awaitChat("Errorcode 32: Could not authenticate you.");
        // A failed PIN must leave no token on file.
        assertNull(ConfigHandler.getAccessTokenFromFile());
    }

    @Test
    public void anUnknownOrIncompleteArgumentShowsTheUsage() throws Exception {
        Client client = Game.start(folder.getRoot());
        // "maybe" is neither on nor off, so the command answers with the usage line and the bulk
        // setting keeps its default of off.
        client.handle("/tweetchieve bulk maybe");
        Game.awaitChat("Usage: /tweetchieve auth, then /tweetchieve pin <PIN>");
        assertFalse(ConfigHandler.getbulkTweet());
    }
}
