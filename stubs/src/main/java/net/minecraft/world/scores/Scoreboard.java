// Stand-in for Minecraft's Scoreboard: a type only; the tab list is handed one.
package net.minecraft.world.scores;

public class Scoreboard {
}
