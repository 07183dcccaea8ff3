package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

/** Stand-in for 1.9-1.14's command sender: it can be sent chat. */
public interface ICommandSender {

    void func_145747_a(ITextComponent component);
}
