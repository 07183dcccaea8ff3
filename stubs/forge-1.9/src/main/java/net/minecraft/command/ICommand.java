package net.minecraft.command;

import net.minecraft.server.MinecraftServer;

/** Stand-in for 1.9-1.14's command: its name, and its execution with the typed arguments. */
public interface ICommand {

    String func_71517_b();

    void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args);
}
