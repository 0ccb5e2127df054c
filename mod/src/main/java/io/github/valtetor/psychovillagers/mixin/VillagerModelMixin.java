/*
 * Before each setupAnim, sets seven model parts back to visible and then hides some of them
 * according to the entity. Dying villagers in PsychoHeadExplosionCache lose all seven parts plus
 * m_7491_(false). Dying villagers in PsychoDeathCache lose only body, arms, f_171048_ and
 * f_171049_. HeadlessVillagerEntity always loses f_104036_, f_104037_ and f_104038_ plus
 * m_7491_(false).
 */
package io.github.valtetor.psychovillagers.mixin;

import io.github.valtetor.psychovillagers.client.PsychoDeathCache;
import io.github.valtetor.psychovillagers.client.PsychoHeadExplosionCache;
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
	@Final
	@Shadow
	private ModelPart f_171048_;
	@Final
	@Shadow
	private ModelPart f_171049_;

	@Shadow
	public abstract void m_7491_(boolean bl);

	@Inject(method = "setupAnim", at = @At("HEAD"))
	private void psychoVillagers$renderOnlyHeadDuringDeath(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callbackInfo) {
		// body and arms are looked up by child name under f_171047_ on every call.
		ModelPart body = this.f_171047_.m_171324_("body");
		ModelPart arms = this.f_171047_.m_171324_("arms");

		// Visibility flags live on the model object, so parts hidden for one entity would stay
		// hidden for the next setupAnim call without this reset.
		body.f_104207_ = true;
		arms.f_104207_ = true;
		this.f_171048_.f_104207_ = true;
		this.f_171049_.f_104207_ = true;
		this.f_104036_.f_104207_ = true;
		this.f_104037_.f_104207_ = true;
		this.f_104038_.f_104207_ = true;

		if (entity instanceof Villager && !(entity instanceof HeadlessVillagerEntity)) {
			Villager villager = (Villager) entity;
			// A villager whose f_20919_ is zero or less keeps every part visible.
			if (villager.f_20919_ <= 0) {
				return;
			}

			// This check comes before the death-cache check, so a villager listed in both caches
			// gets the full hide.
			if (PsychoHeadExplosionCache.contains(villager.m_20148_())) {
				body.f_104207_ = false;
				arms.f_104207_ = false;
				this.f_171048_.f_104207_ = false;
				this.f_171049_.f_104207_ = false;
				this.f_104036_.f_104207_ = false;
				this.f_104037_.f_104207_ = false;
				this.f_104038_.f_104207_ = false;
				this.m_7491_(false);
				return;
			}

			if (!PsychoDeathCache.contains(villager.m_20148_())) {
				return;
			}

			// f_104036_, f_104037_ and f_104038_ stay visible here, and m_7491_ is not called.
			body.f_104207_ = false;
			arms.f_104207_ = false;
			this.f_171048_.f_104207_ = false;
			this.f_171049_.f_104207_ = false;
			return;
		}

		// Headless entities skip the f_20919_ check, so these parts are hidden on every frame, not
		// only while dying.
		if (entity instanceof HeadlessVillagerEntity) {
			this.f_104037_.f_104207_ = false;
			this.f_104038_.f_104207_ = false;
			this.f_104036_.f_104207_ = false;
			this.m_7491_(false);
		}
	}
}
