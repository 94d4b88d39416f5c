// Stand-in for Minecraft 26.3's Language: the installed translation table that translatable text reads.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Installed translation table: until inject runs, every key reads as its fallback text and has
 * gives false, unlike the game, which starts with its bundled English table already loaded.
 */
public abstract class Language {
    /** Until a language is injected every key reads as its fallback text. */
    private static volatile Language instance = new Language() {
        @Override
        public String getOrDefault(String key, String fallbackText) {
            return fallbackText;
        }

        @Override
        public boolean has(String key) {
            return false;
        }

        @Override
        public boolean isDefaultRightToLeft() {
            return false;
        }

        @Override
        public FormattedCharSequence getVisualOrder(FormattedText text) {
            return FormattedCharSequence.forward(text.getString());
        }
    };

    /** Reads a flat JSON object of translation key to text. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            output.accept(entry.getKey(), entry.getValue().getAsString());
        }
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallbackText);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);
}
