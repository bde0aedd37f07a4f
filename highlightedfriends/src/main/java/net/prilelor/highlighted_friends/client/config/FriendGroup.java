package net.prilelor.highlighted_friends.client.config;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FriendGroup {
    public String name;
    public Map<UUID, String> members; // UUID -> lastKnownUsername
    public boolean bold;
    public boolean underlined;
    public boolean italic;
    public int backgroundColor; // ARGB format
    public Integer nameColor; // RGB format (null = default)

    public FriendGroup() {
        this.name = "Friends";
        this.members = new HashMap<>();
        this.bold = true;
        this.underlined = false;
        this.italic = false;
        // Alpha 0x80 is 128 of 255, about 50% opacity.
        this.backgroundColor = 0x80FFFFFF; // Semi-transparent white
        this.nameColor = null;
    }

    public FriendGroup(String name) {
        this.name = name;
        this.members = new HashMap<>();
        this.bold = true;
        this.underlined = false;
        this.italic = false;
        this.backgroundColor = 0x80FFFFFF;
        this.nameColor = null;
    }

    // Get the actual Color object for background
    public Color getBackgroundColor() {
        return new Color(backgroundColor, true);
    }

    // Set color from Color object
    public void setBackgroundColor(Color color) {
        // Color must not be null. getRGB keeps alpha, so getBackgroundColor returns it unchanged.
        this.backgroundColor = color.getRGB();
    }

    // Get name color as Color object
    public Color getNameColor() {
        // Alpha bits are ignored here, so the returned color is always opaque.
        return nameColor != null ? new Color(nameColor) : null;
    }

    // Set name color
    public void setNameColor(Color color) {
        // getRGB includes the alpha byte, so opaque red is stored as 0xFFFF0000, not 0xFF0000.
        this.nameColor = color != null ? color.getRGB() : null;
    }
}
