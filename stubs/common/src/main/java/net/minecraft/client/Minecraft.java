package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * Stand-in for the Minecraft client singleton: the player, the world with its scoreboard, the data
 * of the server joined, and the task queue of the client thread. The stand-in client makes a new
 * one at each start.
 */
public class Minecraft {

    public static Minecraft instance = new Minecraft();

    public final EntityPlayerSP field_71439_g = new EntityPlayerSP();
    public final WorldClient field_71441_e = new WorldClient();
    public ServerData currentServerData;

    public static Minecraft func_71410_x() {
        return instance;
    }

    public ServerData func_147104_D() {
        return currentServerData;
    }

    /** Runs a task on the client thread; the stand-in has no game loop, so it runs it at once, one task at a time. */
    public synchronized void func_152344_a(Runnable task) {
        task.run();
    }
}
