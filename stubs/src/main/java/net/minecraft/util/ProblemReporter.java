// Stand-in for Minecraft 26.3's ProblemReporter: where value readers and writers report bad data.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> { };

    void report(String problem);
}
