package net.minecraft.command;

/** Stand-in for 1.8's command: its name, and its processing of the typed arguments. */
public interface ICommand {

    String func_71517_b();

    void func_71515_b(ICommandSender sender, String[] args);
}
