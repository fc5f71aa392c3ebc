package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's Scoreboard: teams by name and each member's team. */
public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByMember = new HashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public boolean method_1172(String member, class_268 team) {
        method_1195(member);
        // Membership lives only in this map, while a Minecraft team also keeps its own member
        // list.
        teamsByMember.put(member, team);
        return true;
    }

    public boolean method_1195(String member) {
        return teamsByMember.remove(member) != null;
    }

    public class_268 method_1164(String member) {
        return teamsByMember.get(member);
    }
}
