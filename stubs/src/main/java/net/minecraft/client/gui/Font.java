// Stand-in for Minecraft 26.3's Font: every glyph 6 px wide, word wrapping by width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    /** Wraps the text on spaces into lines no wider than maxWidth (a longer word is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : plain(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(sequence(line.toString()));
                line.setLength(0);
                while (width(word) > maxWidth && word.length() > 1) {
                    int fit = Math.max(1, maxWidth / GLYPH_WIDTH);
                    lines.add(sequence(word.substring(0, fit)));
                    word = word.substring(fit);
                }
                line.append(word);
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return FormattedCharSequence.forward(line);
    }

    private static String plain(FormattedText text) {
        return text.getString();
    }

    /** The characters of a sequence, in order (H2's sequences give them through toString). */
    public static String plain(FormattedCharSequence sequence) {
        return String.valueOf(sequence);
    }
}
