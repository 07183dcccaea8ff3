/*
 * Reads the first argument as the option and the second as its value, each empty when missing. It
 * runs the first branch whose option matches ignoring case and whose value passes that branch's
 * check; anything else falls through to the usage lines. The two Twitter steps must come in order:
 * auth gets an authorization URL from TweetChieve.tweetHandler, and pin then hands the PIN to that
 * same handler. Both run on new threads and report through the sender, while the other options
 * write to ConfigHandler at once.
 */
package com.oblania.tweetchieve;

import com.mojang.realmsclient.gui.ChatFormatting;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.event.ClickEvent;
import net.minecraft.util.ChatComponentText;

import twitter4j.TwitterException;

/**
 * The client command /tweetchieve: authorizes the mod with Twitter and changes the settings that
 * ConfigHandler stores.
 */
public class TweetChieveCommand implements ICommand {

    @Override
    public String func_71517_b() {
        return "tweetchieve";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Arguments after the second are ignored, and auth ignores its value.
        String option = args.length > 0 ? args[0] : "";
        String value = args.length > 1 ? args[1] : "";
        if(option.equalsIgnoreCase("auth")) {
            // Twitter is asked on a new thread, so the game is not held up by the network.
            new Thread(() -> {
                try {
                    String url = TweetChieve.tweetHandler.getAuthorizationURL();
                    ChatComponentText t = new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Open " + url + " and type /tweetchieve pin <PIN>");
                    t.func_150256_b().func_150241_a(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                    sender.func_145747_a(t);
                } catch (TwitterException e1) {
                    sendError(sender, e1);
                }
            }).start();
        }else if(option.equalsIgnoreCase("pin") && !value.isEmpty()) {
            new Thread(() -> {
                try {
                    // The PIN is checked against the request token behind the last URL from auth;
                    // a wrong PIN comes back as a TwitterException and goes to sendError.
                    TweetChieve.tweetHandler.authorize(value);
                    sender.func_145747_a(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Authorized! Your achievements will be tweeted."));
                } catch (TwitterException e1) {
                    sendError(sender, e1);
                }
            }).start();
        }else if(option.equalsIgnoreCase("tweet") && isOnOff(value)) {
            // isOnOff has already limited the value to on or off in any case, so anything but "on"
            // here means off; the reply lowercases it, so "ON" shows as "on".
            ConfigHandler.setDoTweet(value.equalsIgnoreCase("on"));
            sender.func_145747_a(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Tweeting is now " + value.toLowerCase() + "."));
        }else if(option.equalsIgnoreCase("bulk") && isOnOff(value)) {
            ConfigHandler.setBulkTweet(value.equalsIgnoreCase("on"));
            sender.func_145747_a(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] Bulk tweeting is now " + value.toLowerCase() + "."));
        }else if(option.equalsIgnoreCase("ip") && !value.isEmpty()) {
            // Stored as typed; onServerJoined enables the mod for this address only if it also
            // ends with ".hypixel.net".
            ConfigHandler.setAlternativeIP(value);
            sender.func_145747_a(new ChatComponentText(ChatFormatting.DARK_AQUA + "[TweetChieve] The alternative server address is now " + value + "."));
        }else {
            sender.func_145747_a(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Usage: /tweetchieve auth, then /tweetchieve pin <PIN>"));
            sender.func_145747_a(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] /tweetchieve tweet on|off, /tweetchieve bulk on|off, /tweetchieve ip <address>"));
        }
    }

    private boolean isOnOff(String value) {
        return value.equalsIgnoreCase("on") || value.equalsIgnoreCase("off");
    }

    /**
     * The stack trace goes to the log, and the player sees Twitter's error code and message in
     * red.
     */
    private void sendError(ICommandSender sender, TwitterException e1) {
        e1.printStackTrace();
        sender.func_145747_a(new ChatComponentText(ChatFormatting.RED + "[TweetChieve] Something went wrong! Errorcode " + e1.getErrorCode() + ": " + e1.getErrorMessage()));
    }
}
