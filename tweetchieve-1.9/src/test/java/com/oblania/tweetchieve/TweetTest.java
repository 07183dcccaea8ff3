/*
 * Feeds achievement chat lines and sidebar titles to a started client and checks the statuses
 * received by Game.twitter, the chat replies and the saved config. Most tests start already
 * authorized on the server through Game.startOnServer. The two error tests start without
 * authorizing, one of them with a config file written beforehand. The sidebar title chooses
 * between achievements that share a name. The time-slot tests depend on the date the tests run.
 */
package com.oblania.tweetchieve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Client;

/** Jobs 5-9: achievements from chat are recorded once and tweeted, queued or skipped. */
public class TweetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSingleAchievementIsTweetedAndRecordedOnce() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        client.handle("sidebar BED WARS");
        // The line carries § formatting codes and >> << around the name; the tweet must show the
        // bare name "First Blood".
        client.handle("chat \u00a7a\u00a7ka\u00a7r>> Achievement Unlocked: \u00a76First Blood<<\u00a7a\u00a7ka");
        assertEquals("I unlocked the achievement First Blood (Bed Wars): Get the first kill in a Bed Wars game +5 points", Game.awaitTweet(1));
        Game.awaitChat("Tweeted out your achievement!");
        // The achievement is recorded under "SingleAchievements" in the "default" category.
        assertArrayEquals(new String[] {"First Blood"}, ConfigHandler.config.get("default", "SingleAchievements", new String[0]).getStringList());

        client.handle("chat Achievement Unlocked: First Blood");
        // First Blood is already recorded, so only Bed Destroyer II gives the second tweet. The
        // sleep then proves that no third tweet follows.
        client.handle("chat Achievement Unlocked: Bed Destroyer II");
        Game.awaitTweet(2);
        Thread.sleep(300);
        assertEquals(2, Game.twitter.statuses.size());
    }

    @Test
    public void aTieredAchievementIsTweetedWithItsTier() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        // The numeral III gives "tier 3", and the description and points follow the tier: 100 beds
        // and 15 points here, 250 beds and 20 points for IV.
        client.handle("chat Achievement Unlocked: Bed Destroyer III");
        assertEquals("I unlocked the achievement Bed Destroyer tier 3 (Bed Wars): Destroy 100 beds +15 points", Game.awaitTweet(1));
        client.handle("chat Achievement Unlocked: Bed Destroyer IV");
        assertTrue(Game.awaitTweet(2).contains("tier 4 (Bed Wars): Destroy 250 beds +20 points"));
    }

    @Test
    public void anUnknownAchievementAsksToTellTheAuthor() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        client.handle("chat Achievement Unlocked: Moon Walker");
        Game.awaitChat("I couldnt find that achievement! Please let the mod author know.");
    }

    @Test
    public void withTweetingOffNothingIsPosted() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        client.handle("/tweetchieve tweet off");
        client.handle("chat Achievement Unlocked: First Blood");
        Game.awaitChat("Did not tweet out, as you have set tweets disabled.");
        assertTrue(Game.twitter.statuses.isEmpty());
    }

    @Test
    public void aRefusedTweetShowsTheLineAgainWithTheError() throws Exception {
        // The config is written before start with Ckey and Csec values that the Twitter server
        // refuses. The expected result is error 89, and the achievement line shown again in chat.
        Files.write(new File(folder.getRoot(), "tweetchieve.cfg").toPath(),
                "default {\n    S:Ckey=123-unknown\n    S:Csec=secret\n}\n".getBytes(StandardCharsets.UTF_8));
        Client client = Game.start(folder.getRoot());
        client.handle("join mc.hypixel.net");
        client.handle("chat Achievement Unlocked: First Blood");
        Game.awaitChat("Something went wrong! Errorcode 89: Invalid or expired token.");
        assertTrue(Client.chat.contains("Achievement Unlocked: First Blood"));
    }

    @Test
    public void withoutAuthorizationTheErrorIsShown() throws Exception {
        // With no authorization and no written config, the tweet attempt ends in error 215.
        Client client = Game.start(folder.getRoot());
        client.handle("join mc.hypixel.net");
        client.handle("chat Achievement Unlocked: First Blood");
        Game.awaitChat("Errorcode 215: Not authorized yet, use /tweetchieve auth");
    }

    @Test
    public void bulkTweetingQueuesUntilThereAreEnoughAndTheRestGoesOutAtTheEnd() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        client.handle("/tweetchieve bulk on");
        client.handle("chat Achievement Unlocked: First Blood");
        // In bulk mode the first achievement is only queued, and the chat shows the queue size.
        Game.awaitChat("In Queue: 1");
        client.handle("chat Achievement Unlocked: Pumpkin Smasher");
        client.handle("chat Achievement Unlocked: Bed Destroyer I");
        client.handle("chat Achievement Unlocked: Bed Destroyer II");
        // The fourth queued achievement sends one tweet listing all four names, separated by ", ".
        // The fifth achievement then stays in the queue.
        assertEquals(4, Game.awaitTweet(1).split(", ").length);
        client.handle("chat Achievement Unlocked: Bed Destroyer III");
        Game.await("one queued", () -> TweetChieve.tweetHandler.tweetQueue.size() == 1);

        assertTrue(TweetChieve.tweetHandler.sendTweetQueue(true));
        assertEquals("I unlocked new achievements: Bed Destroyer tier 3 (Bed Wars)", Game.awaitTweet(2));
        assertTrue(TweetChieve.tweetHandler.tweetQueue.isEmpty());
    }

    @Test
    public void theSidebarChoosesBetweenSameNamedAchievements() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        // The SKYWARS sidebar picks the SkyWars First Blood, worth +10 points, over the Bed Wars
        // one, worth +5.
        client.handle("sidebar SKYWARS");
        client.handle("chat Achievement Unlocked: First Blood");
        assertTrue(Game.awaitTweet(1).contains("First Blood (SkyWars): Get the first kill in a SkyWars game +10 points"));
    }

    @Test
    public void aGameTypeOutsideItsTimeSlotIsNotChosen() throws Exception {
        Client client = Game.startOnServer(folder.getRoot());
        // The test expects the Halloween entry to be outside its time slot on the run date, so the
        // same-named Bed Wars achievement is tweeted.
        client.handle("sidebar HALLOWEEN");
        client.handle("chat Achievement Unlocked: Pumpkin Smasher");
        assertTrue(Game.awaitTweet(1).contains("Pumpkin Smasher (Bed Wars)"));
    }

    @Test
    public void aTimeSlotMaySpanSeveralMonths() throws Exception {
        Game.start(folder.getRoot());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        // From the day after today's day last month to the day before it next month; a newer cached version keeps it.
        String slot = String.format("\"timeslot\":[{\"minMonth\":%d,\"maxMonth\":%d,\"minDay\":%d,\"maxDay\":%d}]", month - 1, month + 1, day + 1, day - 1);
        // The lazy .*? stops at the first ], and replaceAll rewrites every timeslot array in the
        // cached JSON.
        ConfigHandler.setAchievementsJson(ConfigHandler.getAchievementsJsonFromFile().replaceAll("\"timeslot\":\\[.*?\\]", slot));
        ConfigHandler.setAchievementsFileVersion("9.0.0");
        Client client = Game.startOnServer(folder.getRoot());
        client.handle("sidebar HALLOWEEN");
        client.handle("chat Achievement Unlocked: Pumpkin Smasher");
        assertTrue(Game.awaitTweet(1).contains("Pumpkin Smasher (Halloween)"));
    }

    @Test
    public void romanNumeralsGiveTheLevel() {
        ChatListener listener = new ChatListener();
        assertEquals(1, listener.getLevel("I"));
        assertEquals(4, listener.getLevel("iv"));
        assertEquals(6, listener.getLevel("VI"));
        assertEquals(-1, listener.getLevel("VII"));
        assertEquals(-1, listener.getLevel("Blood"));
    }
}
