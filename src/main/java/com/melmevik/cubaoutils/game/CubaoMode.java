/*
 * Game modes, each fixing players per team, cores per team and the base schematic name. parse maps
 * free text onto one of them.
 */
package com.melmevik.cubaoutils.game;

public enum CubaoMode {
    SOLO("solo", 1, 1, "CuboBaseSchem"),
    DUO("dupla", 2, 2, "CuboBaseDuoSchem");

    private final String id;
    private final int playersPerTeam;
    private final int coresPerTeam;
    private final String schematicName;

    CubaoMode(String id, int playersPerTeam, int coresPerTeam, String schematicName) {
        this.id = id;
        this.playersPerTeam = playersPerTeam;
        this.coresPerTeam = coresPerTeam;
        this.schematicName = schematicName;
    }

    public String id() {
        return id;
    }

    public int playersPerTeam() {
        return playersPerTeam;
    }

    public int coresPerTeam() {
        return coresPerTeam;
    }

    /** Nome base da schematic deste modo. */
    public String schematicName() {
        return schematicName;
    }

    /**
     * Null and any unrecognised name fall back to SOLO. Only "dupla" or "duo", ignoring case, give
     * DUO, so "Duo" is DUO and "trio" is SOLO. Passing a mode's own id back in returns the same
     * mode.
     */
    public static CubaoMode parse(String name) {
        if (name == null) {
            return SOLO;
        }
        if (name.equalsIgnoreCase("dupla") || name.equalsIgnoreCase("duo")) {
            return DUO;
        }
        return SOLO;
    }
}
