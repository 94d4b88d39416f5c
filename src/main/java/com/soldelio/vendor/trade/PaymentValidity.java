package com.soldelio.vendor.trade;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * What a stack presented to a trade has to be before a trade may accept it: an ordinary
 * item, not damaged, enchanted, renamed or carrying any other data components.
 */
public final class PaymentValidity {

    private PaymentValidity() {}

    /** Why a payment was refused, for the reason the screen shows. */
    public enum Verdict {
        VALID,
        EMPTY,
        /** Durability damage. */
        DAMAGED,
        /** Enchantments. */
        ENCHANTED,
        RENAMED,
        /** Any other non-default data components. */
        HAS_COMPONENTS
    }

    public static boolean isValidPayment(ItemStack stack) {
        return verdict(stack) == Verdict.VALID;
    }

    /** Checks run in a fixed order; the first defect found is the verdict. */
    public static Verdict verdict(ItemStack stack) {
        // A null stack is treated the same as an empty one.
        if (stack == null || stack.isEmpty()) return Verdict.EMPTY;
        if (stack.isDamaged()) return Verdict.DAMAGED;
        if (stack.isEnchanted()) return Verdict.ENCHANTED;
        if (stack.hasNonDefault(DataComponents.CUSTOM_NAME)) return Verdict.RENAMED;
        // Catch-all: any component that differs from the item's defaults refuses the stack,
        // including kinds not checked above.
        if (!stack.getComponentsPatch().isEmpty()) return Verdict.HAS_COMPONENTS;
        return Verdict.VALID;
    }
}
