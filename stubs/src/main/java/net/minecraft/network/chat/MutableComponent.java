// Stand-in for Minecraft 26.3's MutableComponent: a literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            format(out, Language.getInstance().getOrDefault(key, key));
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Replaces {@code %s} (next argument), {@code %n$s} (argument n) and {@code %%}. */
    private void format(StringBuilder out, String pattern) {
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(argument(next++, "%s"));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                    j++;
                }
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    out.append(argument(Integer.parseInt(pattern.substring(i + 1, j)) - 1, pattern.substring(i, j + 2)));
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
    }

    private String argument(int index, String missing) {
        // A missing argument leaves its placeholder text here; Minecraft's translatable text then
        // shows the whole pattern unformatted.
        if (index < 0 || index >= args.length) {
            return missing;
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    String text() {
        return text;
    }

    String key() {
        return key;
    }

    Object[] args() {
        return args;
    }

    List<Component> siblings() {
        return siblings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" + siblings : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + siblings;
    }
}
