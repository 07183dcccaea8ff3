package net.minecraftforge.client.event;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for 1.8's chat event: a chat line the client receives, and its type. */
public class ClientChatReceivedEvent extends Event {

    public final byte type;
    public IChatComponent message;

    public ClientChatReceivedEvent(byte type, String text) {
        this.type = type;
        this.message = new ChatComponentText(text);
    }
}
