package net.minecraft.scoreboard;

/** Stand-in for the scoreboard: the objective shown in each display slot (1 is the sidebar). */
public class Scoreboard {

    private final ScoreObjective[] displaySlots = new ScoreObjective[19];

    public ScoreObjective func_96539_a(int slot) {
        return displaySlots[slot];
    }

    public void setObjectiveInDisplaySlot(int slot, ScoreObjective objective) {
        displaySlots[slot] = objective;
    }
}
