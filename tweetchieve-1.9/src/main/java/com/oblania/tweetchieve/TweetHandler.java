package com.oblania.tweetchieve;

import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Tweets achievements through twitter4j, whose own configuration (twitter4j.properties or the
 * twitter4j.* system properties) holds the app's consumer key and the endpoints. With bulk
 * tweeting on, achievements wait in the queue and go out together.
 */
public class TweetHandler {

    /**
     * How many queued achievements make one bulk tweet.
     */
    public static final int BULK_TWEET_SIZE = 4;

    public final ArrayList<String> tweetQueue = new ArrayList<String>();

    private final Twitter twitter = new TwitterFactory().getInstance();

    /**
     * A fresh instance for each authorization, as twitter4j asks no request token once an access
     * token is set.
     */
    private Twitter authorizing;
    private RequestToken requestToken;

    public void setAccessToken(AccessToken token){
        twitter.setOAuthAccessToken(token);
    }

    /**
     * Tweets a single achievement, or queues it when bulk tweeting is on. Returns true if a tweet was sent.
     * @param achievement
     * @return
     */
    public boolean sendTweet(SingleAchievement achievement) throws TwitterException {
        String name = achievement.getName() + " (" + achievement.getGameType().getGameType() + ")";
        return sendTweet("I unlocked the achievement " + name + ": " + achievement.getDescription() + " +" + achievement.getAchievementPoints() + " points", name);
    }

    /**
     * Tweets one tier of a tiered achievement, or queues it when bulk tweeting is on. Returns true if a tweet was sent.
     * @param achievement
     * @param level
     * @return
     */
    public boolean sendTweet(TieredAchievement achievement, int level) throws TwitterException {
        String name = achievement.getName() + " tier " + level + " (" + achievement.getGameType().getGameType() + ")";
        return sendTweet("I unlocked the achievement " + name + ": " + achievement.getDescription(level - 1) + " +" + achievement.getAchievementPoints(level) + " points", name);
    }

    private synchronized boolean sendTweet(String tweet, String name) throws TwitterException {
        if(!ConfigHandler.getbulkTweet()){
            post(tweet);
            return true;
        }
        tweetQueue.add(name);
        return sendTweetQueue(false);
    }

    /**
     * Tweets the queued achievements together once there are enough, or whatever is queued when forced.
     * Returns true if a tweet was sent.
     * @param force
     * @return
     */
    public synchronized boolean sendTweetQueue(boolean force) throws TwitterException {
        if(tweetQueue.isEmpty() || (!force && tweetQueue.size() < BULK_TWEET_SIZE)) return false;
        post("I unlocked new achievements: " + String.join(", ", tweetQueue));
        tweetQueue.clear();
        return true;
    }

    private void post(String tweet) throws TwitterException {
        if(!twitter.getAuthorization().isEnabled()) throw notAuthorized("Not authorized yet, use /tweetchieve auth");
        twitter.updateStatus(tweet);
    }

    /**
     * Asks Twitter for a request token and returns the page that shows the player a PIN for it.
     * @return
     */
    public synchronized String getAuthorizationURL() throws TwitterException {
        authorizing = new TwitterFactory().getInstance();
        requestToken = authorizing.getOAuthRequestToken();
        return requestToken.getAuthorizationURL();
    }

    /**
     * Turns the PIN into an access token, which is saved in the config and used from now on.
     * @param pin
     */
    public synchronized void authorize(String pin) throws TwitterException {
        if(requestToken == null) throw notAuthorized("Use /tweetchieve auth first");
        AccessToken token = authorizing.getOAuthAccessToken(requestToken, pin);
        ConfigHandler.saveTokens(token.getToken(), token.getTokenSecret());
        setAccessToken(token);
        requestToken = null;
    }

    /**
     * An error in the form Twitter gives, so its code and message show in chat: 215 is Twitter's
     * code for missing credentials.
     */
    private static TwitterException notAuthorized(String message) {
        return new TwitterException("{\"errors\":[{\"code\":215,\"message\":\"" + message + "\"}]}");
    }
}
