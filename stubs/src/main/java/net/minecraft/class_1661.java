package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Minecraft's PlayerInventory: 36 slots and a selected hotbar slot. */
public class class_1661 {
    private final class_1799[] main = new class_1799[36];
    public int field_7545;

    public class_1661() {
        method_5448();
    }

    public void method_5448() {
        Arrays.fill(main, class_1799.field_8037);
    }

    public boolean method_7394(class_1799 stack) {
        // Puts the stack in the first empty slot without merging it into matching stacks, as
        // Minecraft's would.
        for (int i = 0; i < main.length; i++) {
            if (main[i].method_7960()) {
                main[i] = stack;
                return true;
            }
        }
        return false;
    }

    public class_1799 method_7391() {
        return main[field_7545];
    }

    public class_1799 method_5438(int slot) {
        return main[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        main[slot] = stack;
    }

    public List<class_1799> stacks() {
        List<class_1799> stacks = new ArrayList<>();
        for (class_1799 stack : main) {
            if (!stack.method_7960()) stacks.add(stack);
        }
        return stacks;
    }
}
