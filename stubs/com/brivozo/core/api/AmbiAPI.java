// Stand-in for the AmbiCore sound engine's API (engine API level 3, or the ambicore.api system
// property). It registers extensions and keeps each rule's volume and enabled state for the host
// to read; it plays no sound.
package com.brivozo.core.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class AmbiAPI {
    private static final Map<String, ExtensionBuilder> EXTENSIONS = new LinkedHashMap<>();

    private AmbiAPI() {
    }

    public static ExtensionBuilder extension(String id) {
        return new ExtensionBuilder(id);
    }

    public static RuleBuilder rule(String id) {
        return new RuleBuilder(id);
    }

    public static void setExtensionRuleVolume(String extensionId, String path, float volume) {
        find(extensionId, path).volume = volume;
    }

    public static void setExtensionRuleEnabled(String extensionId, String path, boolean enabled) {
        find(extensionId, path).enabled = enabled;
    }

    public static boolean isOpenToSky(Level level, BlockPos pos) {
        return level.canSeeSky(pos);
    }

    /** The rules of a registered extension; none for an extension that is not registered. */
    public static List<Rule> rules(String extensionId) {
        ExtensionBuilder extension = EXTENSIONS.get(extensionId);
        return extension == null ? List.of() : List.copyOf(extension.rules.values());
    }

    /** Music is muted while an enabled music-muting rule's condition holds. */
    public static boolean isMusicMuted() {
        return EXTENSIONS.values().stream().flatMap(extension -> extension.rules.values().stream())
                .anyMatch(rule -> rule.muteMusic && rule.enabled && rule.condition.test(Minecraft.getInstance()));
    }

    public static Screen openConfigScreen(String extensionId, Screen parent) {
        return EXTENSIONS.get(extensionId).configScreen.apply(parent);
    }

    private static Rule find(String extensionId, String path) {
        ExtensionBuilder extension = EXTENSIONS.get(extensionId);
        if (extension == null) {
            throw new IllegalStateException("Extension '" + extensionId + "' is not registered");
        }
        Rule rule = extension.rules.get(extensionId + ":" + path);
        if (rule == null) {
            throw new IllegalArgumentException("Unknown rule '" + extensionId + ":" + path + "'");
        }
        return rule;
    }

    public static final class ExtensionBuilder {
        private final String id;
        private final Map<String, Rule> rules = new LinkedHashMap<>();
        private int requiresApi = 1;
        private Function<Screen, Screen> configScreen = parent -> null;

        private ExtensionBuilder(String id) {
            this.id = id;
        }

        /** Only shown in AmbiCore's own screens, which this stand-in lacks. */
        public ExtensionBuilder displayName(String displayName) {
            return this;
        }

        public ExtensionBuilder requiresApi(int requiresApi) {
            this.requiresApi = requiresApi;
            return this;
        }

        public ExtensionBuilder configScreen(Function<Screen, Screen> configScreen) {
            this.configScreen = configScreen;
            return this;
        }

        public ExtensionBuilder rule(Rule rule) {
            rules.put(rule.id, rule);
            return this;
        }

        /** False, and nothing registered, when the engine's API level is below requiresApi. */
        public boolean register() {
            if (Integer.getInteger("ambicore.api", 3) < requiresApi) {
                return false;
            }
            EXTENSIONS.put(id, this);
            return true;
        }
    }

    public static final class RuleBuilder {
        private final String id;
        private String sound;
        private float volume = 1.0F;
        private Predicate<Minecraft> condition = client -> false;
        private boolean muteMusic;

        private RuleBuilder(String id) {
            this.id = id;
        }

        public RuleBuilder sound(String sound) {
            this.sound = sound;
            return this;
        }

        /** Playback timing: this stand-in plays nothing, so it is not kept. */
        public RuleBuilder stabilityTicks(int stabilityTicks) {
            return this;
        }

        public RuleBuilder volume(float volume) {
            this.volume = volume;
            return this;
        }

        /** Playback timing: this stand-in plays nothing, so it is not kept. */
        public RuleBuilder fadePerTick(float fadeIn, float fadeOut) {
            return this;
        }

        public RuleBuilder when(Predicate<Minecraft> condition) {
            this.condition = condition;
            return this;
        }

        /** Mixing groups matter only to playback, which this stand-in lacks. */
        public RuleBuilder group(String group) {
            return this;
        }

        public RuleBuilder muteMusic() {
            this.muteMusic = true;
            return this;
        }

        public Rule build() {
            return new Rule(this);
        }
    }

    public static final class Rule {
        private final String id;
        private final String sound;
        private final boolean muteMusic;
        private final Predicate<Minecraft> condition;
        private float volume;
        private boolean enabled = true;

        private Rule(RuleBuilder builder) {
            id = builder.id;
            sound = builder.sound;
            muteMusic = builder.muteMusic;
            condition = builder.condition;
            volume = builder.volume;
        }

        public String id() {
            return id;
        }

        public String sound() {
            return sound;
        }

        public float volume() {
            return volume;
        }

        public boolean enabled() {
            return enabled;
        }
    }
}
