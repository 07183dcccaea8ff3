/*
 * Holds the game types that achievements belong to. index loads them once from a JSON object into
 * the shared static types list. Each type keeps its scoreboard names and optional time slots. Name
 * lookups match either the type name or one of its scoreboard names, and isActiveInPeriod checks
 * today's date against the slots.
 */
package com.oblania.tweetchieve.achievement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import javax.annotation.Nullable;

public class AchievementGameType {

    /**
     * Shared registry that index appends to and the name lookup scans in order, so indexing twice
     * adds duplicates and lookups keep returning the earlier entry.
     */
    public static ArrayList<AchievementGameType> types = new ArrayList<AchievementGameType>();
    /**
     * Callers compare against lower-cased input, so only values stored in lower case can match in
     * hasScoreboardValue or the name lookup.
     */
    public ArrayList<String> scoreboardvalues;
    private String gameType;
    private JsonArray timeSlot;

    /**
     * The varargs are wrapped in a new ArrayList rather than kept as the fixed-size Arrays.asList
     * view.
     */
    AchievementGameType(String gameType, @Nullable JsonArray timeSlot, String... scoreboardvalues) {
        this(gameType, timeSlot, new ArrayList<String>(Arrays.asList(scoreboardvalues)));
    }

    AchievementGameType(String gameType, @Nullable JsonArray timeSlot, ArrayList<String> scoreboardvalues) {
        this.gameType = gameType;
        this.scoreboardvalues = scoreboardvalues;
        this.timeSlot = timeSlot;
    }

    public String getGameType() {
        return this.gameType;
    }

    public boolean hasScoreboardValue(String val) {
        return this.scoreboardvalues.contains(val.toLowerCase());
    }

    public static AchievementGameType getAchievementGameTypeByName(String gameType) {
        for (AchievementGameType type : types) {
            // Returns the first registered type whose name equals the input ignoring case, or
            // whose scoreboard list holds the lower-cased input. It returns null when nothing
            // matches, and a null argument throws.
            if (type.getGameType().equalsIgnoreCase(gameType.toLowerCase()) || type.scoreboardvalues.contains(gameType.toLowerCase())) {
                return type;
            }
        }
        return null;
    }

    public static void index(JsonObject achievementGameTypes) {
        for (Map.Entry<String, JsonElement> entry : achievementGameTypes.entrySet()) {
            String name = entry.getKey();
            JsonObject el = entry.getValue().getAsJsonObject();
            JsonArray timeslot = null;
            // A missing timeslot leaves the field null, which isActiveInPeriod treats as active at
            // any date.
            if (el.has("timeslot")) {
              timeslot = el.get("timeslot").getAsJsonArray();
            }
            ArrayList<String> scoreboards = new ArrayList<String>();
            // Every entry needs a scoreboards array; without it get returns null and the call
            // throws.
            for (JsonElement sb : el.get("scoreboards").getAsJsonArray()) {
                scoreboards.add(sb.getAsString());
            }
            types.add(new AchievementGameType(name, timeslot, scoreboards));
        }
    }

    @Override
    public String toString() {
        return this.gameType;
    }

    public boolean isActiveInPeriod() {
        if (this.timeSlot == null) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to compare with the one-based months in
        // the slots.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        for (JsonElement el : timeSlot) {
            JsonObject time = el.getAsJsonObject();

            // A slot without a year repeats every year, because the current year is used in its
            // place.
            int slotYear = time.has("year") ? time.get("year").getAsInt() : year;
            int minMonth = time.get("minMonth").getAsInt();
            int maxMonth = time.get("maxMonth").getAsInt();
            int minDay = time.get("minDay").getAsInt();
            // For example, 24 December becomes 1224. A slot with minMonth 12, minDay 20, maxMonth
            // 12 and maxDay 31 spans 1220 to 1231, so it matches, and any one matching slot is
            // enough.
            int maxDay = time.get("maxDay").getAsInt();

            // Month and day are compared together, so a slot may span several months.
            if (year == slotYear && month * 100 + day >= minMonth * 100 + minDay && month * 100 + day <= maxMonth * 100 + maxDay) {
                return true;
            }
        }
        return false;

    }
}
