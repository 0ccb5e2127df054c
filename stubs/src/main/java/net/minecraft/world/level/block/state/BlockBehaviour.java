// Stand-in for Minecraft 1.20.1: BlockBehaviour, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

/** What a block is made of (its Properties) and the use hook the host calls on a right-click. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Host side: the properties this block was made with. */
    public Properties properties() {
        return properties;
    }

    /** Right-click on the block (the game's use); PASS unless a block overrides it. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace: the block was just set at pos (after the level holds it). */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    /** Block properties: plain flags for the kinds of block the stand-in world holds. */
    public static class Properties {
        boolean air;
        boolean solid = true;
        boolean collision = true;
        boolean replaceable;
        boolean occludes = true;
        boolean liquid;
        SoundType soundType = SoundType.f_56742_;
        float destroyTime = 1.5F;

        /** Host side: a solid full block with stone sounds. */
        public static Properties of() {
            return new Properties();
        }

        /** Copy of another block's properties. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties p = new Properties();
            Properties o = block.properties;
            p.air = o.air;
            p.solid = o.solid;
            p.collision = o.collision;
            p.replaceable = o.replaceable;
            p.occludes = o.occludes;
            p.liquid = o.liquid;
            p.soundType = o.soundType;
            p.destroyTime = o.destroyTime;
            return p;
        }

        /** Host side: air (empty, replaceable, no collision). */
        public Properties air() {
            air = true;
            destroyTime = 0.0F;
            return nonSolid().replaceable();
        }

        /** Host side: no collision, not solid, does not occlude. */
        public Properties nonSolid() {
            solid = false;
            collision = false;
            occludes = false;
            return this;
        }

        /** Host side: collision but not a full solid face (doors, panes, beds...). */
        public Properties thin() {
            solid = false;
            occludes = false;
            return this;
        }

        /** Host side: solid but lets light and sight through (glass). */
        public Properties nonOccluding() {
            occludes = false;
            return this;
        }

        /** Host side: water, lava. */
        public Properties liquid() {
            liquid = true;
            destroyTime = 100.0F;
            return nonSolid().replaceable();
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** Hardness: seconds-ish to break by hand; -1 cannot be broken. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties sound(SoundType sound) {
            soundType = sound;
            return this;
        }
    }
}
