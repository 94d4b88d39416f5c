/*
 * Renders a VendorVaults as a list of text lines for comparison. lines() walks each owner and
 * emits its non-empty slots, emerald stack, the three ghost entries of every trade row, its
 * notices and its pending claims, then adds one line per commitment after all owners. Item stacks
 * go through stack(), which prints the component patch as sorted entries, with component()
 * choosing a readable form for known component keys and a class-name placeholder for the rest. A
 * count line comes before each list, so a missing or extra entry changes the output even when the
 * printed entries match.
 */
package com.soldelio.vendor.verify;

import com.soldelio.vendor.vault.GhostEntry;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.ContractMark;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorNotice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The canonical text of a {@link VendorVaults}: one line per non-empty slot, trade row, notice,
 * pending claim and commitment, with owners sorted so two equal vault sets give equal output.
 */
public final class VaultManifest {

    private VaultManifest() {}

    public static List<String> lines(VendorVaults vaults) {
        List<String> out = new ArrayList<>();
        List<UUID> owners = new ArrayList<>(vaults.owners());
        // Sorting by toString gives the lexical order of the printed UUIDs, which can differ from
        // UUID.compareTo because that compares signed 64-bit halves.
        owners.sort(Comparator.comparing(UUID::toString));
        out.add("vaults=" + owners.size());
        for (UUID owner : owners) {
            PlayerVault v = vaults.peek(owner);
            String p = "V " + owner + " ";
            // Counts only the slots printed above, so the summary line confirms that no non-empty
            // slot was skipped.
            int nonEmpty = 0;
            for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
                ItemStack s = v.item(i);
                if (!s.isEmpty()) {
                    nonEmpty++;
                    out.add(p + "slot " + i + " = " + stack(s));
                }
            }
            out.add(p + "slots.nonempty=" + nonEmpty);
            // Written even when empty, in which case stack() prints "EMPTY".
            out.add(p + "emeralds = " + stack(v.emeralds()));
            TradeConfig trades = v.trades();
            out.add(p + "trades.rows=" + trades.rows().size() + " configured=" + trades.configuredCount());
            // Every row is printed whether or not it is configured; configuredCount only appears
            // in the summary line above.
            for (int r = 0; r < trades.rows().size(); r++) {
                TradeRow row = trades.row(r);
                out.add(p + "trade " + r + " pay_a = " + ghost(row.payA()));
                out.add(p + "trade " + r + " pay_b = " + ghost(row.payB()));
                out.add(p + "trade " + r + " sell = " + ghost(row.sell()));
            }
            out.add(p + "notices=" + v.notices().size());
            for (int n = 0; n < v.notices().size(); n++) {
                VendorNotice notice = v.notices().get(n);
                out.add(p + "notice " + n + " = " + notice.kind().name()
                        + " owner_name=" + notice.ownerName()
                        + " dim=" + notice.dimension()
                        + " pos=" + pos(notice.pos())
                        + " days=" + notice.days()
                        + " cause=" + notice.cause()
                        + " at=" + notice.atGameTime());
            }
            out.add(p + "pending_claims=" + v.pendingClaims().size());
            for (int c = 0; c < v.pendingClaims().size(); c++) {
                out.add(p + "claim " + c + " = " + mark(v.pendingClaims().get(c)));
            }
        }
        // Not sorted, so commitment lines follow whatever order allCommitments() returns.
        List<VendorCommitment> commitments = new ArrayList<>(vaults.allCommitments());
        out.add("commitments=" + commitments.size());
        for (VendorCommitment c : commitments) {
            // Absent optional fields print "-" instead of a value.
            out.add("C " + c.id() + " = owner=" + c.owner() + " owner_name=" + c.ownerName()
                    + " state=" + c.state().name() + " days=" + c.days()
                    + " expires_at=" + c.expiresAt()
                    + " entity=" + c.entityId().map(UUID::toString).orElse("-")
                    + " dim=" + c.dimension().map(Object::toString).orElse("-")
                    + " pos=" + c.pos().map(VaultManifest::pos).orElse("-"));
        }
        return out;
    }

    private static String ghost(GhostEntry g) {
        // An entry with no item and a count of 0 prints "- x0".
        return g.item().map(Object::toString).orElse("-") + " x" + g.count();
    }

    private static String pos(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }

    private static String mark(ContractMark m) {
        return "commitment=" + m.commitment() + " owner=" + m.owner()
                + " owner_name=" + m.ownerName() + " days=" + m.days();
    }

    /** A stack's item, count and component patch, with the patch entries sorted so output is stable. */
    public static String stack(ItemStack s) {
        if (s.isEmpty()) {
            return "EMPTY";
        }
        List<String> parts = new ArrayList<>();
        // split() separates components that are added or changed relative to the item's defaults
        // from components that were removed; removed ones are printed as "!" followed by the
        // type's key.
        DataComponentPatch.SplitResult split = s.getComponentsPatch().split();
        for (TypedDataComponent<?> c : split.added()) {
            String key = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(c.type()));
            parts.add(key + "=" + component(key, c.value()));
        }
        for (DataComponentType<?> removed : split.removed()) {
            parts.add("!" + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(removed));
        }
        // A plain string sort: because '!' sorts before letters, removed entries come before
        // "minecraft:" entries.
        parts.sort(Comparator.naturalOrder());
        // The list's toString adds the brackets and ", " separators, e.g. "minecraft:stick x1
        // [minecraft:damage=3]".
        return BuiltInRegistries.ITEM.getKey(s.getItem()) + " x" + s.getCount() + " " + parts;
    }

    private static String component(String key, Object value) {
        // The switch is on the printed registry key, and each branch casts the value to that
        // component's type.
        return switch (key) {
            case "minecraft:custom_name" -> "'" + ((Component) value).getString() + "'";
            // toHexString drops leading zeros, so rgb 0x00ff00 (65280) prints "#ff00", not
            // "#00ff00".
            case "minecraft:dyed_color" -> "#" + Integer.toHexString(((DyedItemColor) value).rgb());
            case "minecraft:enchantments", "minecraft:stored_enchantments" -> {
                List<String> e = new ArrayList<>();
                ((ItemEnchantments) value).entrySet().forEach(entry -> e.add(
                        entry.getKey().unwrapKey().map(k -> k.identifier().toString()).orElse("?")
                                + ":" + entry.getIntValue()));
                // Sorted after building so the entry set's iteration order cannot change the
                // output.
                e.sort(Comparator.naturalOrder());
                yield e.toString();
            }
            case "minecraft:potion_contents" -> ((PotionContents) value).potion()
                    .flatMap(Holder::unwrapKey).map(k -> k.identifier().toString()).orElse("-");
            case "minecraft:repair_cost", "minecraft:damage" -> String.valueOf(value);
            case "jrhvendor:contract" -> "{" + mark((ContractMark) value) + "}";
            // Other components show only their class's simple name, so two different values of the
            // same type print identically.
            default -> "<" + value.getClass().getSimpleName() + ">";
        };
    }
}
