package net.minecraft.client.multiplayer;

import net.minecraft.scoreboard.Scoreboard;

/** Stand-in for the client world: it holds the scoreboard. */
public class WorldClient {

    private final Scoreboard scoreboard = new Scoreboard();

    public Scoreboard func_96441_U() {
        return scoreboard;
    }
}
