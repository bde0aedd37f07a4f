// Stand-in for Minecraft's scoreboard Objective: a type only; the stand-in server shows none in the tab list.
package net.minecraft.world.scores;

public class Objective {
}
