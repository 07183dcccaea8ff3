package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the command handler: keeps commands by name and runs a typed "/name args" line.
 * Each generation's ClientCommandHandler says how a command is executed.
 */
public abstract class CommandHandler {

    private final Map<String, ICommand> commands = new HashMap<>();

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /** Runs a "/name args" line; returns 0 when no command has that name. */
    public int func_71556_a(ICommandSender sender, String line) {
        String[] words = line.trim().substring(1).split(" +");
        ICommand command = commands.get(words[0]);
        if (command == null) {
            return 0;
        }
        execute(command, sender, Arrays.copyOfRange(words, 1, words.length));
        return 1;
    }

    protected abstract void execute(ICommand command, ICommandSender sender, String[] args);
}
