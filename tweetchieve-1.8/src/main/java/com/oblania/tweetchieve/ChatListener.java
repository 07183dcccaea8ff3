/*
 * Watches incoming chat and, once an achievement-unlock line appears while the player is on a
 * recognised server, identifies the achievement and records it. It also tweets it, queues it, or
 * reports a problem. onPlayerChatReceive cleans the text, reads the sidebar objective on the event
 * thread, then hands everything to a worker thread. The worker first tries a single-achievement
 * lookup and then a tiered lookup by trailing numeral. That path goes through AchievementHandler,
 * ConfigHandler and TweetChieve.tweetHandler. Every line shown to the player goes through
 * showInChat, so the worker never writes to chat itself.
 */
package com.oblania.tweetchieve;

import com.mojang.realmsclient.gui.ChatFormatting;
import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import net.minecraft.client.Minecraft;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import twitter4j.TwitterException;

public class ChatListener {
    @SubscribeEvent
    public void onPlayerChatReceive(final ClientChatReceivedEvent e){
        // The flag is set and cleared by TweetChieve's connect and disconnect handlers, so chat
        // from any other server is ignored without further work.
        if(!TweetChieve.isOnHypixel) return;
        if(e.type > 1) return; //Handle only chat messages & system messages

        // Removes every section-sign formatting code and the literal "a>>" and "<<a" markers
        // before matching, so "§aAchievement Unlocked: §eFoo" becomes "Achievement Unlocked: Foo".
        final String message = e.message.func_150260_c().replaceAll("§\\w", "").replace("a>>", "").replace("<<a", "").trim();
        // Kept unmodified so the formatted original can be shown again if tweeting fails.
        final IChatComponent orgMessage = e.message;
        System.out.println("[TweetChieve] " + message);
        if (message.startsWith("Achievement Unlocked:")) {
            System.out.println("Found Achievement Unlocked message: " + message);
            // Lookup, config writes and the Twitter call run on a new thread, so the chat event
            // returns immediately; chat output below is handed back to the client thread.
            // The sidebar is read here, on the client thread, while the world is there.
            ScoreObjective objective = Minecraft.func_71410_x().field_71441_e.func_96441_U().func_96539_a(1);
            // The lambda captures message, orgMessage and objective, which is why they are final
            // or effectively final locals.
            new Thread(() -> {
                String ach = message.replace("Achievement Unlocked: ", "").trim();
                // The "NULL" text is passed to the lookups whenever no sidebar objective exists.
                String scoreboardName = "NULL";
                if (objective != null) {
                    scoreboardName = objective.func_96679_b();
                }
                // Single achievements are tried first, so a name that matches one is never parsed
                // as tiered, even if it ends in a numeral.
                SingleAchievement single = AchievementHandler.getSingleAchievement(ach.trim(), scoreboardName);
                if (single != null) {
                    System.out.println("[TweetChieve] Found SINGLE achievement: " + single.getGameType().getGameType() + " " + single.getName() + " " + single.getDescription() + " " + single.getAchievementPoints());
                    // A false result means the achievement is already recorded, so nothing is
                    // tweeted or shown in chat, only logged.
                    if (ConfigHandler.unlockAchievement(single)) {
                        if (ConfigHandler.doTweet()) {
                            try {
                                // True means posted now; false means it was added to tweetQueue,
                                // whose size is reported to the player.
                                boolean tweeted = TweetChieve.tweetHandler.sendTweet(single);
                                if (tweeted) {
                                    showInChat(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Tweeted out your achievement!"));
                                } else {
                                    showInChat(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Added your achievement to the queue. Will tweet once you have enough, or log out! In Queue: " + TweetChieve.tweetHandler.tweetQueue.size()));
                                }
                            } catch (TwitterException e1) {
                                e1.printStackTrace();
                                System.out.println("[TweetChieve] ERROR tweeting SINGLE achievement: " + e1.getErrorCode() + ": " + e1.getErrorMessage());
                                showInChat(orgMessage); //Print the normal achievement message again
                                showInChat(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Something went wrong! Errorcode " + e1.getErrorCode() + ": " + e1.getErrorMessage()));
                                // Ends the worker thread, so the shared return below is not
                                // reached on failure.
                                return;
                            }
                        } else {
                            showInChat(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Did not tweet out, as you have set tweets disabled."));
                        }
                    } else {
                        System.out.println("[TweetChieve]  This achievement was already unlocked: " + single.getGameType().getGameType() + " " + single.getName() + " " + single.getDescription() + " " + single.getAchievementPoints());
                    }
                    return;
                }

                //Tiered achievements end with a roman numeral level
                String[] split = ach.split(" ");
                // Only the last word can carry the tier; for "Master Builder III", split gives
                // three words and level becomes 3.
                int level = getLevel(split[split.length - 1]);
                if (level != -1) {
                    String tieredAch = "";
                    for (String s : split) {
                        // Drops every word equal to the numeral, ignoring case, rather than only
                        // the last position; the example above leaves "Master Builder" to look up.
                        if (!s.equalsIgnoreCase(split[split.length - 1])) {
                            tieredAch += s + " ";
                        }
                    }
                    TieredAchievement tier = AchievementHandler.getTieredAchievement(tieredAch.trim(), scoreboardName);
                    if (tier == null) {
                        System.out.println("[TweetChieve] NULL value for this achievement!");
                        return;
                    }
                    // The description is read with level - 1 while points are read with level
                    // itself, so the two getters expect different bases.
                    System.out.println("[TweetChieve] Found TIERED achievement: " + tier.getGameType().getGameType() + " " + tier.getName() + " " + tier.getDescription(level - 1) + " " + tier.getAchievementPoints(level));
                    if (ConfigHandler.unlockAchievement(tier, level)) {
                        if (ConfigHandler.doTweet()) {
                            try {
                                boolean tweeted = TweetChieve.tweetHandler.sendTweet(tier, level);
                                if (tweeted) {
                                    showInChat(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Tweeted out your achievement!"));
                                } else {
                                    showInChat(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Added your achievement to the queue. Will tweet once you have enough, or log out! In Queue: " + TweetChieve.tweetHandler.tweetQueue.size()));
                                }
                            } catch (TwitterException e1) {
                                e1.printStackTrace();
                                System.out.println("[TweetChieve] ERROR tweeting TIERED achievement: " + e1.getErrorCode() + ": " + e1.getErrorMessage());
                                showInChat(orgMessage); //print the normal achievement message again
                                showInChat(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Something went wrong! Errorcode " + e1.getErrorCode() + ": " + e1.getErrorMessage()));
                                return;
                            }
                        } else {
                            showInChat(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Did not tweet out, as you have set tweets disabled."));
                        }
                    } else {
                        System.out.println("[TweetChieve] This TIERED achievement was already unlocked: " + tier.getGameType().getGameType() + " " + tier.getName() + " " + tier.getDescription(level - 1) + " " + tier.getAchievementPoints(level));
                    }
                    return;
                } else {
                    // Reached when the last word is not I–VI and no single achievement matched.
                    System.out.println("[TweetChieve] COULDNT FIND ACHIEVE:" + ach + "::" + scoreboardName);
                    System.out.println("[TweetChieve] COULDNT FIND ACHIEVE message:" + message);
                    showInChat(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] I couldnt find that achievement! Please let the mod author know."));
                    return;
                }
            }).start();
        }
    }

    /**
     * Shows a line in chat from the client thread, which owns the chat, if the player is still in a world.
     * @param line
     */
    private static void showInChat(IChatComponent line) {
        // The task is queued for the client thread because this is called from the worker thread.
        Minecraft.func_71410_x().func_152344_a(() -> {
            // The player can leave the world between queuing and running, so a null player
            // silently drops the line.
            if(Minecraft.func_71410_x().field_71439_g != null) Minecraft.func_71410_x().field_71439_g.func_145747_a(line);
        });
    }

    public int getLevel(String roman) {
        if (roman.equalsIgnoreCase("I")) return 1;
        if (roman.equalsIgnoreCase("II")) return 2;
        if (roman.equalsIgnoreCase("III")) return 3;
        if (roman.equalsIgnoreCase("IV")) return 4;
        if (roman.equalsIgnoreCase("V")) return 5;
        if (roman.equalsIgnoreCase("VI")) return 6;
        return -1;
    }
}
