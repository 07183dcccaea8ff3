package net.minecraft.util;

/** Stand-in for 1.8's chat text: its plain text and its style. */
public interface IChatComponent {

    String func_150260_c();

    ChatStyle func_150256_b();
}
