/*
 * Hooks the start of the explosion's world-affecting step on server worlds and removes from its
 * affected-block list every position holding a NucleusBlock or covered by lobby protection, so the
 * later block-breaking work in that method never sees them.
 */
package com.melmevik.cubaoutils.mixin;

import com.melmevik.cubaoutils.block.NucleusBlock;
import com.melmevik.cubaoutils.game.CubaoLobbyProtection;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public abstract class ExplosionMixin {
	@Shadow
	@Final
	private class_1937 field_9187;

	@Inject(method = "affectWorld", at = @At("HEAD"))
	private void cubaoutils$keepNucleiSafeFromExplosions(boolean particles, CallbackInfo ci) {
		// Client-side worlds are left alone, since isProtected takes a server world.
		if (!(this.field_9187 instanceof class_3218)) {
			return;
		}

		((class_1927) (Object) this).method_8346().removeIf(pos ->
			this.field_9187.method_8320(pos).method_26204() instanceof NucleusBlock ||
			CubaoLobbyProtection.isProtected((class_3218) this.field_9187, pos));
	}
}
