package net.minecraft.event;

/** Stand-in for 1.8's click event: open a URL. */
public class ClickEvent {

    public final String value;

    public ClickEvent(Action action, String value) {
        this.value = value;
    }

    public enum Action {
        OPEN_URL
    }
}
