// Stand-in for Minecraft's ChatFormatting: the colours and formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), YELLOW(0xFFFF55), GRAY(0xAAAAAA), RED(0xFF5555), AQUA(0x55FFFF), GREEN(0x55FF55),
    DARK_GRAY(0x555555), BOLD(null), ITALIC(null), UNDERLINE(null);

    /**
     * A public field here; Minecraft keeps it private behind getColor().
     */
    public final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }
}
