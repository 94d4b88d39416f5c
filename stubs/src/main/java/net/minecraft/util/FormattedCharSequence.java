// Stand-in for Minecraft 26.3's FormattedCharSequence: a line of text ready to draw; toString() gives its characters.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** A sequence of the given characters, in order. */
    static FormattedCharSequence forward(String text) {
        return new FormattedCharSequence() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
