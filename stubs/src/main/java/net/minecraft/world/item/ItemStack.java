// Stand-in for Minecraft 26.3's ItemStack: an item, a count and a component patch over the item's defaults, with codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    /** A non-empty stack as {id, count, components?}; components are keyed by type id, "!id" for a removed default. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.error(() -> "Empty ItemStack not allowed") : write(ops, stack);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return read(ops, input).flatMap(stack -> stack.isEmpty()
                    ? DataResult.<ItemStack>error(() -> "Empty ItemStack not allowed") : DataResult.success(stack));
        }
    };
    /** Like {@link #CODEC}, but the empty stack is written as an empty map and read back from one. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : write(ops, stack);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            return map.isSuccess() && map.getOrThrow().isEmpty() ? DataResult.success(EMPTY) : read(ops, input);
        }
    };

    private final Item item;
    private int count;
    /** Present value = differs from the item's default; empty = a default removed. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to {@code amount} items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) {
            copy.setCount(count);
        }
        return copy;
    }

    public int getMaxStackSize() {
        Integer max = get(DataComponents.MAX_STACK_SIZE);
        return max == null ? 1 : max;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        return (T) (changed != null ? changed.orElse(null) : item.components.get(type));
    }

    /** Sets a component (null removes it) and returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (item == null) {
            return previous;
        }
        if (Objects.equals(value, item.components.get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return previous;
    }

    public boolean hasNonDefault(DataComponentType<?> type) {
        return patch.containsKey(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(isEmpty() ? Map.of() : patch);
    }

    /**
     * Checks only the item's durability; Minecraft also needs the damage components and no
     * unbreakable component.
     */
    public boolean isDamageableItem() {
        return !isEmpty() && item.maxDamage > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : Math.clamp(damage, 0, Math.max(0, item.maxDamage));
    }

    /**
     * Clamps only at zero; Minecraft also caps the stored damage at the item's maximum.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }

    private static <T> DataResult<T> write(DynamicOps<T> ops, ItemStack stack) {
        try {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item))));
            map.put("count", ops.createInt(stack.count));
            if (!stack.patch.isEmpty()) {
                Map<String, T> components = new LinkedHashMap<>();
                stack.patch.entrySet().stream()
                        .sorted(Comparator.comparing(e -> e.getKey().toString()))
                        .forEach(e -> components.put(e.getValue().isPresent() ? e.getKey().toString() : "!" + e.getKey(),
                                e.getValue().isPresent() ? writeComponent(ops, e.getKey(), e.getValue().get())
                                        : ops.createMap(Map.of())));
                map.put("components", ops.createMap(components));
            }
            return DataResult.success(ops.createMap(map));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot write " + stack + ": " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, V> T writeComponent(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        // A component without a codec fails the whole write here, where Minecraft leaves transient
        // components out.
        if (type.codec() == null) {
            throw new IllegalStateException("Component " + type + " is not persistent");
        }
        return type.codec().encodeStart(ops, (V) value).getOrThrow();
    }

    private static <T> DataResult<ItemStack> read(DynamicOps<T> ops, T input) {
        try {
            Map<String, T> map = ops.getMap(input).getOrThrow();
            T idTag = map.get("id");
            if (idTag == null) {
                throw new IllegalArgumentException("No item id");
            }
            Identifier id = Identifier.CODEC.parse(ops, idTag).getOrThrow();
            Item item = BuiltInRegistries.ITEM.getOptional(id)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
            // Any number is taken as the count; Minecraft's codec rejects counts outside 1 to 99.
            int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).getOrThrow().intValue() : 1;
            ItemStack stack = new ItemStack(item, count, new LinkedHashMap<>());
            if (map.containsKey("components")) {
                ops.getMap(map.get("components")).getOrThrow().forEach((key, value) -> readComponent(ops, stack, key, value));
            }
            return DataResult.success(stack);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot read item stack: " + e.getMessage());
        }
    }

    private static <T> void readComponent(DynamicOps<T> ops, ItemStack stack, String key, T value) {
        boolean removed = key.startsWith("!");
        Identifier id = Identifier.parse(removed ? key.substring(1) : key);
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(id)
                .orElseThrow(() -> new IllegalArgumentException("Unknown component " + id));
        if (removed) {
            if (stack.item.components.containsKey(type)) {
                stack.patch.put(type, Optional.empty());
            }
        } else {
            setParsed(ops, stack, type, value);
        }
    }

    private static <T, V> void setParsed(DynamicOps<T> ops, ItemStack stack, DataComponentType<V> type, T value) {
        if (type.codec() == null) {
            throw new IllegalArgumentException("Component " + type + " is not persistent");
        }
        stack.set(type, type.codec().parse(ops, value).getOrThrow());
    }
}
