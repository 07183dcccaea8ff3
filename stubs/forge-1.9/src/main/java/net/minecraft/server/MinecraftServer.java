package net.minecraft.server;

/** Stand-in for the server a 1.9-1.14 command runs on; client commands get none. */
public class MinecraftServer {
}
