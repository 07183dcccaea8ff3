/*
 * Acts as the client-side mod entry point, wiring the chat listener, the client command, the tweet
 * handler and the stored settings together at start-up. preinit builds the Configuration that init
 * later passes to ConfigHandler. init contacts the mod server over ServerConnection to learn
 * whether it is online and whether a newer mod version or achievement file exists, then indexes
 * the achievement data from the server reply or the stored copy. The join and leave handlers
 * switch the static isOnHypixel flag that ChatListener checks. A shutdown hook flushes any queued
 * tweets when the client exits.
 */
package com.oblania.tweetchieve;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.realmsclient.gui.ChatFormatting;
import com.oblania.tweetchieve.achievement.AchievementGameType;
import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import twitter4j.TwitterException;

/**
 * Forge loads this class on the client only, and the bracketed range accepts game versions 1.9
 * through 1.14, with both ends included.
 */
@Mod(modid = TweetChieve.MODID, version = TweetChieve.VERSION, acceptedMinecraftVersions = "[1.9,1.14]", clientSideOnly = true)
public class TweetChieve {

    public static final String MODID = "tweetchieve";
    public static final String VERSION = "2.0.0";
    /**
     * Shown in chat with a click action that opens it when an update is reported.
     */
    private static final String updateURL = "http://modsite.example/tweetchieve";
    /**
     * Set after the first version check so later calls reuse the stored answer instead of opening
     * another socket.
     */
    private boolean hasCheckedForNewVersion = false;

    public static TweetHandler tweetHandler;
    public static Configuration config;

    /**
     * Written by the join and leave handlers and read by ChatListener for every chat message.
     */
    public static boolean isOnHypixel = false;
    /**
     * Holds the joined server's address, or "" when the client has no server data.
     */
    public static String ip = "";

    /**
     * These three flags are filled during init and read later by sendUpdateMessage when a server
     * is joined.
     */
    boolean isServerOnline;
    boolean isNewAchievementFileAvailable;
    boolean isNewVersionAvailable;

    boolean loadedFromCache = false;

    @Mod.EventHandler
    public void preinit(FMLPreInitializationEvent e){
        // init relies on this field being set, since it hands it to ConfigHandler.
        config = new Configuration(e.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event)
    {
        System.out.println("[TweetChieve] registering chatListener...");
        MinecraftForge.EVENT_BUS.register(new ChatListener());
        System.out.println("[TweetChieve] registering ServerListener...");
        MinecraftForge.EVENT_BUS.register(this);
        System.out.println("[TweetChieve] registering command...");
        ClientCommandHandler.instance.func_71560_a(new TweetChieveCommand());
        System.out.println("[TweetChieve] instancing tweethandler...");
        // tweetHandler must exist before the next line, because the ConfigHandler constructor
        // passes any stored token to TweetChieve.tweetHandler.
        tweetHandler = new TweetHandler();

        new ConfigHandler(config);
        // The token is read again here so the log reports whether one was found; when present it
        // is set on tweetHandler a second time.
        if(ConfigHandler.getAccessTokenFromFile() != null){
            tweetHandler.setAccessToken(ConfigHandler.getAccessTokenFromFile());
            System.out.println("[TweetChieve] Loaded access token from file!");
        }else{
            System.out.println("[TweetChieve] Couldnt load access token from file!");
        }

        // Passing true forces the queue out on exit, even when it holds fewer tweets than a normal
        // send would wait for.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.println("[Tweetchieve] FOUND CLIENT SHUTDOWN");
            System.out.println("[Tweetchieve] Sending forced tweetqueue...");
            try {
                tweetHandler.sendTweetQueue(true);
            } catch (TwitterException e1) {
                System.out.println("[Tweetchieve] Some error happened!");
                e1.printStackTrace();
            }
        }));

        System.out.println("[Tweetchieve] Pinging Tweetchieve Server...");

        // Each check opens its own socket through ServerConnection and blocks init until the reply
        // ends or fails.
        isServerOnline = isServerOnline();

        JsonParser parser = new JsonParser();
        if(isServerOnline){
            System.out.println("[Tweetchieve] Server online!");
            isNewVersionAvailable = isNewVersionAvailable();
            System.out.println("[Tweetchieve] [INIT] Update available: " + isNewVersionAvailable);
            isNewAchievementFileAvailable = isNewAchievementVersionAvailable();
            System.out.println("[Tweetchieve] [INIT] New achievement version available: " + isNewAchievementFileAvailable);

            // The stored copy is parsed first and replaced only when the server reports a newer
            // file and sends it.
            JsonObject json = parser.parse(ConfigHandler.getAchievementsJsonFromFile()).getAsJsonObject();
            if(isNewAchievementFileAvailable) {
                JsonElement fromServer = parser.parse(getAchievementFileFromServer());
                // A reply that is not a JSON object leaves the stored copy in use.
                if(fromServer.isJsonObject()) json = fromServer.getAsJsonObject();
            }

            // The version and JSON are written back before indexing, so a later start with the
            // server offline can use them; the game types are indexed before the two achievement
            // sets.
            if(json != null && json.has("gameTypes")){
                ConfigHandler.setAchievementsFileVersion(json.get("version").getAsString());
                ConfigHandler.setAchievementsJson(json.toString());
                AchievementGameType.index(json.get("gameTypes").getAsJsonObject());
                SingleAchievement.index(json.get("singleAchievements").getAsJsonObject());
                TieredAchievement.index(json.get("tieredAchievements").getAsJsonObject());
            }else{
                System.out.println("[Tweetchieve] [INIT] ERROR: null json file!");
            }
        }else{
            System.out.println("[Tweetchieve] Server offline! Please contact the mod author if this keeps happening!");
            // On a first start the stored value is the default "{}", which has no "gameTypes", so
            // the error branch below is taken and nothing is indexed.
            JsonObject json = parser.parse(ConfigHandler.getAchievementsJsonFromFile()).getAsJsonObject();

            if(json != null && json.has("gameTypes")){
                System.out.println("[TweetChieve] Loaded latest achievement list from memory");
                AchievementGameType.index(json.get("gameTypes").getAsJsonObject());
                SingleAchievement.index(json.get("singleAchievements").getAsJsonObject());
                TieredAchievement.index(json.get("tieredAchievements").getAsJsonObject());
            }else{
                System.out.println("[Tweetchieve] [INIT] ERROR: null json file from memory & server offline!");
            }
        }
    }

    /**
     * EventHandler for server join events.
     * @param e
     */
    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public void onServerJoined(FMLNetworkEvent.ClientConnectedToServerEvent e)
    {
        // The lookup runs as a task on the client thread, the same way showInChat sends its lines.
        Minecraft.func_71410_x().func_152344_a(() -> {
            ServerData data = Minecraft.func_71410_x().func_147104_D();
            ip = data != null ? data.field_78845_b : "";


            // Local connections never enable the mod, whatever address they report.
            if (data != null && data.field_78845_b != null && !e.isLocal()) {
                System.out.println("[Tweetchieve] Connecting to server: " + data.field_78845_b);

                if (data.field_78845_b.equalsIgnoreCase("mc.hypixel.net")) {
                    System.out.println("[Tweetchieve] Found the official hypixel IP! Enabling mod...");

                    isOnHypixel = true;
                    // The first attempt waits 250 ms before writing to chat.
                    sendUpdateMessage(250);
                }else if(data.field_78845_b.equalsIgnoreCase(ConfigHandler.getAlternativeIP()) && isValidIP(ConfigHandler.getAlternativeIP())){
                    System.out.println("[Tweetchieve] Found an alternative hypixel IP! Enabling mod...");
                    isOnHypixel = true;
                    sendUpdateMessage(250);
                }
            }
        });
    }

    /**
     * Sends out a message if the version of tweetchieve is outdated, or if its server was offline.
     */
    public void sendUpdateMessage(int delay) {
        // Nothing is shown unless init found a newer version or the server offline.
        if(!this.isNewVersionAvailable && this.isServerOnline) return;
        // Each interruption doubles the delay, 250, 500, 1000, 2000, and the next value of 4000 is
        // refused here, so there are at most four attempts.
        if(delay > 2500) {
            System.out.println("[Tweetchieve] ERROR: Could not send update message due to timeout!");
            return;
        }
        // The sleep runs on its own thread so the client thread is not held up.
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                // When both apply, the update notice is shown and the offline notice is not.
                if(this.isNewVersionAvailable) {
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(new TextComponentString(ChatFormatting.RED + "[TweetChieve] There is a new update available! Please update to the latest version!"));
                    TextComponentString t = new TextComponentString(ChatFormatting.RED + "Please update at " + updateURL);
                    t.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, updateURL));
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(t);
                }else if(!this.isServerOnline){
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(new TextComponentString(ChatFormatting.RED + "[TweetChieve] Couldnt Connect to the Tweetchieve Server! Please contact the mod owner about this."));
                }
            } catch (InterruptedException e1) {
                System.out.println("[Tweetchieve] Error occured! Trying update delay of " + delay*2 + " now...");
                sendUpdateMessage(delay*2);
            }
        }).start();
    }

    /**
     * Checks if a server IP is a valid Hypixel IP or not.
     * @param ip
     * @return
     */
    public boolean isValidIP(String ip) {
        //just keeping it simple, we dont need to know exactly that its a hypixel IP.

        if(ip.endsWith(".hypixel.net")) return true;
        // Any address not ending in that suffix is rejected, so the alternative address setting
        // cannot enable the mod on other servers.
        return false;
    }

    /**
     * EventHandler for server leave events.
     * @param e
     */
    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public void onServerLeft(FMLNetworkEvent.ClientDisconnectionFromServerEvent e)
    {

            System.out.println("LEFT SERVER: OFFLINE");
            // Cleared on every disconnect, so chat from whatever server comes next is ignored
            // until a join handler sets it again.
            isOnHypixel = false;

    }

    /**
     * Checks the tweetchieve server and returns true if it is available, false is it isnt.
     * @return
     */
    public boolean isServerOnline(){
        // ServerConnection catches its own exceptions and leaves the reply empty, so a refused or
        // failed connection gives false here, while any reply byte at all gives true.
        ServerConnection conn = new ServerConnection(new byte[]{0x00});

        if(conn.getResponseAsByteArray().length > 0){
            return true;
        }
        return false;
    }

    /**
     * Checks the tweetchieve server for a new version release.
     * @return
     */
    public boolean isNewVersionAvailable(){
        if(this.hasCheckedForNewVersion){
            return this.isNewVersionAvailable;
        }

        // The request is this fixed four-byte prefix followed by VERSION's bytes in the platform
        // charset; for "2.0.0" that is 4 + 5 = 9 bytes.
        byte[] code = new byte[]{0x0A, 0x10, 0x20, 0x02 };
        byte[] arr = new byte[code.length + VERSION.getBytes().length];

        System.arraycopy(code, 0, arr, 0, code.length);
        System.arraycopy(VERSION.getBytes(), 0, arr, code.length, VERSION.getBytes().length);

        ServerConnection conn = new ServerConnection(arr);

        // Only a first reply byte of 0x01 means a newer version exists; an empty reply means none.
        byte[] reply = conn.getResponseAsByteArray();
        this.isNewVersionAvailable = (reply.length > 0 && reply[0] == 0x01);
        // From here on, the check at the top returns the cached answer.
        this.hasCheckedForNewVersion = true;
        return this.isNewVersionAvailable;
    }

    /**
     * Sends a request to the Tweetchieve server to check whether or not its clients achievement file is outdated.
     * Returns true if it detects a new version.
     * @return
     */
    public boolean isNewAchievementVersionAvailable(){
        // With no stored version, the default "0.0.0" is sent.
        String curVersion = ConfigHandler.getAchievementsFileVersion();

        // The request is this three-byte prefix followed by the stored version's bytes; for
        // "0.0.0" that is 3 + 5 = 8 bytes.
        byte[] code = new byte[]{0x0A, 0x10, 0x21};
        byte[] arr = new byte[code.length + curVersion.getBytes().length];

        System.arraycopy(code, 0, arr, 0, code.length);
        System.arraycopy(curVersion.getBytes(), 0, arr, code.length, curVersion.getBytes().length);

        ServerConnection conn = new ServerConnection(arr);

        byte[] reply = conn.getResponseAsByteArray();
        // As with the mod version check, only a first reply byte of 0x01 counts as newer, and an
        // empty reply means no update.
        return (reply.length > 0 && reply[0] == 0x01);
    }

    /**
     * returns the latest achievement file as a json string object, if possible
     * @return
     */
    public String getAchievementFileFromServer(){
        // This request is only the three-byte prefix, with no version attached.
        byte[] code = new byte[]{0x0A, 0x10, 0x22};

        ServerConnection conn = new ServerConnection(code);

        // Returns the whole reply decoded at once, or "" when the connection failed; init keeps
        // its stored copy unless this parses as a JSON object.
        return conn.getResponseAsString();

    }
}
