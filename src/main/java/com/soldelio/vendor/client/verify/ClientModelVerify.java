package com.soldelio.vendor.client.verify;

import com.soldelio.vendor.client.ClientModels;
import com.soldelio.vendor.verify.ClassScan;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Checks every registered client model against the real baked vanilla meshes:
 * each layer must bake, and each model must construct from its baked root.
 * Results are returned as {description, passed} pairs; entries starting with
 * "NOTE" are informational.
 */
public final class ClientModelVerify {

    private ClientModelVerify() {}

    /**
     * Fails fast when the vanilla definitions do not load, since no layer can bake without them. A
     * layer that fails to bake skips that model's construction check, so each model yields either
     * a bake failure or a construct result.
     */
    public static List<String[]> run() {
        List<String[]> log = new ArrayList<>();

        EntityModelSet models;
        try {
            models = EntityModelSet.vanilla();
            log.add(new String[] {"the vanilla model definitions load", "true"});
        } catch (Throwable t) {
            log.add(new String[] {"the vanilla model definitions load: " + t, "false"});
            return log;
        }

        for (ClientModels.Entry entry : ClientModels.ALL) {
            ModelPart root;
            try {
                root = models.bakeLayer(entry.layer());
                log.add(new String[] {"the mesh for " + entry.name() + " bakes", "true"});
            } catch (Throwable t) {
                log.add(new String[] {"the mesh for " + entry.name() + " bakes: " + t, "false"});
                // Construction needs a baked root, so a failed bake ends this entry.
                continue;
            }

            // The child listings are not inside a try, so a failure in childNames escapes run()
            // instead of being logged as a false entry.
            log.add(new String[] {"NOTE " + entry.name() + " layer " + entry.layer()
                    + " root parts: " + childNames(root), "true"});
            // Only two levels are listed, the root's children and their children, to compare
            // against the part names each model asks for.
            for (String child : childNames(root)) {
                List<String> grandchildren = childNames(root.getChild(child));
                if (!grandchildren.isEmpty()) {
                    log.add(new String[] {"NOTE   " + child + " -> " + grandchildren, "true"});
                }
            }

            // the real check: construct the model against the real mesh
            try {
                Object built = entry.build(root);
                // A null from build counts as a failure, not a pass.
                log.add(new String[] {entry.name() + " CONSTRUCTS against the real mesh",
                        String.valueOf(built != null)});
            } catch (Throwable t) {
                log.add(new String[] {entry.name() + " CONSTRUCTS against the real mesh: "
                        + t.getClass().getSimpleName() + ": " + t.getMessage(), "false"});
            }
        }

        // an empty list would pass everything above and prove nothing
        log.add(new String[] {"at least one model is registered for checking",
                String.valueOf(!ClientModels.ALL.isEmpty())});

        // and make sure the list is complete: enumerate the client classes as
        // compiled and require that every entity model the mod compiles is
        // registered
        log.addAll(everyModelClassIsRegistered());
        return log;
    }

    /**
     * Every class in the client output that extends a vanilla model must be
     * named in {@link ClientModels#ALL}. Construction can only be checked for a
     * model that is registered, so the registration list has to be proved
     * complete against what is actually compiled.
     */
    private static List<String[]> everyModelClassIsRegistered() {
        List<String[]> out = new ArrayList<>();
        Set<String> registered = new LinkedHashSet<>();
        for (ClientModels.Entry entry : ClientModels.ALL) registered.add(entry.name());

        Path clientRoot;
        try {
            // This resolves to the root the compiled classes were loaded from. If they come from a
            // jar, the path is a file, the directory check below fails, and the scan is reported
            // as failed instead of passing with nothing found.
            clientRoot = Path.of(ClientModels.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI())
                    .resolve("com/soldelio/vendor/client");
        } catch (Exception e) {
            out.add(new String[] {"the client classes can be scanned: " + e, "false"});
            return out;
        }
        if (!Files.isDirectory(clientRoot)) {
            out.add(new String[] {"the client classes can be scanned at " + clientRoot, "false"});
            return out;
        }

        // Sorted so the NOTE listing and per-class entries come out in a stable order.
        Set<String> found = new TreeSet<>();
        try (Stream<Path> stream = Files.walk(clientRoot)) {
            for (Path file : stream.filter(p -> p.toString().endsWith(".class")).toList()) {
                byte[] bytes = Files.readAllBytes(file);
                String superName = ClassScan.superClassName(bytes);
                // Only the superclass name ClassScan returns is tested, in slash-separated
                // internal form. A class whose recorded superclass lies outside this package is
                // not counted.
                if (superName != null && superName.startsWith("net/minecraft/client/model/")) {
                    // A nested class keeps its binary name, e.g. Outer$Inner, so a registered name
                    // must use that same form to match.
                    String simple = file.getFileName().toString().replace(".class", "");
                    found.add(simple);
                }
            }
        } catch (Exception e) {
            out.add(new String[] {"the client classes can be scanned: " + e, "false"});
            return out;
        }

        out.add(new String[] {"NOTE model classes found in the client output: " + found, "true"});
        for (String simple : found) {
            out.add(new String[] {simple + " is registered in ClientModels.ALL",
                    String.valueOf(registered.contains(simple))});
        }
        // With nothing found this still passes. The separate at-least-one-registered entry in
        // run() does not cover an empty scan.
        out.add(new String[] {"every model class the mod compiles is registered",
                String.valueOf(registered.containsAll(found))});
        return out;
    }

    /**
     * The part's child names, sorted, read reflectively from the live mesh.
     */
    public static List<String> childNames(ModelPart part) {
        try {
            // This reads the private field by its name "children"; if that name does not resolve,
            // this throws IllegalStateException rather than returning an empty list.
            Field field = ModelPart.class.getDeclaredField("children");
            field.setAccessible(true);
            // Sorted through a TreeSet so the order does not depend on the map's iteration order,
            // then copied into a new list.
            return new ArrayList<>(new TreeSet<>(((Map<String, ?>) field.get(part)).keySet()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read ModelPart.children", e);
        }
    }
}
