package net.minecraft.client.entity;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.event.ClickEvent;

import standin.Client;

/** Stand-in for the 1.9-1.14 client player: the chat it is sent is shown by the stand-in client. */
public class EntityPlayerSP implements ICommandSender {

    @Override
    public void func_145747_a(ITextComponent component) {
        ClickEvent click = component.func_150256_b().clickEvent;
        Client.show(component.func_150260_c(), click == null ? null : click.value);
    }
}
