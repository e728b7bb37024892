// Stand-in for Minecraft's KeyMapping: a named, rebindable key with held state and a count of clicks not yet consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** The mapping most recently constructed under this name (e.g. "key.jump", "key.awakened.activate"), or null. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    /** A physical key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        if (key.getType() == InputConstants.Type.KEYSYM) InputConstants.setKeyDown(key.getValue(), down);
        for (KeyMapping m : all()) if (m.key.equals(key) && !m.isUnbound()) m.setDown(down);
    }

    /** A physical key was pressed once: every mapping bound to it counts a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : all()) if (m.key.equals(key) && !m.isUnbound()) m.clickCount++;
    }

    /** Every mapping lets go (e.g. when a screen opens); physical keys stay as they are. */
    public static void releaseAll() {
        for (KeyMapping m : all()) m.setDown(false);
    }

    /** Presses this mapping as the player would: held down, one click counted, its key physically held. */
    public void press() {
        setDown(true);
        clickCount++;
        if (!isUnbound() && key.getType() == InputConstants.Type.KEYSYM) InputConstants.setKeyDown(key.getValue(), true);
    }

    public void release() {
        setDown(false);
        if (!isUnbound() && key.getType() == InputConstants.Type.KEYSYM) InputConstants.setKeyDown(key.getValue(), false);
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }

    /** Takes one pending click; true if there was one. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }

    @Override public String toString() { return "KeyMapping[" + name + " -> " + key.getName() + "]"; }
}
