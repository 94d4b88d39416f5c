package com.soldelio.vendor.verify;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The headless suite run the way README says, from the project root in a JVM of its own: it
 * reaches its tally, and only the three groups that cannot pass on the stand-in fail.
 */
class VerifySuiteTest {
    @Test
    void onlyTheThreeImpossibleGroupsFail() throws Exception {
        // Relative paths here and the child's working directory both come from the current
        // directory, which must be the project root.
        Path root = Path.of("").toAbsolutePath();
        String classpath = "target/classes" + File.pathSeparator
                + Files.readString(root.resolve("target/classpath.txt")).trim();
        // The child runs on the same Java installation as this test.
        Process suite = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "com.soldelio.vendor.verify.VendorVerify")
                .directory(root.toFile()).redirectErrorStream(true).start();
        // Reading to the end of the stream before waiting keeps the child from stalling on a full
        // pipe. The read itself has no timeout.
        String output = new String(suite.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(suite.waitFor(5, TimeUnit.MINUTES));

        // A tally line such as "  TOTAL 41/44" must appear on a line of its own.
        assertTrue(Pattern.compile("(?m)^\\s+TOTAL\\s+\\d+/\\d+$").matcher(output).find(), output);
        Set<String> failed = new TreeSet<>();
        // The lazy group stops at the first " :: ", so a group name cannot contain one.
        Matcher failure = Pattern.compile("(?m)^\\s+FAILED: (.+?) :: ").matcher(output);
        while (failure.find()) failed.add(failure.group(1));
        // This compares sets, so order and repeated failures of one group do not matter.
        assertEquals(Set.of("b4 approved art is installed", "p1 a 1.0.0 save loads on 26.3",
                "p1 port call sites keep 1.0.0"), failed, output);
        // ClientModelVerify's last note: it ran through to its registration check.
        assertTrue(output.contains("model classes found in the client output: [FactorModel]"), output);
    }
}
