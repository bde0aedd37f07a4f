// Stand-in for Minecraft's CommandBuildContext: a type only, the command callback's second argument.
package net.minecraft.commands;

/**
 * An empty class here; Minecraft's is an interface with registry lookups.
 */
public class CommandBuildContext {
}
