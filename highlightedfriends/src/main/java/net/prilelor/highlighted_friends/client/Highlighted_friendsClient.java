/*
 * Client entry point: registers the commands, then loads the saved friend map and the appearance
 * settings.
 */
package net.prilelor.highlighted_friends.client;

import net.fabricmc.api.ClientModInitializer;
import net.prilelor.highlighted_friends.CommandRegistration;
import net.prilelor.highlighted_friends.ModMenuIntegration;

public class Highlighted_friendsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		CommandRegistration.register();
		CommandRegistration.loadConfig();
		ModMenuIntegration.init();
	}
}
