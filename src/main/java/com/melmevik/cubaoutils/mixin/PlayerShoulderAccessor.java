/*
 * Exposes the player's setShoulderEntityLeft and setShoulderEntityRight methods as invokers, so
 * other code can set either shoulder's entity data directly.
 */
package com.melmevik.cubaoutils.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1657.class)
public interface PlayerShoulderAccessor {
	@Invoker("setShoulderEntityLeft")
	void cubao$setLeftShoulderEntity(class_2487 shoulderEntity);

	@Invoker("setShoulderEntityRight")
	void cubao$setRightShoulderEntity(class_2487 shoulderEntity);
}
