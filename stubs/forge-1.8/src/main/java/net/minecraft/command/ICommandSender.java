package net.minecraft.command;

import net.minecraft.util.IChatComponent;

/** Stand-in for 1.8's command sender: it can be sent chat. */
public interface ICommandSender {

    void func_145747_a(IChatComponent component);
}
