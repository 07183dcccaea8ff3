package com.oblania.tweetchieve;

import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraftforge.common.config.Configuration;

import twitter4j.auth.AccessToken;

/**
 * Static wrapper over the Forge Configuration. All keys live in the "default" category, and every
 * setter saves the file at once.
 */
public class ConfigHandler {

    //config category
    public static final String configurationTypeNormal = "default";

    /**
     * Assigned by the constructor. Every static method needs the constructor to have run first.
     */
    public static Configuration config;

    public ConfigHandler(Configuration config){
        ConfigHandler.config = config;
        config.load();
        // The saved token is applied to TweetChieve.tweetHandler, which must already exist when
        // this constructor runs.
        if( getAccessTokenFromFile() != null) {
            TweetChieve.tweetHandler.setAccessToken( getAccessTokenFromFile());
            System.out.println("[TweetChieve] Loaded token from file!");
        }
    }

    /**
     * Save an access token to a config file.
     * @param key
     * @param secret
     */
    public static void saveTokens(String key, String secret){
        //save a token to file
        config.get(ConfigHandler.configurationTypeNormal, "Ckey", key).set(key);
        // Both halves are set before the single save below.
        config.get(ConfigHandler.configurationTypeNormal, "Csec", secret).set(secret);
        config.save();
    }

    /**
     * Retrieves an access token from a config file, if present.
     * @return
     */
    public static AccessToken getAccessTokenFromFile(){
        String key = config.get(ConfigHandler.configurationTypeNormal, "Ckey", "").getString();
        String sec = config.get(ConfigHandler.configurationTypeNormal, "Csec", "").getString();
        // An empty value, which is the default when unset, in either field means there is no
        // token.
        if(key.isEmpty() || sec.isEmpty() || key == null || sec == null) return null;
        return new AccessToken(key, sec);
    }

    /**
     * Sets whether the user has read the instructions on how to enable the mod.
     * @param answer
     */
    public static void setTweetMark(boolean answer){
        // TweetMark defaults to true when the key is absent.
        config.get(ConfigHandler.configurationTypeNormal, "TweetMark", true).set(answer);
        config.save();
    }

    /**
     * Returns whether this user has or has not read the guide.
     * @return
     */
    public static boolean getTweetMark(){
        return config.get(ConfigHandler.configurationTypeNormal, "TweetMark", true).getBoolean();
    }

    /**
     * sets whether the mod is allowed to tweet or not.
     * @param tweet
     */
    public static void setDoTweet(boolean tweet){
        config.get(ConfigHandler.configurationTypeNormal, "DoTweet", true).set(tweet);
        config.save();
    }

    /**
     * Returns true if the mod is allowed to tweet.
     * @return
     */
    public static boolean doTweet(){
        // Defaults to true, so a fresh config tweets.
        return config.get(ConfigHandler.configurationTypeNormal, "DoTweet", true).getBoolean();
    }

    /**
     * Sets the bulktweeting on or off.
     * @param on
     */
    public static void setBulkTweet(boolean on){
        // Bulk tweeting defaults to off.
        config.get(ConfigHandler.configurationTypeNormal, "BulkTweet", false).set(on);
        config.save();
    }

    /**
     * Returns true if the config states bulktweeting should be active.
     * @return
     */
    public static boolean getbulkTweet(){
        return config.get(ConfigHandler.configurationTypeNormal, "BulkTweet", false).getBoolean();
    }

    /**
     * Sets the alternative hypixel IP.
     * @param ip
     */
    public static void setAlternativeIP(String ip){
        // The default "mc.hypixel.net" is also the address the join handler checks first, so
        // leaving this unset enables nothing extra.
        config.get(ConfigHandler.configurationTypeNormal, "AltIP", "mc.hypixel.net").set(ip);
        config.save();
    }

    /**
     * Returns the alternative hypixel IP, default mc.hypixel.net
     */
    public static String getAlternativeIP(){
        return config.get(ConfigHandler.configurationTypeNormal, "AltIP", "mc.hypixel.net").getString();
    }

    /**
     * Sets the config variable for whether or not to send out messages when a new version is available.
     * @param update
     */
    public static void setUpdateNotif(boolean update){
        config.get(ConfigHandler.configurationTypeNormal, "updateNotif", true).set(update);
        config.save();
    }

    /**
     * Returns TRUE if the user wants to be notified about updates, false otherwise. Default true.
     * @return
     */
    public static boolean getUpdateNotif(){
        return config.get(ConfigHandler.configurationTypeNormal, "updateNotif", true).getBoolean();
    }

    //ACHIEVEMENT CONFIG THINGS

    /**
     * Unlocks the desired SINGLE achievement.
     * NOTE: this does not UNLOCK the achievement in game, this marks the achievement as received in the config.
     * @param achievement
     * @return
     */
    public static synchronized boolean unlockAchievement(SingleAchievement achievement){
        System.out.println("Single " + achievement.getName());
        // The list is copied into an ArrayList because Arrays.asList returns a fixed-size list
        // that cannot be added to.
        ArrayList<String> singles = new ArrayList<String>(Arrays.asList(config.get(ConfigHandler.configurationTypeNormal, "SingleAchievements", new String[0]).getStringList()));
        for(String ach : singles){
            // Matching is by name alone, ignoring case and game type, so same-named achievements
            // from different games share one entry.
            if(ach.equalsIgnoreCase(achievement.getName())) return false;
        }

        singles.add(achievement.getName());
        // toArray returns a new array of the right length when the one passed in is too small, so
        // the stored list holds every entry.
        config.get(ConfigHandler.configurationTypeNormal, "SingleAchievements", new String[0]).set(singles.toArray(new String[singles.size() - 1] ));
        config.save();

        return true;
    }

    /**
     * Unlocks the suggested TIERED achievement.
     * NOTE: this does not UNLOCK the achievement in game, this marks the achievement as received in the config.
     * @param achievement
     * @return
     */
    public static synchronized boolean unlockAchievement(TieredAchievement achievement, int level){
        System.out.println("Tiered " + achievement.getName() + " L " + level);

        ArrayList<String> tiered = new ArrayList<String>(Arrays.asList(config.get(ConfigHandler.configurationTypeNormal, "TieredAchievements", new String[0]).getStringList()));
        for(String ach : tiered){
            // Entries are stored as "name-level", for example "Treasure Hunter-3", one entry per
            // tier.
            if(ach.equalsIgnoreCase(achievement.getName() + "-" + level)) return false;
        }

        tiered.add(achievement.getName() + "-" + level);
        config.get(ConfigHandler.configurationTypeNormal, "TieredAchievements", new String[0]).set(tiered.toArray(new String[tiered.size() - 1] ));
        config.save();

        return true;
    }

    /**
     * Gets the json of the achievement file
     * @return
     */
    public static String getAchievementsJsonFromFile(){
        // Defaults to "{}", so an unset file still parses as a JSON object.
        return config.get(ConfigHandler.configurationTypeNormal, "AchievementFile", "{}").getString();
    }

    /**
     * Returns the version of the achievement file that is currently loaded.
     * @return
     */
    public static String getAchievementsFileVersion(){
        // With nothing stored, "0.0.0" is the version sent to the server.
        return config.get(ConfigHandler.configurationTypeNormal, "AchievementFileVersion", "0.0.0").getString();
    }

    /**
     * saves the achievement json file to the config.
     * @param json
     */
    public static void setAchievementsJson(String json){
        config.get(ConfigHandler.configurationTypeNormal, "AchievementFile", "{}").set(json);
        config.save();
    }

    /**
     * Sets the achievement file version.
     * @param version
     */
    public static void setAchievementsFileVersion(String version){
        // Written on each online start with the "version" field of the loaded JSON.
        config.get(ConfigHandler.configurationTypeNormal, "AchievementFileVersion", "").set(version);
        config.save();
    }


}
