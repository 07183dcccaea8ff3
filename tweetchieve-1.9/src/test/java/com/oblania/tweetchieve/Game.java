package com.oblania.tweetchieve;

import static org.junit.Assert.fail;

import com.oblania.tweetchieve.achievement.AchievementGameType;
import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Client;
import standin.ModServer;
import standin.TwitterServer;

/**
 * Starts the stand-in client with this build's mod, as the README's start command does, against
 * the stand-in servers (pointed at by stubs/local.args, which the tests run with).
 */
class Game {

    static final TwitterServer twitter;
    static ModServer modServer;

    static {
        try {
            twitter = new TwitterServer();
            modServer = new ModServer();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A new start of the game; the mod's indexes are static, so they are emptied first. */
    static Client start(File configDirectory) throws Exception {
        AchievementGameType.types.clear();
        SingleAchievement.singleAchievements.clear();
        TieredAchievement.tieredAchievements.clear();
        TweetChieve.isOnHypixel = false;
        twitter.statuses.clear();
        return new Client("com.oblania.tweetchieve.TweetChieve", configDirectory);
    }

    /** Starts the game, authorizes it with the Twitter stand-in and joins the official server. */
    static Client startOnServer(File configDirectory) throws Exception {
        Client client = start(configDirectory);
        authorize(client, null);
        client.handle("join mc.hypixel.net");
        return client;
    }

    /** Runs "/tweetchieve auth", reads the PIN off the page it shows, and gives it, or the wrong PIN given. */
    static void authorize(Client client, String wrongPin) throws Exception {
        client.handle("/tweetchieve auth");
        String url = awaitChat("/oauth/authorize").replaceAll(".*<(.*)>", "$1");
        try (InputStream page = new URL(url).openStream()) {
            Matcher pin = Pattern.compile("\\d{7}").matcher(new Scanner(page, "UTF-8").useDelimiter("\\A").next());
            pin.find();
            client.handle("/tweetchieve pin " + (wrongPin == null ? pin.group() : wrongPin));
        }
        awaitChat(wrongPin == null ? "Authorized!" : "Something went wrong!");
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            fail("Waited in vain for " + what + "; chat: " + Client.chat);
        }
    }

    /** Waits for a chat line that holds the text, and returns it. */
    static String awaitChat(String text) throws InterruptedException {
        await("chat with " + text, () -> Client.chat.stream().anyMatch(line -> line.contains(text)));
        return Client.chat.stream().filter(line -> line.contains(text)).findFirst().get();
    }

    static String awaitTweet(int count) throws InterruptedException {
        await(count + " tweets", () -> twitter.statuses.size() >= count);
        return twitter.statuses.get(count - 1);
    }
}
