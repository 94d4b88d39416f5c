package com.soldelio.vendor.verify;

import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModItems;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.util.FormattedCharSequence;

/**
 * Brings up the vanilla registries outside a running game, registers the mod's components and
 * items into them, and installs the mod's en_us language, so verification code can build stacks
 * and read translated text.
 */
public final class HeadlessBootstrap {

    private static HolderLookup.Provider lookup;
    /** The mod's en_us translations, loaded from the classpath during {@link #boot()}. */
    private static Map<String, String> languageKeys = Map.of();
    /**
     * Not synchronized.
     */
    private static boolean done;

    private HeadlessBootstrap() {}

    public static HolderLookup.Provider lookup() {
        return lookup;
    }

    /**
     * Runs the bootstrap once; later calls return immediately. The version is detected before
     * {@code Bootstrap.bootStrap()} is called.
     */
    public static void boot() throws Exception {
        if (done) {
            return;
        }
        // The flag is set before any work, so a boot that throws is not retried. Later calls
        // return with lookup possibly still null.
        done = true;
        SharedConstants.tryDetectVersion();
        Bootstrap.bootStrap();

        // The registries are frozen after bootstrap; reopen them so the mod's entries can be added.
        unfreeze(BuiltInRegistries.DATA_COMPONENT_TYPE, false);
        unfreeze(BuiltInRegistries.ITEM, true);
        unfreeze(BuiltInRegistries.ENTITY_TYPE, true);
        // Components are registered first so they exist before the items are created.
        ModComponents.register();
        ModItems.register();

        // CONTRACT_MARK_ID must already be registered; otherwise orElseThrow fails here.
        bind(BuiltInRegistries.DATA_COMPONENT_TYPE, ModComponents.CONTRACT_MARK_ID, ModComponents.CONTRACT_MARK);

        // The lookup is built after the mod's entries are added, so it sees them.
        lookup = VanillaRegistries.createWorldLookup();
        // Apply the pending default data components now that a registry lookup exists.
        BuiltInRegistries.DATA_COMPONENT_INITIALIZERS.build(lookup).forEach(DataComponentInitializers.PendingComponents::apply);

        loadModLanguage();
    }

    /**
     * Loads the shipped en_us and installs a {@code Language} that answers from it first and falls
     * back to the previously installed instance for everything else.
     */
    private static void loadModLanguage() throws Exception {
        Map<String, String> translations = new HashMap<>();
        // A missing resource fails loudly rather than leaving the mod's keys untranslated.
        try (InputStream in = HeadlessBootstrap.class.getResourceAsStream("/assets/jrhvendor/lang/en_us.json")) {
            if (in == null) {
                throw new IllegalStateException("shipped lang file missing from the classpath");
            }
            // If a key appears twice, the later value replaces the earlier one.
            Language.loadFromJson(in, translations::put);
        }
        // This is an immutable snapshot for callers. The injected Language reads the local map,
        // which holds the same entries.
        languageKeys = Map.copyOf(translations);

        // Captured before inject. Calling getInstance afterwards would return the new instance,
        // and fallback lookups would recurse.
        final Language fallback = Language.getInstance();
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String fallbackText) {
                String value = translations.get(key);
                return value != null ? value : fallback.getOrDefault(key, fallbackText);
            }

            @Override
            public boolean has(String key) {
                return translations.containsKey(key) || fallback.has(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                // Always left-to-right, whatever the fallback reports.
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                return fallback.getVisualOrder(text);
            }
        });
    }

    /** The loaded en_us translations, keyed by translation key. */
    public static Map<String, String> languageKeys() {
        return languageKeys;
    }

    /** Binds {@code value} to the registry's existing holder for {@code id} through reflection. */
    private static <T> void bind(Registry<T> registry, Identifier id, T value) throws Exception {
        Holder.Reference<T> reference = registry.get(id).orElseThrow();
        // Lookup is by name, so a runtime where the method is named differently throws
        // NoSuchMethodException.
        Method bindValue = Holder.Reference.class.getDeclaredMethod("bindValue", Object.class);
        bindValue.setAccessible(true);
        bindValue.invoke(reference, value);
    }

    /**
     * Clears the registry's {@code frozen} flag and, when asked, restores an empty intrusive-holder
     * map if the registry has none.
     */
    private static void unfreeze(Registry<?> registry, boolean needsIntrusiveHolders) throws Exception {
        // The field names must match the runtime's MappedRegistry, or getDeclaredField throws.
        Field frozen = MappedRegistry.class.getDeclaredField("frozen");
        frozen.setAccessible(true);
        frozen.setBoolean(registry, false);
        if (needsIntrusiveHolders) {
            Field holders = MappedRegistry.class.getDeclaredField("unregisteredIntrusiveHolders");
            holders.setAccessible(true);
            // An existing map is kept, so holders already pending are not lost.
            if (holders.get(registry) == null) {
                holders.set(registry, new IdentityHashMap<>());
            }
        }
    }
}
