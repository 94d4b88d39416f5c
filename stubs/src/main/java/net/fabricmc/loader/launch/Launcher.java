// Stand-in for Fabric Loader's launch: boots the registries and the mods' entrypoints, then runs a stand-in server with a console.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.FormattedCharSequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("launcher");
    private static boolean booted;

    private Launcher() {}

    /** args: the world folder, then the names of the players to join. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: Launcher <world folder> [player...]");
            System.exit(2);
        }
        MinecraftServer server = start(Path.of(args[0]), Arrays.copyOfRange(args, 1, args.length));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String endOfInput = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                LOG.error("Console input failed", e);
            }
            lines.add(endOfInput);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        System.out.println("> Type commands (e.g. jrhvendor age <player> <days>), 'stop' to save and exit");

        long nextTick = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line == endOfInput || line.trim().equals("stop")) {
                    server.stopServer();
                    System.exit(0);
                }
                if (!line.isBlank()) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
                }
            }
            server.tickServer();
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            } else {
                nextTick = System.nanoTime();
            }
        }
    }

    /** Boots once per JVM, then starts a server on {@code worldDir} with {@code players} joined. */
    public static synchronized MinecraftServer start(Path worldDir, String... players) {
        if (!booted) {
            booted = true;
            boot();
        }
        MinecraftServer server = new MinecraftServer(worldDir);
        for (String player : players) server.joinPlayer(player);
        return server;
    }

    private static void boot() {
        List<JsonObject> mods = readModJsons();
        Bootstrap.registerVanilla();
        for (JsonObject mod : mods) {
            for (String className : entrypoints(mod, "main")) {
                ((ModInitializer) instantiate(className)).onInitialize();
            }
        }
        // Client entrypoints run in the same process right after all the main ones, while Fabric
        // Loader runs them only in a client environment and never on a dedicated server.
        for (JsonObject mod : mods) {
            for (String className : entrypoints(mod, "client")) {
                ((ClientModInitializer) instantiate(className)).onInitializeClient();
            }
        }
        BuiltInRegistries.freezeAll();
        loadLanguage(mods);
    }

    private static List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Every fabric.mod.json the class loader can see is taken as a mod, with no version or
            // dependency checks, which Fabric Loader performs.
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        LOG.info("Loading {} mod(s): {}", mods.size(), mods.stream().map(m -> m.get("id").getAsString()).toList());
        return mods;
    }

    /** Entrypoint class names: plain strings or {"value": ...} objects. */
    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(kind)) {
            for (JsonElement e : all.getAsJsonArray(kind)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return names;
    }

    private static Object instantiate(String className) {
        try {
            // Only the class's no-argument constructor is used and any adapter named in an
            // entrypoint object is ignored, while Fabric's default adapter also accepts static
            // fields and methods written as Class::member.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** The game's own few strings, then each mod's en_us. */
    private static void loadLanguage(List<JsonObject> mods) {
        Map<String, String> translations = new HashMap<>();
        try {
            List<String> ids = new ArrayList<>(List.of("minecraft"));
            mods.forEach(mod -> ids.add(mod.get("id").getAsString()));
            for (String id : ids) {
                String path = "assets/" + id + "/lang/en_us.json";
                for (URL url : Collections.list(Launcher.class.getClassLoader().getResources(path))) {
                    try (InputStream in = url.openStream()) {
                        Language.loadFromJson(in, translations::put);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read a language file", e);
        }
        Language fallback = Language.getInstance();
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String fallbackText) {
                return translations.getOrDefault(key, fallbackText);
            }

            @Override
            public boolean has(String key) {
                return translations.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                return fallback.getVisualOrder(text);
            }
        });
    }
}
