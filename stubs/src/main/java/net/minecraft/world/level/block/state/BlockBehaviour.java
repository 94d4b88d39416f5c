// Stand-in for Minecraft 26.3's BlockBehaviour: a block's properties and its overridable use behaviour.
package net.minecraft.world.level.block.state;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final String descriptionId;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        ResourceKey<Block> id = Objects.requireNonNull(properties.id, "Block id not set");
        this.descriptionId = "block." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    /** Called when a player uses the block with an empty hand or an item that did nothing. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private SoundType soundType = SoundType.STONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        /**
         * Only the destroy time is set, unlike vanilla, where this sets both destroy time and
         * explosion resistance.
         */
        public Properties strength(float strength) {
            this.destroyTime = strength;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }
}
