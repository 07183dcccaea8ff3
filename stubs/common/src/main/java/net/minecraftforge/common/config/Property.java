package net.minecraftforge.common.config;

/** Stand-in for one typed entry of a Configuration: a value, or a list of values. */
public class Property {

    final char type;
    final boolean isList;
    String[] values;

    Property(char type, boolean isList, String... values) {
        this.type = type;
        this.isList = isList;
        this.values = values;
    }

    public String getString() {
        return values.length > 0 ? values[0] : "";
    }

    /**
     * Text other than true or false gives false here, where Forge falls back to the property's
     * default.
     */
    public boolean getBoolean() {
        return Boolean.parseBoolean(getString());
    }

    public String[] getStringList() {
        return values.clone();
    }

    public void set(String value) {
        values = new String[] {value};
    }

    public void set(boolean value) {
        set(Boolean.toString(value));
    }

    public void set(String[] values) {
        this.values = values.clone();
    }
}
