package net.minecraft.util;

import net.minecraft.event.ClickEvent;

/** Stand-in for 1.8's chat style: what a click on the text does. */
public class ChatStyle {

    public ClickEvent clickEvent;

    public ChatStyle func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }
}
