package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;

/** Stand-in for Forge's 1.9-1.14 client command handler. */
public class ClientCommandHandler extends CommandHandler {

    public static ClientCommandHandler instance = new ClientCommandHandler();

    @Override
    protected void execute(ICommand command, ICommandSender sender, String[] args) {
        // Calls the command directly, without Forge's permission check or its turning of errors
        // into chat.
        command.func_184881_a(null, sender, args);
    }
}
