package com.soldelio.vendor.entity;

import com.soldelio.vendor.till.TradeSession;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorLedger;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The factor: a stationary merchant bound to one player's commitment, removed
 * once that commitment is gone or no longer placed.
 *
 * <p>Trading runs through {@link TradeSession}; offers pushed from outside are
 * ignored.
 *
 * <p>She stays where she was spawned: no goals, zero movement speed and follow
 * range, full knockback resistance, no pushing, no leashing, no riding and no
 * piston push reaction.
 */
public final class FactorEntity extends Mob implements Merchant {

    /**
     * Synced to clients. Empty until bind or a load sets it, and an empty name shows as "?" in the
     * till title.
     */
    private static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.defineId(FactorEntity.class, EntityDataSerializers.STRING);

    public static final double MAX_HEALTH = 100.0;

    private UUID commitmentId;
    private UUID ownerId;
    private Player tradingPlayer;
    private TradeSession session;

    public static final int AMBIENT_INTERVAL_TICKS = 600;
    public static final double AMBIENT_RANGE = 16.0;

    public FactorEntity(EntityType<? extends FactorEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        // Deliberately empty: she stands in the spot she was placed on.
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_NAME, "");
    }

    /** Bind her to her commitment and owner. */
    public void bind(UUID commitment, UUID owner, String ownerName) {
        this.commitmentId = commitment;
        this.ownerId = owner;
        this.entityData.set(OWNER_NAME, ownerName);
    }

    public UUID commitmentId() { return commitmentId; }
    public UUID ownerId() { return ownerId; }
    public String ownerName() { return this.entityData.get(OWNER_NAME); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Null ids are not written, so they load back as null. A factor without a commitment id is
        // never discarded by the once-a-second check and refuses every interaction as closed.
        if (commitmentId != null) output.store("jrhvendor_commitment", UUIDUtil.CODEC, commitmentId);
        if (ownerId != null)      output.store("jrhvendor_owner",      UUIDUtil.CODEC, ownerId);
        // Always written, even empty, so a load never sees a missing name.
        output.putString("jrhvendor_owner_name", ownerName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.commitmentId = input.read("jrhvendor_commitment", UUIDUtil.CODEC).orElse(null);
        this.ownerId      = input.read("jrhvendor_owner",      UUIDUtil.CODEC).orElse(null);
        this.entityData.set(OWNER_NAME, input.getStringOr("jrhvendor_owner_name", ""));
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Never target anybody.
        super.setTarget(null);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return false;
    }

    /**
     * Only living non-player attackers are blocked. Damage with no causing entity, such as falls
     * or lava, still applies, as does damage from players.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Living attackers other than players do no damage.
        if (source.getEntity() instanceof LivingEntity attacker) {
            if (!(attacker instanceof Player)) return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public void push(Entity entity) { /* inert */ }

    @Override
    public boolean isPushedByFluid() { return false; }

    @Override
    public PushReaction getPistonPushReaction() {
        // Pistons neither move her nor break her.
        return PushReaction.IGNORE_ENTITY;
    }

    public void knockback(double strength, double x, double z, DamageSource source, float amount, boolean flag) {
        // No knockback.
    }

    @Override
    public boolean canBeLeashed() { return false; }

    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public boolean requiresCustomPersistence() { return true; }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) { /* no loot */ }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // no loot
    }

    protected boolean shouldDropLoot(ServerLevel level) { return false; }

    @Override
    public boolean shouldDropExperience() { return false; }

    /**
     * Once a second, discard her if her commitment is gone or no longer placed.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // An unbound factor is never checked or discarded here.
        if (commitmentId == null) return;
        // Cheap re-check once every second.
        if ((this.tickCount % 20) != 0) return;
        MinecraftServer server = level.getServer();
        VendorCommitment c = VendorVaults.get(server).commitment(commitmentId);
        if (c == null || !c.isPlaced()) {
            this.discard();
        }
    }

    @Override
    public void die(DamageSource source) {
        // Close any open trade session before she dies.
        setTradingPlayer(null);
        if (level() instanceof ServerLevel sl && commitmentId != null) {
            MinecraftServer server = sl.getServer();
            VendorVaults saved = VendorVaults.get(server);
            VendorCommitment commitment = saved.commitment(commitmentId);
            // Only a commitment that is still placed is reported to the ledger, which avoids
            // settling a commitment that was already taken down.
            if (commitment != null && commitment.isPlaced()) {
                VendorLedger.onKilled(server, saved, commitment, sl.dimension().identifier(),
                        blockPosition(), causeOf(source), server.overworld().getGameTime());
            }
            // Cleared so a repeated die call cannot report the same kill twice.
            commitmentId = null;
        }
        super.die(source);
    }

    /** The killing player's name if there was one, otherwise the damage type's message id. */
    public static String causeOf(DamageSource source) {
        if (source.getEntity() instanceof Player player) {
            return player.getName().getString();
        }
        return source.type().msgId();
    }

    // --- sounds --------------------------------------------------------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BOOK_PAGE_TURN;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    public int getAmbientSoundInterval() {
        // 600 ticks is thirty seconds at 20 ticks per second.
        return AMBIENT_INTERVAL_TICKS;
    }

    /**
     * Only make the ambient sound if a player is within 16 blocks to hear it.
     */
    @Override
    public void playAmbientSound() {
        if (level().getNearestPlayer(this, AMBIENT_RANGE) == null) return;
        super.playAmbientSound();
    }

    @Override
    protected float getSoundVolume() {
        return 0.6f;
    }

    // --- trading -------------------------------------------------------------

    /**
     * Interacting with her opens her till, provided nobody else is trading with
     * her and the lock on her owner's vault can be taken.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client reports success without deciding anything; the server makes every decision
        // below.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        MinecraftServer server = level().getServer();
        if (server == null || commitmentId == null) {
            return refuse(sp, "message.jrhvendor.shop_closed");
        }

        VendorVaults saved = VendorVaults.get(server);
        VendorCommitment commitment = saved.commitment(commitmentId);
        if (commitment == null || !commitment.isPlaced()) {
            return refuse(sp, "message.jrhvendor.shop_closed");
        }

        // One till per factor.
        if (tradingPlayer != null || session != null) {
            return refuse(sp, "message.jrhvendor.shop_busy");
        }

        VaultLock.Holder holder = VaultLock.Holder.buyer(sp.getUUID());
        // The lock is keyed by the owner, not this factor, so two factors of the same owner cannot
        // have tills open at once.
        if (!VaultLock.DEFAULT.acquire(commitment.owner(), holder)) {
            // The owner's vault is held by someone else.
            return refuse(sp, "message.jrhvendor.shop_busy");
        }

        session = new TradeSession(saved, commitment.owner(), VaultLock.DEFAULT,
                holder, sp, commitmentId);
        if (session.offers().isEmpty()) {
            // Nothing purchasable — say so rather than opening an empty till.
            session.close();
            session = null;
            return refuse(sp, "message.jrhvendor.no_trades");
        }
        // Set before the screen opens, because stillValid requires the viewing player to be the
        // trading player.
        setTradingPlayer(sp);
        openTradingScreen(sp,
                Component.translatable("gui.jrhvendor.shop_title",
                        ownerName().isEmpty() ? "?" : ownerName()),
                1);
        return InteractionResult.SUCCESS;
    }

    /** Tell the player why, as an overlay message. */
    private static InteractionResult refuse(ServerPlayer player, String key) {
        player.sendOverlayMessage(Component.translatable(key));
        // Refusals still return SUCCESS, so the interaction is consumed with only the overlay
        // message shown.
        return InteractionResult.SUCCESS;
    }

    /** Sets the trading player; clearing it closes the open session. */
    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
        if (player == null && session != null) {
            // The buyer is gone: close the session and let somebody else in.
            session.close();
            session = null;
        }
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    // --- Merchant interface --------------------------------------------------

    private static final MerchantOffers EMPTY_OFFERS = new MerchantOffers();

    @Override
    public MerchantOffers getOffers() {
        // With no open session she offers nothing, whoever asks.
        return session != null ? session.offers() : EMPTY_OFFERS;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) { /* ignored — core decides */ }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The session records the completed trade.
        if (session != null) session.onTraded(offer);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
        // no-op
    }

    @Override
    public int getVillagerXp() { return 0; }

    @Override
    public void overrideXp(int xp) { /* no-op */ }

    @Override
    public boolean showProgressBar() { return false; }

    @Override
    public boolean canRestock() { return false; }

    @Override
    public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }

    @Override
    public boolean isClientSide() { return level().isClientSide(); }

    @Override
    public boolean stillValid(Player player) {
        // The trade menu stays valid only while she is alive, the same player is trading, and the
        // session is open. Any one of these failing closes it.
        return this.isAlive() && tradingPlayer == player && session != null && session.isOpen();
    }

    public Optional<BlockPos> homePos() {
        // Her current block position, wherever that now is.
        return Optional.of(blockPosition());
    }
}
