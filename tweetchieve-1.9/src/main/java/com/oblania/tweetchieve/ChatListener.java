/*
 * Watches incoming chat for achievement-unlocked lines while isOnHypixel is set, and turns each
 * into a tweet or a queued tweet. The handler strips formatting from the message, reads the
 * sidebar objective, and then hands off to a background thread. That thread first tries a single
 * achievement, then a tiered one whose level comes from a trailing roman numeral. ConfigHandler
 * records each unlock so it is tweeted once, and TweetChieve.tweetHandler does the sending. All
 * feedback to the player goes through showInChat.
 */
package com.oblania.tweetchieve;

import com.mojang.realmsclient.gui.ChatFormatting;
import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import net.minecraft.client.Minecraft;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import twitter4j.TwitterException;

public class ChatListener {

    /**
     * Handles in-game chat events.
     * @param e
     */
    @SubscribeEvent
    public void onPlayerChatReceive(ClientChatReceivedEvent e) {
        // isOnHypixel is set and cleared by TweetChieve's join and leave handlers, so chat from
        // any other server is ignored here.
        if(!TweetChieve.isOnHypixel) return;
        // Only message types 0 and 1 go on; any higher type is dropped before parsing.
        if(e.getType() > 1) return;

        // Each section sign and the one word character after it are removed, so "§6Achievement
        // Unlocked: §eFoo" becomes "Achievement Unlocked: Foo"; the literal "a>>" and "<<a"
        // markers are then cut and the ends trimmed.
        String message = e.getMessage().func_150260_c().replaceAll("§\\w", "").replace("a>>","").replace("<<a","").trim();
        // The untouched component is kept so it can be echoed back in chat if tweeting fails.
        ITextComponent orgMessage = e.getMessage();
        System.out.println("[TweetChieve] " + message);
        if(message.startsWith("Achievement Unlocked:")) {
            System.out.println("Found Achievement Unlocked message: " + message);
            // Lookup, config write and the Twitter call run on a new thread, so the chat event is
            // not held up by disk or network work.
            // The sidebar is read here, on the client thread, while the world is there.
            ScoreObjective objective = Minecraft.func_71410_x().field_71441_e.func_96441_U().func_96539_a(1);
            new Thread(() -> {
                String ach = message.replace("Achievement Unlocked: ", "").trim();
                // With no sidebar objective, "NULL" is passed on; AchievementHandler lowercases it
                // and looks it up as a game type name like any other.
                String scoreboardName = "NULL";
                if(objective != null) {
                    scoreboardName = objective.func_96679_b();
                }

                //try single achievements
                SingleAchievement single = AchievementHandler.getSingleAchievement(ach.trim(), scoreboardName);
                if(single != null) {
                    System.out.println("[TweetChieve] Found SINGLE achievement: " + single.getGameType().getGameType() + " " + single.getName() + " " + single.getDescription() + " " +single.getAchievementPoints());
                    // unlockAchievement is synchronized and compares stored names ignoring case,
                    // so a repeat of the same chat line returns false here and never reaches the
                    // tweet step.
                    if (!ConfigHandler.unlockAchievement(single)) {
                        System.out.println("[TweetChieve]  This achievement was already unlocked: " + single.getGameType().getGameType() + " " + single.getName() + " " + single.getDescription() + " " + single.getAchievementPoints());
                        return;
                    }
                    if(ConfigHandler.doTweet()) {
                        try {
                            // A true result is reported as tweeted; a false result is reported as
                            // queued, along with the queue's current size.
                            boolean tweeted = TweetChieve.tweetHandler.sendTweet(single);
                            if(tweeted) {
                                showInChat(new TextComponentString(ChatFormatting.DARK_AQUA + "[TweetChieve] Tweeted out your achievement!"));
                            }else {
                                showInChat(new TextComponentString(ChatFormatting.DARK_AQUA + "[TweetChieve] Added your achievement to the queue. Will tweet once you have enough, or log out! In Queue: " + TweetChieve.tweetHandler.tweetQueue.size()));
                            }
                        } catch (TwitterException e1) {
                            e1.printStackTrace();
                            System.out.println("[TweetChieve] ERROR tweeting SINGLE achievement: " + e1.getErrorCode() +": " + e1.getErrorMessage());
                            // The original chat line is shown again before the error line, so the
                            // player still sees which achievement was meant.
                            showInChat(orgMessage);
                            showInChat(new TextComponentString(ChatFormatting.RED + "[TweetChieve] Something went wrong! Errorcode " + e1.getErrorCode() +": " + e1.getErrorMessage()));
                        }
                    }else {
                        showInChat(new TextComponentString(ChatFormatting.RED + "[TweetChieve] Did not tweet out, as you have set tweets disabled."));
                    }

                    // Returning here keeps a matched single achievement from also being tried as
                    // tiered.
                    return;
                }

                //try multi achievements
                String[] split = ach.split(" ");
                // The last word decides whether this is tiered, e.g. "Foo Bar III" splits into
                // three words and gives level 3.
                int level = getLevel(split[split.length - 1]);
                if(level != -1){
                    String tieredAch = "";

                    // The base name is rebuilt from every word that differs, ignoring case, from
                    // the last word, so "Foo Bar III" gives "Foo Bar " and the trim below leaves
                    // "Foo Bar".
                    for (String s : split){
                        if(!s.equalsIgnoreCase(split[split.length - 1])){
                            tieredAch += s + " ";
                        }
                    }


                    //try tiered achievements
                    TieredAchievement tier = AchievementHandler.getTieredAchievement(tieredAch.trim(), scoreboardName);
                    if(tier == null) {
                        System.out.println("[TweetChieve] NULL value for this achievement!");
                        return;
                    }

                    // The description is fetched with level minus one and the points with level
                    // itself, so tier III passes 2 and 3.
                    System.out.println("[TweetChieve] Found TIERED achievement: " + tier.getGameType().getGameType() + " " + tier.getName() + " " + tier.getDescription(level-1) + " " +tier.getAchievementPoints(level));

                    // Tiers are stored as name, dash, level, e.g. "Foo Bar-3", so each tier of one
                    // achievement is recorded and tweeted on its own.
                    if (!ConfigHandler.unlockAchievement(tier, level)) {
                        System.out.println("[TweetChieve] This TIERED achievement was already unlocked: " + tier.getGameType().getGameType() + " " + tier.getName() + " " + tier.getDescription(level-1) + " " + tier.getAchievementPoints(level));

                        return;
                    }

                    if(ConfigHandler.doTweet()) {
                        try {
                            boolean tweeted = TweetChieve.tweetHandler.sendTweet(tier, level);
                            if(tweeted) {
                                showInChat(new TextComponentString(ChatFormatting.DARK_AQUA + "[TweetChieve] Tweeted out your achievement!"));
                            }else {
                                showInChat(new TextComponentString(ChatFormatting.DARK_AQUA + "[TweetChieve] Added your achievement to the queue. Will tweet once you have enough, or log out! In Queue: " + TweetChieve.tweetHandler.tweetQueue.size()));
                            }
                        } catch (TwitterException e1) {
                            e1.printStackTrace();
                            System.out.println("[TweetChieve] ERROR tweeting TIERED achievement: " + e1.getErrorCode() +": " + e1.getErrorMessage());
                            showInChat(orgMessage);
                            showInChat(new TextComponentString(ChatFormatting.RED + "[TweetChieve] Something went wrong! Errorcode " + e1.getErrorCode() +": " + e1.getErrorMessage()));
                        }
                    }else {
                        showInChat(new TextComponentString(ChatFormatting.RED + "[TweetChieve] Did not tweet out, as you have set tweets disabled."));
                    }

                    return;
                }
                System.out.println("[TweetChieve] COULDNT FIND ACHIEVE:" + ach + "::" + scoreboardName);
                System.out.println("[TweetChieve] COULDNT FIND ACHIEVE message:" + message);
                showInChat(new TextComponentString(ChatFormatting.RED + "[TweetChieve] I couldnt find that achievement! Please let the mod author know."));
            }).start();

        }

    }

    /**
     * Shows a line in chat from the client thread, which owns the chat, if the player is still in a world.
     * @param line
     */
    private static void showInChat(ITextComponent line) {
        // The null check runs when the scheduled task executes, not when it is queued, so a player
        // who left during the network work gets no message and no error.
        Minecraft.func_71410_x().func_152344_a(() -> {
            if(Minecraft.func_71410_x().field_71439_g != null) Minecraft.func_71410_x().field_71439_g.func_145747_a(line);
        });
    }

    /**
     * Converts a roman numeral to an integer level.
     * @param roman
     * @return
     */
    public int getLevel(String roman) {
        // Matching ignores case, so "iii" also gives 3.
        if(roman.equalsIgnoreCase("I")){
            return 1;
        }
        if(roman.equalsIgnoreCase("II")){
            return 2;
        }
        if(roman.equalsIgnoreCase("III")){
            return 3;
        }
        if(roman.equalsIgnoreCase("IV")){
            return 4;
        }
        if(roman.equalsIgnoreCase("V")){
            return 5;
        }
        if(roman.equalsIgnoreCase("VI")){
            return 6;
        }
        return -1;
    }

}
