package net.minecraft.util.text;

/** Stand-in for 1.9-1.14's plain chat text. */
public class TextComponentString implements ITextComponent {

    private final String text;
    private final Style style = new Style();

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        // Only this component's text: the stub has no siblings, which Minecraft would append.
        return text;
    }

    @Override
    public Style func_150256_b() {
        return style;
    }
}
