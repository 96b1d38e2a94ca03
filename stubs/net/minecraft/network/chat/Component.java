// Stand-in for Minecraft's Component: literal or translatable text. Translations come from the
// en_us.json of each namespace under assets/ on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text, translated; an unknown key stands for itself. */
    public String getString() {
        StringBuilder builder = new StringBuilder(translatable ? language().getOrDefault(text, text) : text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    // Only assets folders on the file system are read, since a jar on the class
                    // path has another protocol and adds nothing, and only en_us is loaded,
                    // whereas the game reads the chosen language from every resource pack.
                    File[] namespaces = "file".equals(assets.getProtocol()) ? new File(assets.toURI()).listFiles() : null;
                    for (File namespace : namespaces == null ? new File[0] : namespaces) {
                        File file = new File(namespace, "lang/en_us.json");
                        if (file.isFile()) {
                            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                                language.putAll(new Gson().fromJson(reader, Map.class));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException exception) {
                throw new IllegalStateException("Cannot read the language files", exception);
            }
        }
        return language;
    }
}
