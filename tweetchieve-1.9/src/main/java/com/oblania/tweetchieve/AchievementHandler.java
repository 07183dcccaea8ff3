package com.oblania.tweetchieve;

import com.oblania.tweetchieve.achievement.AchievementGameType;
import com.oblania.tweetchieve.achievement.SingleAchievement;
import com.oblania.tweetchieve.achievement.TieredAchievement;

/**
 * Static lookups that turn an achievement name from chat plus the scoreboard name into an
 * achievement definition. Both return null when nothing matches.
 */
public class AchievementHandler {

    /**
     * Looks up a SingleAchievement by its name and the scoreboard name, returns null if none is found.
     * @param achievement
     * @param scoreboardName
     * @return
     */
    public static SingleAchievement getSingleAchievement(String achievement, String scoreboardName)  {
        // The scoreboard name is lower-cased before the lookup, so game type names are matched in
        // lower case.
        AchievementGameType gameType = AchievementGameType.getAchievementGameTypeByName(scoreboardName.toLowerCase());
        // A missing game type is only logged. The lookup below still runs, with a null game type.
        if(gameType == null) {
            System.out.println("[SingleAch] WARNING: Couldnt find a gameType for scoreboard name :" + scoreboardName );
        }
        return SingleAchievement.getSingleAchievementByNameType(achievement, gameType);
    }

    /**
     * Looks up a TieredAchievement by its name and the scoreboard name, returns null if none is found.
     * @param achievement
     * @param scoreboardName
     * @return
     */
    public static TieredAchievement getTieredAchievement(String achievement, String scoreboardName)  {
        // Same game type resolution as getSingleAchievement, including logging and continuing when
        // it is null.
        AchievementGameType gameType = AchievementGameType.getAchievementGameTypeByName(scoreboardName.toLowerCase());
        if(gameType == null) {
            System.out.println("[SingleAch] WARNING: Couldnt find a gameType for scoreboard name :" + scoreboardName );
        }
        return TieredAchievement.getTieredAchievementByNameType(achievement, gameType);
    }

}
