// Stand-in for Forge 47's ForgeConfigSpec (host stub): string values read from `key = "value"`
// lines of a TOML file; a missing file is written with the defaults and their comments.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgeConfigSpec {
    private static final Pattern LINE = Pattern.compile("\\s*([\\w.]+)\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*");
    private final List<ConfigValue<String>> values;

    private ForgeConfigSpec(List<ConfigValue<String>> values) { this.values = values; }

    public void load(Path file) {
        try {
            if (!Files.exists(file)) {
                StringBuilder sb = new StringBuilder();
                for (ConfigValue<String> v : values) {
                    if (v.comment != null) sb.append("# ").append(v.comment).append('\n');
                    sb.append(v.path).append(" = \"").append(v.value.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"\n");
                }
                Files.writeString(file, sb);
                return;
            }
            for (String line : Files.readAllLines(file)) {
                Matcher m = LINE.matcher(line);
                // Only `key = "string"` lines count here and sections are ignored; Forge parses
                // the whole file as TOML with typed values.
                if (!m.matches()) continue;
                for (ConfigValue<String> v : values)
                    if (v.path.equals(m.group(1))) v.value = m.group(2).replaceAll("\\\\(.)", "$1");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<String>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            ConfigValue<String> v = new ConfigValue<>(path, defaultValue, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        private final String path, comment;
        private T value;

        private ConfigValue(String path, T value, String comment) {
            this.path = path;
            this.value = value;
            this.comment = comment;
        }

        /**
         * Returns the default before load in this stub; Forge throws IllegalStateException when
         * the config is not yet loaded.
         */
        public T get() { return value; }
    }
}
