package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;

/** Stand-in for 1.9-1.14's chat style: what a click on the text does. */
public class Style {

    public ClickEvent clickEvent;

    public Style func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }
}
