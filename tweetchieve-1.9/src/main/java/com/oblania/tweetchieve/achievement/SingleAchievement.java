/*
 * Holds single achievements, each worth a fixed number of points and bound to one game type. index
 * reads a JSON object keyed by game type name or scoreboard and appends to the shared static list.
 * AchievementGameType.index must have run first. getSingleAchievementByNameType then finds an
 * entry by name, preferring one whose type matches and is currently active.
 */
package com.oblania.tweetchieve.achievement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class SingleAchievement {
    /**
     * Shared registry, filled only by index; indexing again keeps adding entries.
     */
    public static ArrayList<SingleAchievement> singleAchievements = new ArrayList<>();
    private AchievementGameType gameType;
    private String name;
    private String description;
    private int points;

    SingleAchievement(AchievementGameType gameType, int points, String name, String description) {
        this.gameType = gameType;
        this.points = points;
        this.name = name;
        this.description = description;
    }

    public AchievementGameType getGameType() {
        return this.gameType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getAchievementPoints() {
        return points;
    }

    public static SingleAchievement getSingleAchievementByNameType(String name, AchievementGameType gameType) {
        SingleAchievement found = null;
        // Scans in list order and compares names ignoring case. The first name match whose type is
        // the given one and active in the period is returned at once. Other name matches are
        // remembered, and the last of them is returned if no exact match exists. With a null
        // gameType the first name match wins.
        for (SingleAchievement ach : singleAchievements) {
            if (ach.name.equalsIgnoreCase(name)) {
                if (gameType != null && (ach.gameType != gameType || !ach.gameType.isActiveInPeriod())) {
                    System.out.println("[Tweetchieve] Found value without correct scoreboard for achievement: " + name + "::" + gameType.getGameType() + " >> " + ach.toString());
                    found = ach;
                    continue;
                }
                return ach;
            }
        }
        // Also reached when no name matched, in which case null is printed and returned.
        System.out.println("[Tweetchieve] Returning unmatched achievementGameType achievement: " + found);
        return found;
    }

    @Override
    public String toString() {
        return "SingleAchievement(" + this.name + "|" + this.description + "|" + this.points + "|" + this.gameType + ")";
    }

    public static void index(JsonObject achievementGameTypes) {
        //Loop through the gameTypes, so we can associate the achievements with the correct values
        for (Map.Entry<String, JsonElement> set : achievementGameTypes.entrySet()) {
            String key = set.getKey();
            // The key is resolved through the registered game types, so it may be a type name or
            // one of its scoreboards. Unknown keys are logged and their achievements skipped.
            AchievementGameType type = AchievementGameType.getAchievementGameTypeByName(key);
            if (type == null) {
                System.out.println("[Tweetchieve] ERROR: Couldnt index single achievements for type " + key + "! No such GameType found!");
                continue;
            }
            JsonArray achs = set.getValue().getAsJsonArray();
            for (JsonElement el : achs) {
                JsonObject achievement = el.getAsJsonObject();
                // Each achievement needs points, name and description; a missing key throws and
                // stops indexing of the remaining entries.
                int points = achievement.get("points").getAsInt();
                String name = achievement.get("name").getAsString();
                String desc = achievement.get("description").getAsString();
                singleAchievements.add(new SingleAchievement(type, points, name, desc));
            }
        }
    }
}
