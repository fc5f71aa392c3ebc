/*
 * Defines the four team colours, each with an id, a chat formatting and a 24-bit RGB value, plus
 * helpers for translation keys, cycling to the next colour and parsing user text.
 */
package com.melmevik.cubaoutils.game;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public enum TotemColor {
	RED("red", class_124.field_1061, 0xE84545),
	GREEN("green", class_124.field_1060, 0x55C85A),
	BLUE("blue", class_124.field_1075, 0x42BCEB),
	PURPLE("purple", class_124.field_1076, 0xB65CDE);

	private final String id;
	private final class_124 formatting;
	private final int rgb;

	TotemColor(String id, class_124 formatting, int rgb) {
		this.id = id;
		this.formatting = formatting;
		// Masking keeps only the low 24 bits, so any alpha or sign bits in a passed value are
		// dropped.
		this.rgb = rgb & 0xFFFFFF;
	}

	public String id() {
		return id;
	}

	public class_124 formatting() {
		return formatting;
	}

	public int rgb() {
		return rgb;
	}

	public String nameKey() {
		return "cubaoutils.team." + id;
	}

	public class_2561 displayName() {
		return class_2561.method_43471("cubaoutils.team." + id).method_27692(formatting);
	}

	/**
	 * Cycles RED to GREEN to BLUE to PURPLE and back to RED.
	 */
	public TotemColor next() {
		return switch (this) {
			case RED -> GREEN;
			case GREEN -> BLUE;
			case BLUE -> PURPLE;
			case PURPLE -> RED;
		};
	}

	public static Optional<TotemColor> fromString(String value) {
		if (value == null) {
			return Optional.empty();
		}
		// Lower-cases the text and turns hyphens and spaces into underscores before matching, so
		// "RED" and "Vermelho" both give RED; null or unmatched text gives an empty Optional.
		String normalized = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
		return switch (normalized) {
			case "red", "vermelho" -> Optional.of(RED);
			case "green", "verde" -> Optional.of(GREEN);
			case "blue", "azul" -> Optional.of(BLUE);
			case "purple", "roxo", "roxa" -> Optional.of(PURPLE);
			default -> Optional.empty();
		};
	}
}
