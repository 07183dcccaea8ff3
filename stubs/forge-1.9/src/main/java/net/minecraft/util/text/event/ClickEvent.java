package net.minecraft.util.text.event;

/** Stand-in for 1.9-1.14's click event: open a URL. */
public class ClickEvent {

    public final String value;

    public ClickEvent(Action action, String value) {
        this.value = value;
    }

    public enum Action {
        OPEN_URL
    }
}
