/*
 * Hooks the head of VillagerModel's setupAnim to switch model parts on and off before the normal
 * animation code runs. It first sets f_104207_ to true on all seven parts it touches. It then
 * clears that flag by entity type. For a Villager that is not a HeadlessVillagerEntity, it clears
 * body, arms, f_171048_ and f_171049_, but only when f_20919_ is above zero and the villager's
 * m_20148_() value is in PsychoDeathCache. For a HeadlessVillagerEntity, it clears f_104036_,
 * f_104037_ and f_104038_ and calls m_7491_(false).
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.client.PsychoDeathCache;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VillagerModel.class)
public abstract class VillagerModelMixin<T extends Entity> {

    @Final
    @Shadow
    private ModelPart f_171047_;
    @Final
    @Shadow
    private ModelPart f_104036_;
    @Final
    @Shadow
    private ModelPart f_104037_;
    @Final
    @Shadow
    private ModelPart f_104038_;

    @Shadow
    public abstract void m_7491_(boolean visible);

    @Final
    @Shadow
    private ModelPart f_171048_;
    @Final
    @Shadow
    private ModelPart f_171049_;

    @Inject(method = "setupAnim", at = @At("HEAD"))
    private void psychoVillagers$renderOnlyHeadDuringDeath(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {

        ModelPart body = f_171047_.m_171324_("body");
        ModelPart arms = f_171047_.m_171324_("arms");

        // The flags live on the model instance between calls, so without this reset a part cleared
        // for one entity would stay cleared for the next entity passed in.
        body.f_104207_ = true;
        arms.f_104207_ = true;
        f_171048_.f_104207_ = true;
        f_171049_.f_104207_ = true;

        f_104036_.f_104207_ = true;
        f_104037_.f_104207_ = true;
        f_104038_.f_104207_ = true;

        if (entity instanceof Villager && !(entity instanceof HeadlessVillagerEntity)) {
            Villager villagerEntity = (Villager) entity;

            // Both tests must pass: if f_20919_ is above zero but the villager is not cached, or
            // cached while f_20919_ is zero, every part stays at true.
            if (villagerEntity.f_20919_ > 0 && PsychoDeathCache.contains(villagerEntity.m_20148_())) {
                body.f_104207_ = false;
                arms.f_104207_ = false;

                f_171048_.f_104207_ = false;
                f_171049_.f_104207_ = false;
            }
        } else if (entity instanceof HeadlessVillagerEntity) {
            f_104037_.f_104207_ = false;
            f_104038_.f_104207_ = false;

            f_104036_.f_104207_ = false;

            m_7491_(false);
        }
    }
}
