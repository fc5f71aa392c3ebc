/*
 * Lists the game phases as constants with short ids for their translation keys; constant order
 * matters because CubaoNetwork sends phase ordinals.
 */
package com.melmevik.cubaoutils.game;

import net.minecraft.class_2561;

public enum GamePhase {
	LOBBY("lobby"),
	PREPARING("preparing"),
	COUNTDOWN("countdown"),
	RUNNING("running"),
	FINISHING("finishing"),
	RESETTING("resetting");

	private final String id;

	GamePhase(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public class_2561 displayName() {
		return class_2561.method_43471("cubaoutils.phase." + id);
	}
}
