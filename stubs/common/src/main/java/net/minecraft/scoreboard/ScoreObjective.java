package net.minecraft.scoreboard;

/** Stand-in for a scoreboard objective: its display name. */
public class ScoreObjective {

    private final String displayName;

    public ScoreObjective(String displayName) {
        this.displayName = displayName;
    }

    public String func_96679_b() {
        return displayName;
    }
}
