/*
 * Keeps typed properties in memory by category and key, both sorted, and reads or writes the file
 * only when load or save is called.
 */
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Forge's Configuration: categories of typed properties, read from and written to one
 * file in Forge's layout ("S:key=value", lists between "S:key &lt;" and "&gt;"). Backslashes and
 * line breaks in values are escaped, so a value may hold any character.
 */
public class Configuration {

    private static final String ITEM = "        ";

    private final File file;
    private final Map<String, Map<String, Property>> categories = new TreeMap<>();

    /**
     * Unlike Forge's Configuration, which loads its file when it is constructed, this one stays
     * empty until load is called.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public Property get(String category, String key, String defaultValue) {
        return get(category, key, 'S', false, defaultValue);
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, 'B', false, Boolean.toString(defaultValue));
    }

    public Property get(String category, String key, String[] defaultValues) {
        return get(category, key, 'S', true, defaultValues);
    }

    private synchronized Property get(String category, String key, char type, boolean isList, String... values) {
        return categories.computeIfAbsent(category, c -> new TreeMap<>())
                .computeIfAbsent(key, k -> new Property(type, isList, values));
    }

    public synchronized void load() {
        categories.clear();
        if (!file.exists()) {
            return;
        }
        try {
            Map<String, Property> category = null;
            Property list = null;
            List<String> items = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (list != null) {
                    if (line.startsWith(ITEM)) {
                        items.add(unescape(line.substring(ITEM.length())));
                    } else {
                        list.values = items.toArray(new String[0]);
                        list = null;
                    }
                } else if (category != null && trimmed.length() > 1 && trimmed.charAt(1) == ':') {
                    int equals = line.indexOf('=');
                    if (equals < 0) {
                        list = new Property(trimmed.charAt(0), true);
                        items.clear();
                        category.put(trimmed.substring(2, trimmed.length() - 1).trim(), list);
                    } else {
                        category.put(line.substring(line.indexOf(':') + 1, equals),
                                new Property(trimmed.charAt(0), false, unescape(line.substring(equals + 1))));
                    }
                } else if (trimmed.endsWith("{")) {
                    category = categories.computeIfAbsent(trimmed.substring(0, trimmed.length() - 1).trim(), c -> new TreeMap<>());
                } else if (trimmed.equals("}")) {
                    category = null;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n");
        for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
            out.append('\n').append(category.getKey()).append(" {\n");
            for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
                Property property = entry.getValue();
                out.append("    ").append(property.type).append(':').append(entry.getKey());
                if (property.isList) {
                    out.append(" <\n");
                    for (String value : property.values) {
                        out.append(ITEM).append(escape(value)).append('\n');
                    }
                    out.append("     >\n");
                } else {
                    out.append('=').append(escape(property.getString())).append('\n');
                }
            }
            out.append("}\n");
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            out.append(c);
        }
        return out.toString();
    }
}
