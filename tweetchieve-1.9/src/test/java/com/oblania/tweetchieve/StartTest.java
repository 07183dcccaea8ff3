/*
 * Starts the mod through Game with the mod server up, down or only partly answering, and checks
 * the cached achievement file, the static achievement indexes and TweetChieve.isOnHypixel as
 * servers are joined and left. Tests that take the server down set Game.modServer to null. The
 * @After method then brings it back and clears the version properties, so each test starts online.
 * modServerAnswering takes the server's port with a socket that replies only to chosen request
 * codes.
 */
package com.oblania.tweetchieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oblania.tweetchieve.achievement.AchievementGameType;
import com.oblania.tweetchieve.achievement.SingleAchievement;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Client;
import standin.ModServer;

/** Jobs 1-4: starting online and offline, joining and leaving servers. */
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This runs after every test, failed ones included, so a test that leaves the server closed
     * cannot make later tests start offline.
     */
    @After
    public void modServerUp() throws Exception {
        System.clearProperty("standin.latest.1.9");
        System.clearProperty("standin.latest.1.8");
        if (Game.modServer == null) {
            Game.modServer = new ModServer();
        }
    }

    @Test
    public void onlineStartFetchesCachesAndIndexesTheAchievementFile() throws Exception {
        Game.start(folder.getRoot());
        assertEquals("1.0.0", ConfigHandler.getAchievementsFileVersion());
        assertTrue(ConfigHandler.getAchievementsJsonFromFile().contains("Bed Destroyer"));
        // The game type is looked up by the key "bedwars", while the tiered achievement is found
        // by the sidebar-style name "BED WARS".
        assertEquals("Bed Wars", AchievementGameType.getAchievementGameTypeByName("bedwars").getGameType());
        assertNotNull(AchievementHandler.getTieredAchievement("Bed Destroyer", "BED WARS"));
    }

    @Test
    public void offlineStartIndexesTheCachedFile() throws Exception {
        Game.start(folder.getRoot());
        // The second start happens with no server, so it can only index the file cached by the
        // first start.
        Game.modServer.close();
        Game.modServer = null;
        Game.start(folder.getRoot());
        assertEquals("Get the first kill in a SkyWars game", AchievementHandler.getSingleAchievement("First Blood", "skywars").getDescription());
    }

    @Test
    public void offlineFirstStartGoesOnWithoutAchievements() throws Exception {
        // Closing the server before any start leaves nothing cached, so no single achievements are
        // indexed. Joining still sets the flag, and chat reports that the server could not be
        // reached.
        Game.modServer.close();
        Game.modServer = null;
        Client client = Game.start(folder.getRoot());
        assertTrue(SingleAchievement.singleAchievements.isEmpty());
        client.handle("join mc.hypixel.net");
        assertTrue(TweetChieve.isOnHypixel);
        Game.awaitChat("Couldnt Connect to the Tweetchieve Server!");
    }

    @Test
    public void aServerThatAnswersInPartLeavesTheStartGoingAndTheCachedFileInUse() throws Exception {
        Game.modServer.close();
        Game.modServer = null;
        // Nothing is cached yet, and only requests of code 0x00 are answered, so this start must
        // return without a file.
        try (Closeable server = modServerAnswering(0x00)) {
            Game.start(folder.getRoot());
        }
        Game.modServer = new ModServer();
        // This start fills the cache from the real server, so the partly answering server below
        // has a cached file to fall back on.
        Game.start(folder.getRoot());
        Game.modServer.close();
        Game.modServer = null;
        // A newer achievement file is announced but not sent.
        try (Closeable server = modServerAnswering(0x00, 0x21)) {
            Game.start(folder.getRoot());
        }
        assertNotNull(AchievementHandler.getSingleAchievement("First Blood", "skywars"));
    }

    /** A mod server that answers 01 to the ping and to the requests with the given codes, and nothing to the rest. */
    private static Closeable modServerAnswering(int... codes) throws IOException {
        // This binds the port ModServer uses on loopback, which works only because Game.modServer
        // was closed just before.
        ServerSocket server = new ServerSocket(ModServer.PORT, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // The loop ends once the returned Closeable closes the socket; accept then throws an
            // IOException, which is caught, and the check fails.
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    byte[] request = new byte[64];
                    // A one-byte request counts as code 0; otherwise the third byte is the code,
                    // so the bytes {a, b, 0x21, ...} give code 0x21.
                    int code = client.getInputStream().read(request) == 1 ? 0 : request[2];
                    if (IntStream.of(codes).anyMatch(answered -> answered == code)) {
                        // The answer is a single byte 1, and try-with-resources closes the
                        // connection right after it.
                        client.getOutputStream().write(1);
                    }
                } catch (IOException closed) {
                    // the server is closed
                }
            }
        });
        thread.start();
        return () -> {
            // The socket is closed first so the blocked accept returns; only then can the thread
            // be joined.
            server.close();
            ModServer.join(thread);
        };
    }

    @Test
    public void joiningTheOfficialOrAValidAlternativeAddressEnablesTheModUntilLeaving() throws Exception {
        Client client = Game.start(folder.getRoot());
        // The mixed-case "MC." checks that the official address is matched regardless of case.
        client.handle("join MC.hypixel.net");
        assertTrue(TweetChieve.isOnHypixel);
        // With the default latest versions, the mod counts as out of date and shows an update
        // notice.
        Game.awaitChat("Please update at http");
        client.handle("leave");
        assertFalse(TweetChieve.isOnHypixel);

        client.handle("/tweetchieve ip alt.hypixel.net");
        client.handle("join alt.hypixel.net");
        assertTrue(TweetChieve.isOnHypixel);
    }

    @Test
    public void otherLocalAndInvalidAlternativeServersLeaveTheModOff() throws Exception {
        Client client = Game.start(folder.getRoot());
        client.handle("join example.org");
        assertFalse(TweetChieve.isOnHypixel);
        // This alternative address is not accepted, so joining it leaves the mod off.
        client.handle("/tweetchieve ip hypixel.example.org");
        client.handle("join hypixel.example.org");
        assertFalse(TweetChieve.isOnHypixel);
        // Even with the official address in currentServerData, posting this connect event directly
        // must leave the flag false.
        Minecraft.func_71410_x().currentServerData = new ServerData("mc.hypixel.net");
        MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        assertFalse(TweetChieve.isOnHypixel);
    }

    @Test
    public void noUpdateNoticeWhenTheModIsTheLatest() throws Exception {
        // Both latest versions are set to 2.0.0 so no update is announced; @After clears them
        // again.
        System.setProperty("standin.latest.1.9", "2.0.0");
        System.setProperty("standin.latest.1.8", "2.0.0");
        Client client = Game.start(folder.getRoot());
        client.handle("join mc.hypixel.net");
        client.handle("chat Achievement Unlocked: Nothing");
        // Waiting for this reply shows the join was handled; the 300 ms sleep then gives a late
        // update notice time to arrive before checking that there is none.
        Game.awaitChat("I couldnt find that achievement!");
        Thread.sleep(300);
        assertFalse(Client.chat.toString().contains("update"));
    }
}
