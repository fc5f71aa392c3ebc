/*
 * Intercepts the four-argument block-state setter on server worlds and cancels the change,
 * returning false, when the position is protected, lobby editing is off for that world, and
 * shouldReject approves rejecting the swap from the current to the new state.
 */
package com.melmevik.cubaoutils.mixin;

import com.melmevik.cubaoutils.game.CubaoLobbyProtection;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class LobbyWorldMixin {
	@Inject(method = "setBlockState(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
	private void cubaoutils$protectLobby(
		class_2338 pos,
		class_2680 newState,
		int flags,
		int maxUpdateDepth,
		CallbackInfoReturnable<Boolean> cir
	) {
		if ((Object) this instanceof class_3218 world) {
			// Unprotected positions and changes made while editing is active pass through
			// untouched; shouldReject is only consulted otherwise.
			if (!CubaoLobbyProtection.isProtected(world, pos) || CubaoLobbyProtection.isEditing(world)) {
				return;
			}
			if (CubaoLobbyProtection.shouldReject(world, pos, world.method_8320(pos), newState)) {
				cir.setReturnValue(false);
			}
		}
	}
}
