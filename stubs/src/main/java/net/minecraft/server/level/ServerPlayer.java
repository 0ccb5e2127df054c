// Stand-in for Minecraft 1.20.1: ServerPlayer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    /** Host side: the game modes, as /gamemode names them. */
    public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** Forge: the part of the persistent data a player keeps across respawns */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private GameMode gameMode = GameMode.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, Level.GROUND_TOP + 1, 0), 0f, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public ServerLevel serverLevel() { return m_284548_(); }

    // ---- game mode and permissions ----

    /** Host side: the game mode. */
    public GameMode getGameMode() { return gameMode; }

    /** Host side: sets the game mode and the abilities it gives. */
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
        Abilities a = m_150110_();
        a.f_35937_ = mode == GameMode.CREATIVE;
        a.f_35934_ = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        a.f_35936_ = a.f_35934_;
        a.f_35935_ = mode == GameMode.SPECTATOR || (a.f_35935_ && mode == GameMode.CREATIVE);
        a.f_35938_ = mode == GameMode.SURVIVAL || mode == GameMode.CREATIVE;
    }

    @Override
    public boolean m_7500_() { return gameMode == GameMode.CREATIVE; }

    public boolean isCreative() { return m_7500_(); }

    @Override
    public boolean m_5833_() { return gameMode == GameMode.SPECTATOR; }

    public boolean isSpectator() { return m_5833_(); }

    /** Host side: the operator level from the server's op list (4 operator, 0 not). */
    public int getPermissionLevel() { return f_8924_.m_129944_(m_36316_()); }

    /** Host side: /op (level above 0) and /deop. */
    public void setPermissionLevel(int level) {
        if (level > 0) f_8924_.m_6846_().op(m_36316_());
        else f_8924_.m_6846_().deop(m_36316_());
    }

    /** hasPermissions */
    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }

    /** createCommandSourceStack: commands this player runs */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, m_284548_(), m_20182_(), getPermissionLevel(), m_36316_().getName(), this);
    }

    public CommandSourceStack createCommandSourceStack() { return m_20203_(); }

    // ---- messages ----

    /** sendSystemMessage: a chat line */
    @Override
    public void m_213846_(Component message) { System.out.println("[chat] " + message.getString()); }

    /** displayClientMessage: the action bar, or chat */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** playNotifySound: the player's client plays it */
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound] " + sound.m_11660_());
    }

    // ---- host side: what the game takes from the mouse and keys ----

    /** Host side: use (right-click) the item in a hand; the item's use may replace the held stack. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (m_5833_() || stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        if (result.m_19095_() != stack) m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** Host side: use (right-click) a block face: RightClickBlock event (cancelable), then the block's use. */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (m_6144_() && !m_21205_().m_41619_()) return InteractionResult.PASS;
        return m_9236_().m_8055_(pos).m_60664_(m_9236_(), this, hand, hit);
    }

    /** Host side: break (mine) a block: BlockEvent.BreakEvent (canceled: the block stays), then the block is destroyed, dropping it unless creative. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (m_5833_() || state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos, state, this))) return false;
        return m_9236_().m_46953_(pos, !m_7500_(), this);
    }

    /** Host side: turn the head to look at a point. */
    public void lookAt(double x, double y, double z) {
        double dx = x - m_20185_(), dy = y - m_20188_(), dz = z - m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        f_20885_ = m_146908_();
        f_20883_ = m_146908_();
    }

    // ---- moving ----

    /** teleportTo(level, x, y, z, yRot, xRot): across levels the player leaves the old one and joins the new one */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_8127_();
        if (level != from) {
            from.removeEntity(this);
            m_284535_(level);
            m_7678_(x, y, z, yRot, xRot);
            level.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        f_19789_ = 0;
    }

    // ---- death and respawn ----

    /** die: the death message goes to every player */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        if (!wasDead && f_20890_) f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    /** restoreFrom(old, keepEverything): what a new player body takes over from the old one */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128423_(PERSISTED_NBT_TAG).m_6426_());
        setGameMode(old.gameMode);
        if (keepEverything) {
            m_150109_().m_36035_(old.m_150109_().m_36026_(new net.minecraft.nbt.ListTag()));
            m_21153_(old.m_21223_());
        }
    }

    /**
     * Host side: the respawn button. A new player body at the overworld's spawn takes over from this one
     * (PlayerEvent.Clone, wasDeath), replaces it in the player list and joins the overworld.
     */
    public ServerPlayer respawn() {
        ServerLevel overworld = f_8924_.m_129783_();
        ServerPlayer fresh = new ServerPlayer(f_8924_, overworld, m_36316_());
        fresh.m_9015_(this, !m_21224_());
        fresh.m_20234_(m_19879_());
        fresh.f_8906_ = f_8906_;
        m_284548_().removeEntity(this);
        m_142687_(RemovalReason.DISCARDED);
        f_8924_.m_6846_().remove(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, this, m_21224_()));
        f_8924_.m_6846_().add(fresh);
        overworld.addPlayer(fresh);
        ResourceKey<Level> from = m_284548_().m_46472_();
        if (from != overworld.m_46472_())
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(fresh, from, overworld.m_46472_()));
        return fresh;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameMode.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) setGameMode(GameMode.values()[tag.m_128451_("playerGameType")]);
    }
}
