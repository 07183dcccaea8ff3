/*
 * Holds tiered achievements, each tied to a game type with an array of requirement values, one per
 * tier. index builds them into the shared static list from a JSON object keyed by game type name
 * or scoreboard, so AchievementGameType.index must have run first. Lookups by name work as for
 * single achievements. The per-tier getters derive the requirement, description and points from a
 * tier index.
 */
package com.oblania.tweetchieve.achievement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class TieredAchievement {
    public static ArrayList<TieredAchievement> tieredAchievements = new ArrayList<>();
    private AchievementGameType gameType;
    private String name;
    private String description;
    /**
     * Requirement for each tier, indexed from zero in the order given by the JSON.
     */
    private int[] reqTiers;

    TieredAchievement(AchievementGameType gameType, String name, String description, int... reqTiers) {
        this.gameType = gameType;
        this.reqTiers = reqTiers;
        this.name = name;
        this.description = description;
    }

    public AchievementGameType getGameType() {
        return this.gameType;
    }

    public String getName() {
        return name;
    }

    public String getDescription(int level) {
        // Every %s becomes the tier's requirement. Tiers {10, 50} at level 1 give 50, while an
        // out-of-range level inserts -1.
        return description.replace("%s", getRequirement(level) + "");
    }

    public int getRequirement(int tier) {
        // Gives -1 for a tier below zero or at or past the array length.
        return reqTiers.length > tier && tier >= 0 ? reqTiers[tier] : -1;
    }

    public int getAchievementPoints(int tier) {
        // Points are five per tier index, whatever the requirement values: tier 3 gives 15. Tiers
        // below zero or above the array length give -1.
        return reqTiers.length >= tier && tier >= 0 ? tier * 5 : -1;
    }

    public static TieredAchievement getTieredAchievementByNameType(String name, AchievementGameType gameType) {
        TieredAchievement found = null;
        // Same preference as the single lookup. An exact type match that is active returns at
        // once; otherwise the last name match is returned, or null. This lookup has no final log
        // line.
        for (TieredAchievement ach : tieredAchievements) {
            if (ach.name.equalsIgnoreCase(name)) {
                if (gameType != null && (ach.gameType != gameType || !ach.gameType.isActiveInPeriod())) {
                    System.out.println("[Tweetchieve] Found value without correct scoreboard for Tiered achievement: " + name + "::" + gameType.getGameType() + " >> " + ach.toString());
                    found = ach;
                    continue;
                }
                return ach;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        String tiers = "";
        for (int i : this.reqTiers) {
            tiers += i + ",";
        }
        // Drops the trailing comma, so tiers {10, 50} print as 10,50, and an empty array prints
        // nothing between the brackets.
        if (tiers.endsWith(",")) {
            tiers = tiers.substring(0, tiers.lastIndexOf(","));
        }
        return "TieredAchievement(" + this.name + "|" + this.description + "((" + tiers + "))|" + this.gameType + ")";
    }

    public static void index(JsonObject achievementGameTypes) {
        //Loop through the gameTypes, so we can associate the achievements with the correct values
        for (Map.Entry<String, JsonElement> set : achievementGameTypes.entrySet()) {
            String key = set.getKey();
            // As in the single index, unknown keys are logged and their achievements skipped.
            AchievementGameType type = AchievementGameType.getAchievementGameTypeByName(key);
            if (type == null) {
                System.out.println("[Tweetchieve] ERROR: Couldnt index single achievements for type " + key + "! No such GameType found!");
                continue;
            }
            JsonArray achs = set.getValue().getAsJsonArray();
            for (JsonElement el : achs) {
                JsonObject achievement = el.getAsJsonObject();
                JsonArray tiers = achievement.get("tiers").getAsJsonArray();
                String name = achievement.get("name").getAsString();
                String desc = achievement.get("description").getAsString();

                // Copies the JSON tiers in order; every element must be numeric or getAsInt
                // throws.
                int[] reqTiers = new int[tiers.size()];
                for (int i = 0; i < tiers.size(); i++) {
                    reqTiers[i] = tiers.get(i).getAsInt();
                }

                tieredAchievements.add(new TieredAchievement(type, name, desc, reqTiers));
            }
        }
    }
}
