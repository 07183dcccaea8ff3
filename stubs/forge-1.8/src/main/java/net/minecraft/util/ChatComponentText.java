package net.minecraft.util;

/** Stand-in for 1.8's plain chat text. */
public class ChatComponentText implements IChatComponent {

    private final String text;
    private final ChatStyle style = new ChatStyle();

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        // Only this component's text: the stub has no siblings, which Minecraft would append.
        return text;
    }

    @Override
    public ChatStyle func_150256_b() {
        return style;
    }
}
