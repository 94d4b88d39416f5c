package com.soldelio.vendor.vault;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-level store of every player vault and vendor commitment. One global
 * file kept in the overworld's data storage, not per-dimension.
 */
public final class VendorVaults extends SavedData {

    public static final String FILE_ID = "jrhvendor_vaults";

    /**
     * Keys are encoded as UUID strings so they can serve as map keys.
     */
    public static final Codec<VendorVaults> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, PlayerVault.CODEC).optionalFieldOf("vaults", Map.of())
                    .forGetter(v -> v.vaults),
            VendorCommitment.CODEC.listOf().optionalFieldOf("commitments", List.of())
                    .forGetter(VendorVaults::commitmentList)
    ).apply(i, VendorVaults::new));

    public static final SavedDataType<VendorVaults> TYPE = new SavedDataType<>(
            JRHVendor.id(FILE_ID),
            VendorVaults::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    /** The cap on simultaneous vendor commitments per player. */
    public static final int MAX_VENDORS_PER_PLAYER = 3;

    /**
     * Vault order does not matter. Commitments use a LinkedHashMap so allCommitments and the saved
     * list keep insertion order.
     */
    private final Map<UUID, PlayerVault> vaults;
    private final Map<UUID, VendorCommitment> commitments;

    public VendorVaults() {
        this.vaults = new HashMap<>();
        this.commitments = new LinkedHashMap<>();
    }

    private VendorVaults(Map<UUID, PlayerVault> vaults, List<VendorCommitment> commitments) {
        this.vaults = new HashMap<>(vaults);
        this.commitments = new LinkedHashMap<>();
        // A duplicate id keeps the first entry's position but takes the later entry's value.
        for (VendorCommitment c : commitments) {
            this.commitments.put(c.id(), c);
        }
    }

    private List<VendorCommitment> commitmentList() {
        return List.copyOf(commitments.values());
    }

    // ===== Vendor commitments =====

    /** How many commitments {@code owner} holds. */
    public int commitmentCount(UUID owner) {
        // A linear scan over every commitment. There is no per-owner index.
        int n = 0;
        for (VendorCommitment c : commitments.values()) {
            if (c.owner().equals(owner)) {
                n++;
            }
        }
        return n;
    }

    /** Whether {@code owner} is at the per-player cap. */
    public boolean atVendorLimit(UUID owner) {
        // Uses >=, so an owner with exactly 3 commitments cannot add a fourth.
        return commitmentCount(owner) >= MAX_VENDORS_PER_PLAYER;
    }

    /** Every commitment {@code owner} holds. */
    public List<VendorCommitment> commitmentsOf(UUID owner) {
        List<VendorCommitment> out = new ArrayList<>();
        for (VendorCommitment c : commitments.values()) {
            if (c.owner().equals(owner)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Returns null for an unknown id.
     */
    public VendorCommitment commitment(UUID id) {
        return commitments.get(id);
    }

    /** Record a commitment — dirties the save data. */
    public void putCommitment(VendorCommitment commitment) {
        commitments.put(commitment.id(), commitment);
        setDirty();
    }

    /** Remove a commitment, dirtying the save data if one was present. */
    public void removeCommitment(UUID id) {
        if (commitments.remove(id) != null) {
            setDirty();
        }
    }

    /** Every commitment, insertion-ordered. */
    public Collection<VendorCommitment> allCommitments() {
        // A snapshot, not a live view.
        return List.copyOf(commitments.values());
    }

    public int totalCommitments() {
        return commitments.size();
    }

    /** Retrieve-or-create the server's vault store. */
    public static VendorVaults get(MinecraftServer server) {
        // Always the overworld, so every dimension shares this one store.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** The vault for {@code owner}; created empty on first access, which dirties the store. */
    public PlayerVault vault(UUID owner) {
        // setDirty runs only when a vault is created. Fetching an existing vault does not dirty
        // the store, even if the caller then mutates it.
        return vaults.computeIfAbsent(owner, ignored -> {
            setDirty();
            return new PlayerVault();
        });
    }

    /** The vault for {@code owner} if it exists, or null — never auto-creates. */
    public PlayerVault peek(UUID owner) {
        // Use this on read-only paths so that looking up a player does not create and save an
        // empty vault.
        return vaults.get(owner);
    }

    public boolean has(UUID owner) {
        return vaults.containsKey(owner);
    }

    /** Owners of every existing vault. */
    public Set<UUID> owners() {
        // A snapshot; adding vaults later does not change the returned set.
        return Set.copyOf(vaults.keySet());
    }

    public int vaultCount() {
        return vaults.size();
    }

    /** Mark dirty after vault mutations made outside this class. */
    public void markChanged() {
        // PlayerVault has no link to this store. Mutations made through it are not saved unless
        // this is called.
        setDirty();
    }
}
