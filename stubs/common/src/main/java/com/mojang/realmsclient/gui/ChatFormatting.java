package com.mojang.realmsclient.gui;

/** Stand-in for the chat colours: each prints as a section sign and its code. */
public enum ChatFormatting {
    DARK_AQUA('3'),
    RED('c');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
