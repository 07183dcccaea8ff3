package net.minecraft.util.text;

/** Stand-in for 1.9-1.14's chat text: its plain text and its style. */
public interface ITextComponent {

    String func_150260_c();

    Style func_150256_b();
}
