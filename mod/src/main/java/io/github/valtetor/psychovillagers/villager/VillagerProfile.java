/*
 * Holds a villager's four personality traits; random() fills each one independently from the
 * calling thread's generator.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Personality of a villager. Every trait is in 0..1.
 */
public record VillagerProfile(float talkativeness, float meanness, float honesty, float courage) {

	public static VillagerProfile random() {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		// nextFloat gives values from 0 inclusive up to 1 exclusive.
		return new VillagerProfile(random.nextFloat(), random.nextFloat(), random.nextFloat(), random.nextFloat());
	}
}
