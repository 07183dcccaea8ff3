/*
 * Client-only mod entry point that wires everything together at start-up and tracks which server
 * the player is on. preinit creates the Forge Configuration, which init then hands to
 * ConfigHandler. init also registers ChatListener, this class and the command. It builds the
 * shared TweetHandler and restores the saved access token. It adds a shutdown hook that
 * force-sends queued tweets, then asks a remote server about versions and indexes achievements
 * from the server or the cached JSON. The connect and disconnect handlers set the static
 * isOnHypixel flag that ChatListener reads. Static fields here are the shared state other classes
 * reach through TweetChieve.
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
import net.minecraft.event.ClickEvent;
import net.minecraft.util.ChatComponentText;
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

@Mod(modid = TweetChieve.MODID, version = TweetChieve.VERSION, acceptedMinecraftVersions = "[1.8,1.8.9]", clientSideOnly = true)
public class TweetChieve
{
    public static final String MODID = "tweetchieve";
    public static final String VERSION = "2.0.0";
    private static final String updateURL = "http://mod-updates.example/download";
    /**
     * Lets isNewVersionAvailable answer from the stored field after its first remote query.
     */
    private boolean hasCheckedForNewVersion = false;

    //Handlers
    public static TweetHandler tweetHandler;

    //Config
    public static Configuration config;

    //Tracked boolean if a player is on a hypixel IP
    public static boolean isOnHypixel = false;

    //Tracking the current server the player is connected to
    public static String ip = "";

    /**
     * Set once in init and read later by sendUpdateMessage to decide whether to warn the player.
     */
    boolean isServerOnline;
    boolean isNewAchievementFileAvailable;
    boolean isNewVersionAvailable;
    boolean loadedFromCache = false;
    
    @Mod.EventHandler
    public void preinit(FMLPreInitializationEvent e) {
    	// Must run before init, which passes this config to ConfigHandler.
    	config = new Configuration(e.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event){
    	System.out.println("[TweetChieve] registering chatListener...");
        // The listener is registered now but ignores chat until isOnHypixel turns true.
        MinecraftForge.EVENT_BUS.register(new ChatListener());
        System.out.println("[TweetChieve] registering ServerListener...");
        // Registers this instance so onServerJoined and onServerLeft receive network events.
        MinecraftForge.EVENT_BUS.register(this);
        System.out.println("[TweetChieve] registering command...");
        ClientCommandHandler.instance.func_71560_a(new TweetChieveCommand());
        System.out.println("[TweetChieve] instancing tweethandler...");
        tweetHandler = new TweetHandler();
        // Must come before any ConfigHandler read below, such as the token and cached achievements
        // JSON.
        new ConfigHandler(config); //Loading the config
        if(ConfigHandler.getAccessTokenFromFile() != null){
        	tweetHandler.setAccessToken(ConfigHandler.getAccessTokenFromFile());
        	System.out.println("[TweetChieve] Loaded access token from file!");
        }else{
        	System.out.println("[TweetChieve] Couldnt load access token from file!");
        }

        // Queued tweets that never reached the sending threshold are sent with force = true when
        // the JVM exits; failures are only printed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            //Send the forced tweetqueue if a client closed the game.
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
        // The version and achievement checks run only when this ping gets a reply; otherwise only
        // the cache is used.
        isServerOnline = isServerOnline();
        JsonParser parser = new JsonParser();
        if(isServerOnline){
            System.out.println("[Tweetchieve] Server online!");
            // Also fills the field and hasCheckedForNewVersion inside the method, so later calls
            // skip the network.
            isNewVersionAvailable = isNewVersionAvailable();
            System.out.println("[Tweetchieve] [INIT] Update available: " + isNewVersionAvailable);
            isNewAchievementFileAvailable = isNewAchievementVersionAvailable();
            System.out.println("[Tweetchieve] [INIT] New achievement version available: " + isNewAchievementFileAvailable);

            //Loading json file

            JsonObject json = parser.parse(ConfigHandler.getAchievementsJsonFromFile()).getAsJsonObject();
            // The cached file is parsed first and replaced only when the server reports a newer
            // version and sends it; the chosen copy and its version are then written back.
            if(isNewAchievementFileAvailable) {
                // A reply that does not parse to a JSON object leaves the cached copy in use.
                JsonElement fromServer = parser.parse(getAchievementFileFromServer());
                if(fromServer.isJsonObject()) json = fromServer.getAsJsonObject();
            }
            if(json != null && json.has("gameTypes")) {
                // Persisting the version means the next start sends it to
                // isNewAchievementVersionAvailable.
                ConfigHandler.setAchievementsFileVersion(json.get("version").getAsString());
                ConfigHandler.setAchievementsJson(json.toString());

                //Start indexing the achievements
                AchievementGameType.index(json.get("gameTypes").getAsJsonObject());
                // All three sections are indexed from the same object, so the server copy replaces
                // the cached one as a whole.
                SingleAchievement.index(json.get("singleAchievements").getAsJsonObject());
                TieredAchievement.index(json.get("tieredAchievements").getAsJsonObject());
            }else{
                System.out.println("[Tweetchieve] [INIT] ERROR: null json file!");
            }
        }else{
            System.out.println("[Tweetchieve] Server offline! Please contact the mod author if this keeps happening!");

            //Loading json file from the cache

            JsonObject json = parser.parse(ConfigHandler.getAchievementsJsonFromFile()).getAsJsonObject();
            if(json != null && json.has("gameTypes")) {
                System.out.println("[TweetChieve] Loaded latest achievement list from memory");
                AchievementGameType.index(json.get("gameTypes").getAsJsonObject());
                SingleAchievement.index(json.get("singleAchievements").getAsJsonObject());
                TieredAchievement.index(json.get("tieredAchievements").getAsJsonObject());
            }else{
                System.out.println("[Tweetchieve] [INIT] ERROR: null json file from memory & server offline!");
            }
        }
    }

    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public void onServerJoined(FMLNetworkEvent.ClientConnectedToServerEvent e){
        // Runs as a task on the client thread, where the current server data can be read.
        Minecraft.func_71410_x().func_152344_a(() -> {
            ServerData data = Minecraft.func_71410_x().func_147104_D();
            // ip is recorded whenever server data exists, even for a local connection that is not
            // checked further.
            if (data != null) ip = data.field_78845_b;
            if (data != null && data.field_78845_b != null && !e.isLocal ) {
                System.out.println("[Tweetchieve] Connecting to server: " + data.field_78845_b);
                // The host check ignores case, so "MC.HYPIXEL.NET" also enables the mod.
                if (data.field_78845_b.equalsIgnoreCase("mc.hypixel.net")) {
                    System.out.println("[Tweetchieve] Found the official hypixel IP! Enabling mod...");
                    isOnHypixel = true;
                    // 250 ms is the first delay of the retry chain in sendUpdateMessage.
                    sendUpdateMessage(250);
                } else if (data.field_78845_b.equalsIgnoreCase(ConfigHandler.getAlternativeIP()) && isValidIP(ConfigHandler.getAlternativeIP())) {
                    System.out.println("[Tweetchieve] Found an alternative hypixel IP! Enabling mod...");
                    isOnHypixel = true;
                    sendUpdateMessage(250);
                }
            }
        });
    }

    /**
     * Nothing is sent unless an update was found or the server was offline. Each interrupt doubles
     * the delay: 250, 500, 1000, 2000, then 4000 exceeds 2500 and stops, so at most four attempts
     * are made.
     */
    public void sendUpdateMessage(int delay){
        // Returns when the server was reachable and reported no update, since then there is
        // nothing to say.
        if(!isNewVersionAvailable && isServerOnline) return;
        if(delay > 2500){
            System.out.println("[Tweetchieve] ERROR: Could not send update message due to timeout!");
            return;
        }
        // The sleep runs on a new thread so the caller, here a client-thread task, is not blocked.
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                if(isNewVersionAvailable){
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] There is a new update available! Please update to the latest version!"));
                    ChatComponentText t = new ChatComponentText(ChatFormatting.RED + "Please update at " + updateURL);
                    t.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, updateURL));
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(t);
                }else if(!isServerOnline){
                    Minecraft.func_71410_x().field_71439_g.func_145747_a(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Couldnt Connect to the Tweetchieve Server! Please contact the mod owner about this."));
                }
            } catch (InterruptedException e1) {
                System.out.println("[Tweetchieve] Error occured! Trying update delay of " + delay * 2 + " now...");
                // Retries with twice the delay; the check at the top ends the chain.
                sendUpdateMessage(delay * 2);
            }
        }).start();
    }

    public boolean isValidIP(String ip){
        // Requires the leading dot, so "alt.hypixel.net" passes while the bare "hypixel.net" does
        // not.
        if(ip.endsWith(".hypixel.net")) return true;
        return false;
    }

    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public void onServerLeft(FMLNetworkEvent.ClientDisconnectionFromServerEvent e){
        System.out.println("LEFT SERVER: OFFLINE");
        // Clearing the flag makes ChatListener ignore chat until the next recognised connect.
        isOnHypixel = false;
    }

    public boolean isServerOnline(){
        ServerConnection conn = new ServerConnection(new byte[] { 0 });
        // Any non-empty reply counts as online; an empty reply means offline.
        if(conn.getResponseAsByteArray().length > 0) return true;
        return false;
    }

    public boolean isNewVersionAvailable(){
        if(hasCheckedForNewVersion) return isNewVersionAvailable;
        // The request is this prefix followed by the VERSION bytes; with "2.0.0" that is 4 + 5 = 9
        // bytes.
        byte[] code = new byte[] { 10, 16, 32, 1 };

        byte[] arr = new byte[code.length + VERSION.getBytes().length];
        System.arraycopy(code, 0, arr, 0, code.length);
        System.arraycopy(VERSION.getBytes(), 0, arr, code.length, VERSION.getBytes().length);
        ServerConnection conn = new ServerConnection(arr);
        byte[] reply = conn.getResponseAsByteArray();
        // An empty reply counts as no update, and only a first byte of 1 means a newer version
        // exists.
        isNewVersionAvailable = (reply.length > 0 && reply[0] == 1);
        hasCheckedForNewVersion = true;
        return isNewVersionAvailable;
    }

    public boolean isNewAchievementVersionAvailable(){
        // The version stored by init from the last accepted achievements JSON is what gets
        // compared remotely.
        String curVersion = ConfigHandler.getAchievementsFileVersion();
        byte[] code = new byte[] { 10, 16, 33 };

        // Same layout as the version check: the three-byte prefix, then the stored version text.
        byte[] arr = new byte[code.length + curVersion.getBytes().length];
        System.arraycopy(code, 0, arr, 0, code.length);
        System.arraycopy(curVersion.getBytes(), 0, arr, code.length, curVersion.getBytes().length);
        ServerConnection conn = new ServerConnection(arr);
        byte[] reply = conn.getResponseAsByteArray();
        return (reply.length > 0 && reply[0] == 1);
    }

    /**
     * The raw reply string is parsed by init, which keeps the cached copy if the reply is not a
     * JSON object.
     */
    public String getAchievementFileFromServer(){
        byte[] code = new byte[] { 10, 16, 34 };
        ServerConnection conn = new ServerConnection(code);
        return conn.getResponseAsString();
    }
}
