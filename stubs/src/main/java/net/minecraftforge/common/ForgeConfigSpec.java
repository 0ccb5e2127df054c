// Stand-in for Forge 47 for Minecraft 1.20.1: ForgeConfigSpec, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

/**
 * A config layout: values with defaults, ranges and comments, in the order defined. Holds the live config data
 * (a TOML file config once loaded); values read and write through it.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private CommentedConfig data;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
        values.forEach(v -> v.spec = this);
    }

    /** Host side: the data the values now read and write. */
    public void acceptConfig(CommentedConfig config) {
        // Only stores the config here; in Forge, acceptConfig first checks the data with
        // isCorrect, corrects an incorrect config and saves it to its file, and clears the values'
        // caches.
        this.data = config;
    }

    /** True when every value is present and valid and no unknown key is left. */
    public boolean isCorrect(CommentedConfig config) {
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (raw == null || v.correct(raw) != raw) return false;
        }
        return countLeaves(config) == values.size();
    }

    /** Rewrites the config in spec order: valid values kept, others corrected or reset to defaults; comments set. */
    public void correct(CommentedConfig config) {
        Map<List<String>, Object> old = new HashMap<>();
        for (ConfigValue<?> v : values) old.put(v.path, config.get(v.path));
        config.clear();
        config.clearComments();
        for (ConfigValue<?> v : values) {
            Object raw = old.get(v.path);
            config.set(v.path, raw == null ? v.defaultValue : v.correct(raw));
            if (v.comment != null) config.setComment(v.path, v.comment);
        }
        levelComments.forEach((path, comment) -> {
            if (config.contains(path)) config.setComment(path, comment);
        });
    }

    public void save() {
        if (data == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        if (data instanceof FileConfig file) file.save();
    }

    private static int countLeaves(UnmodifiableConfig config) {
        int n = 0;
        for (Object o : config.valueMap().values()) {
            n += o instanceof UnmodifiableConfig sub ? countLeaves(sub) : 1;
        }
        return n;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (!comment.isEmpty()) {
                levelComments.put(List.copyOf(currentPath), String.join("\n", comment));
                comment.clear();
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " time(s) when only " + currentPath.size() + " push(es)");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path(path), defaultValue, takeComment(null)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max, takeComment(range(min, max, Integer.MIN_VALUE, Integer.MAX_VALUE))));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max, takeComment(range(min, max, -Double.MAX_VALUE, Double.MAX_VALUE))));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop(): still inside " + currentPath);
            return new ForgeConfigSpec(List.copyOf(values), Collections.unmodifiableMap(levelComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.stream().anyMatch(v -> v.getPath().equals(value.getPath()))) {
                throw new IllegalArgumentException("Config value " + value.getPath() + " defined twice");
            }
            values.add(value);
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private String takeComment(String rangeLine) {
            List<String> lines = new ArrayList<>(comment);
            comment.clear();
            if (rangeLine != null) lines.add(rangeLine);
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private static String range(Number min, Number max, Number lowest, Number highest) {
            if (min.equals(lowest)) return "Range: < " + max;
            if (max.equals(highest)) return "Range: > " + min;
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.data == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            // Reads the live data on every call; Forge caches a value after its first read until
            // the config reloads, so outside edits to the data show up here sooner.
            Object raw = spec.data.get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        /** Sets the value in memory; save() writes the file. */
        public void set(T value) {
            if (spec == null || spec.data == null) throw new IllegalStateException("Cannot set config value without assigned Config object present");
            spec.data.set(path, value);
        }

        public void save() {
            spec.save();
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** The value to keep for a raw config value: itself when valid, else a corrected value or the default. */
        Object correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        Object correct(Object raw) {
            // Whole numbers of any numeric type (5.0, a Long) are clamped and kept as an Integer
            // here; Forge's range check gives the default for any value that is not an Integer.
            if (!(raw instanceof Number n) || n.doubleValue() != Math.rint(n.doubleValue())) return getDefault();
            long v = n.longValue();
            int clamped = (int) Math.max(min, Math.min(max, v));
            return raw instanceof Integer && clamped == v ? raw : (Object) clamped;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) return getDefault();
            double clamped = Math.max(min, Math.min(max, n.doubleValue()));
            return raw instanceof Double && clamped == n.doubleValue() ? raw : (Object) clamped;
        }
    }
}
