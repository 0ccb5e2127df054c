// Stand-in for Minecraft 1.20.1: Entity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean m_146965_() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable, noGravity, silent, shiftKeyDown;
    private int remainingFireTicks;
    private int airSupply = 300;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> capabilityListeners = new ArrayList<>();

    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** tickCount */
    public int f_19797_;
    /** noCulling */
    public boolean f_19811_;
    /** noPhysics */
    public boolean f_19794_;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** fallDistance */
    public float f_19789_;
    /** invulnerableTime */
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        gatherCapabilities();
    }

    /** Forge: fires AttachCapabilitiesEvent on the FORGE bus and keeps the attached providers. */
    private void gatherCapabilities() {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
        capabilityListeners.addAll(event.getListeners());
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    public Level level() { return m_9236_(); }

    /** setLevel (host: changing dimension) */
    public void m_284535_(Level level) { this.level = level; }

    /** getId */
    public int m_19879_() { return id; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    public UUID getUUID() { return m_20148_(); }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** getStringUUID */
    public String m_20149_() { return uuid.toString(); }

    public String getStringUUID() { return m_20149_(); }

    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** damageSources */
    public DamageSources m_269291_() { return level.m_269111_(); }

    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }

    public RandomSource getRandom() { return m_217043_(); }

    // ---- position and rotation ----

    /** getX */
    public final double m_20185_() { return x; }

    public final double getX() { return x; }

    /** getY */
    public final double m_20186_() { return y; }

    public final double getY() { return y; }

    /** getZ */
    public final double m_20189_() { return z; }

    public final double getZ() { return z; }

    /** getY(scale): a height along the box, 0 = feet, 1 = top */
    public double m_20227_(double scale) { return y + m_20206_() * scale; }

    /** position */
    public final Vec3 m_20182_() { return new Vec3(x, y, z); }

    public final Vec3 position() { return m_20182_(); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public BlockPos blockPosition() { return m_20183_(); }

    /** getYRot */
    public float m_146908_() { return yRot; }

    public float getYRot() { return m_146908_(); }

    /** getXRot */
    public float m_146909_() { return xRot; }

    public float getXRot() { return m_146909_(); }

    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }

    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        // Pitch is clamped to -90..90 by this stub's setXRot; the game's setXRot stores any finite
        // value unchanged and refuses non-finite ones.
        m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }

    /** teleportTo(x, y, z) */
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    /** copyPosition */
    public void m_20359_(Entity other) { m_7678_(other.x, other.y, other.z, other.yRot, other.xRot); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** setOnGround */
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** move: straight move; without noPhysics it stops on the first non-air block below. */
    public void m_6478_(MoverType mover, Vec3 delta) {
        double nx = x + delta.f_82479_, ny = y + delta.f_82480_, nz = z + delta.f_82481_;
        boolean ground = false;
        // Only downward motion is checked, against the block column at the destination x/z; the
        // game collides along every axis with block shapes.
        if (!f_19794_ && level != null && delta.f_82480_ <= 0) {
            int from = (int) Math.floor(y - 1e-4), to = (int) Math.floor(ny);
            for (int by = from; by >= to; by--) {
                if (by + 1 > y + 1e-4) continue;
                if (!level.m_8055_(BlockPos.m_274561_(nx, by, nz)).m_60795_()) {
                    ny = by + 1;
                    ground = true;
                    break;
                }
            }
        }
        m_6034_(nx, ny, nz);
        if (ground) {
            onGround = true;
            f_19789_ = 0;
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        } else {
            onGround = delta.f_82480_ == 0 && onGround;
            if (delta.f_82480_ < 0) f_19789_ -= (float) delta.f_82480_;
        }
    }

    /** getDirection: the horizontal facing from the y rotation */
    public Direction m_6350_() {
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    // ---- size, box, eyes ----

    /** getBbWidth */
    public float m_20205_() { return type.m_20678_(); }

    /** getBbHeight */
    public float m_20206_() { return type.m_20679_(); }

    /** getBoundingBox */
    public final AABB m_20191_() {
        double hw = m_20205_() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + m_20206_(), z + hw);
    }

    public final AABB getBoundingBox() { return m_20191_(); }

    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85f; }

    /** getEyeY */
    public final double m_20188_() { return y + m_20192_(); }

    public final double getEyeY() { return m_20188_(); }

    /** getEyePosition */
    public final Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    /** getEyePosition(partialTick) */
    public final Vec3 m_20299_(float partialTick) { return m_146892_(); }

    /** getViewVector(partialTick): unit vector of the x/y rotation */
    public final Vec3 m_20252_(float partialTick) {
        // partialTick is ignored and the current rotation is used; for values other than 1 the
        // game blends from yRotO/xRotO toward it.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0f); }

    // ---- distances ----

    /** distanceTo */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public float distanceTo(Entity other) { return m_20270_(other); }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public double distanceToSqr(Entity other) { return m_20280_(other); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public double distanceToSqr(Vec3 v) { return m_20238_(v); }

    // ---- ticking ----

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** baseTick */
    public void m_6075_() {
        f_19797_++;
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (onGround && !f_19794_ && level != null && level.m_8055_(BlockPos.m_274561_(x, y - 0.01, z)).m_60795_()) onGround = false;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        // The fixed -128 cut-off removes the entity as KILLED; the game measures 64 below the
        // level's minimum build height and discards a plain entity.
        if (y < -128) m_6074_();
    }

    // ---- removal ----

    /** remove */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.m_146965_()) capabilityListeners.forEach(Runnable::run);
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
        // The vehicle link is dropped for any reason; the game stops riding only when the stored
        // reason destroys the entity, and also notifies the level callback.
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public void discard() { m_146870_(); }

    /** kill */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }

    public boolean isRemoved() { return m_213877_(); }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    public boolean isAlive() { return m_6084_(); }

    // ---- NBT ----

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Pos and Rotation are written as compounds with named keys; the game writes them as
        // lists, and also saves Motion, FallDistance, Fire and Air.
        CompoundTag pos = new CompoundTag();
        pos.m_128347_("X", x);
        pos.m_128347_("Y", y);
        pos.m_128347_("Z", z);
        tag.m_128365_("Pos", pos);
        CompoundTag rot = new CompoundTag();
        rot.m_128350_("Yaw", yRot);
        rot.m_128350_("Pitch", xRot);
        tag.m_128365_("Rotation", rot);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", textJson(customName));
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (invulnerable) tag.m_128379_("Invulnerable", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (silent) tag.m_128379_("Silent", true);
        tag.m_128379_("OnGround", onGround);
        // Tags are written as a compound of true flags; the game writes a list of strings.
        if (!tags.isEmpty()) {
            CompoundTag t = new CompoundTag();
            for (String s : tags) t.m_128379_(s, true);
            tag.m_128365_("Tags", t);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((key, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> s) caps.m_128365_(key.toString(), s.serializeNBT());
        });
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        ListTag riders = new ListTag();
        for (Entity p : passengers) {
            CompoundTag t = new CompoundTag();
            if (p.m_20086_(t)) riders.add(t);
        }
        if (!riders.isEmpty()) tag.m_128365_("Passengers", riders);
        return tag;
    }

    /** save: id and data, as a level keeps it; false (nothing written) for a rider, saved with its vehicle */
    public boolean m_20223_(CompoundTag tag) { return !m_20159_() && m_20086_(tag); }

    /** saveAsPassenger: id and data; false for a removed entity or a player (players are saved apart) */
    public boolean m_20086_(CompoundTag tag) {
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Any removed entity is refused here; the game still saves one removed as
        // UNLOADED_TO_CHUNK, because that reason allows saving.
        if (m_213877_() || this instanceof Player || id == null) return false;
        tag.m_128359_("id", id.toString());
        m_20240_(tag);
        return true;
    }

    /** A name as the game writes CustomName: JSON text, {"text":...}. */
    private static String textJson(Component name) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // Only the plain string is kept, so a translated or styled name is saved as literal text;
        // the game serializes the whole component.
        json.addProperty("text", name.getString());
        return json.toString();
    }

    /** CustomName read back: JSON text (a string, {"text":...} or {"translate":...}), as the game's command data takes it. */
    private static Component textFromJson(String json) {
        try {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            com.google.gson.JsonObject o = e.getAsJsonObject();
            if (o.has("translate")) return Component.m_237115_(o.get("translate").getAsString());
            // Other JSON text forms, such as arrays, give null, and extra parts are dropped,
            // unlike the game's full text parser.
            return o.has("text") ? Component.m_237113_(o.get("text").getAsString()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** load */
    @SuppressWarnings("unchecked")
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.m_128469_("Pos");
            m_6034_(pos.m_128459_("X"), pos.m_128459_("Y"), pos.m_128459_("Z"));
        }
        if (tag.m_128441_("Rotation")) {
            CompoundTag rot = tag.m_128469_("Rotation");
            m_146922_(rot.m_128457_("Yaw"));
            m_146926_(rot.m_128457_("Pitch"));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? textFromJson(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        silent = tag.m_128471_("Silent");
        onGround = tag.m_128471_("OnGround");
        tags.clear();
        if (tag.m_128441_("Tags")) tags.addAll(tag.m_128469_("Tags").m_128431_());
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("ForgeCaps")) {
            CompoundTag caps = tag.m_128469_("ForgeCaps");
            capabilities.forEach((key, provider) -> {
                if (provider instanceof ICapabilitySerializable<?> s && caps.m_128441_(key.toString()))
                    ((ICapabilitySerializable<Tag>) s).deserializeNBT(caps.m_128423_(key.toString()));
            });
        }
        m_7378_(tag);
    }

    /** Forge: getPersistentData, saved under ForgeData */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- Forge capabilities ----

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> result = provider.getCapability(cap, side);
            if (result.isPresent()) return result;
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    // ---- names and tags ----

    /** getName */
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.m_20675_());
    }

    public Component getName() { return m_7755_(); }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** setCustomName */
    public void m_6593_(Component name) { this.customName = name; }

    /** getCustomName */
    public Component m_7770_() { return customName; }

    /** hasCustomName */
    public boolean m_8077_() { return customName != null; }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    /** isCustomNameVisible */
    public boolean m_20151_() { return customNameVisible; }

    /** getTags */
    public Set<String> m_19880_() { return tags; }

    /** addTag */
    public boolean m_20137_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    /** sendSystemMessage: an entity that is not a player ignores messages */
    public void m_213846_(Component message) {
    }

    public void sendSystemMessage(Component message) { m_213846_(message); }

    // ---- flags ----

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }

    public boolean isInvulnerable() { return m_20147_(); }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }

    /** setSilent */
    public void m_20225_(boolean silent) { this.silent = silent; }

    /** isSilent */
    public boolean m_20067_() { return silent; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** isInWater: the stand-in world has no fluids */
    public boolean m_20069_() { return false; }

    /** isOnFire */
    public boolean m_6060_() { return remainingFireTicks > 0; }

    /** clearFire */
    public void m_20095_() { remainingFireTicks = 0; }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        // Here an invulnerable entity is hurt by any source that has a causing entity; the game
        // lets through only sources in the bypasses-invulnerability tag or from a creative player.
        return removalReason != null || invulnerable && source.m_7639_() == null;
    }

    /** hurt: a plain entity takes no damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** getAirSupply */
    public int m_20146_() { return airSupply; }

    /** setAirSupply */
    public void m_20301_(int air) { this.airSupply = air; }

    /** getMaxAirSupply */
    public int m_6062_() { return 300; }

    /** interact (a player uses this entity) */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** isPickable */
    public boolean m_6087_() { return false; }

    /** isAttackable */
    public boolean m_6097_() { return true; }

    /** isPushable */
    public boolean m_6094_() { return false; }

    /** push(Entity): moves this entity a little away from the other one */
    public void m_7334_(Entity other) {
        double dx = x - other.x, dz = z - other.z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        // Only this entity moves, by 0.05 over the larger axis gap: dx 1, dz 0.5 adds (0.05, 0,
        // 0.025). The game also pushes the other entity and scales the push differently.
        double s = 0.05 / d;
        m_20334_(deltaMovement.f_82479_ + dx * s, deltaMovement.f_82480_, deltaMovement.f_82481_ + dz * s);
    }

    /** getPickRadius */
    public float m_6143_() { return 0f; }

    // ---- pose ----

    /** getPose */
    public Pose m_20089_() { return pose; }

    /** setPose */
    public void m_20124_(Pose pose) { this.pose = pose; }

    /** hasPose */
    public boolean m_217003_(Pose pose) { return this.pose == pose; }

    // ---- riding ----

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }

    /** getVehicle */
    public Entity m_20202_() { return vehicle; }

    /** startRiding */
    public boolean m_20329_(Entity target) {
        // Riding anything already gives false; the game dismounts first and mounts the new target,
        // after checks such as whether it accepts passengers.
        if (target == this || vehicle != null) return false;
        vehicle = target;
        target.passengers.add(this);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** getPassengers */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    /** rideTick: a passenger ticks standing still, then its vehicle seats it */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        // The passenger is seated at the vehicle's own x, y, z; the game adds the riding offsets
        // of both to y.
        if (vehicle != null) vehicle.m_7332_(this);
    }

    /** positionRider: the passenger sits where this entity is */
    protected void m_7332_(Entity passenger) { passenger.m_6034_(x, y, z); }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }

    // ---- sounds and drops ----

    /** playSound(sound, volume, pitch): a sound heard by everyone near the entity */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // The source is always NEUTRAL here; the game asks getSoundSource, which monsters override
        // to HOSTILE.
        if (!silent && sound != null && level != null)
            level.m_6263_(null, x, y, z, sound, SoundSource.NEUTRAL, volume, pitch);
    }

    /** playSound(sound) */
    public void m_216990_(SoundEvent sound) { m_5496_(sound, 1.0f, 1.0f); }

    /** spawnAtLocation(stack) */
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0f); }

    /** spawnAtLocation(stack, yOffset) */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(item);
        return item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id
                + String.format(", x=%.2f, y=%.2f, z=%.2f", x, y, z) + (m_213877_() ? ", removed=" + removalReason : "") + "]";
    }
}
