/*
 * Declares the shared mod identifier and a logger named after it, and common initialization does
 * nothing.
 */
package net.prilelor.highlighted_friends;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighlightedFriends implements ModInitializer {
    public static final String MOD_ID = "highlighted_friends";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {

    }
}
