package net.minecraftforge.client.event;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for 1.9-1.14's chat event: a chat line the client receives, and its type. */
public class ClientChatReceivedEvent extends Event {

    private final byte type;
    private final ITextComponent message;

    public ClientChatReceivedEvent(byte type, String text) {
        this.type = type;
        this.message = new TextComponentString(text);
    }

    public byte getType() {
        return type;
    }

    public ITextComponent getMessage() {
        return message;
    }
}
