// Stand-in for Minecraft 26.3's MerchantOffer: one trade with its costs, result, uses and price state.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int demand;
    private int specialPriceDiff;

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** The first payment: the base count raised by demand times the price multiplier, plus the special difference. */
    public ItemStack getCostA() {
        ItemStack stack = baseCostA.itemStack();
        int base = stack.getCount();
        int raise = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        stack.setCount(Math.clamp((long) base + raise + specialPriceDiff, 1, stack.getMaxStackSize()));
        return stack;
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void increaseUses() {
        uses++;
    }

    /** Demand grows with uses and falls with unused stock. */
    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public boolean satisfiedBy(ItemStack payA, ItemStack payB) {
        if (!baseCostA.test(payA) || payA.getCount() < getCostA().getCount()) {
            return false;
        }
        return costB.map(cost -> cost.test(payB) && payB.getCount() >= cost.count()).orElse(payB.isEmpty());
    }

    /** Takes the payments off the given stacks if they satisfy this offer. */
    public boolean take(ItemStack payA, ItemStack payB) {
        if (!satisfiedBy(payA, payB)) {
            return false;
        }
        payA.shrink(getCostA().getCount());
        costB.ifPresent(cost -> payB.shrink(cost.count()));
        return true;
    }
}
