// Stand-in for Brigadier's ArgumentType: parses one word of a command line.
package com.mojang.brigadier.arguments;

/**
 * Brigadier's parse reads a StringReader and throws instead of giving null.
 */
public interface ArgumentType<T> {
    /** The value of the word, or null when the word is not one of this type. */
    T parse(String word);
}
