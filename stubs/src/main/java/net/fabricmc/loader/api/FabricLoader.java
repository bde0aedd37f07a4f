// Stand-in for Fabric Loader's FabricLoader: the game directory's config folder. The stand-in
// launcher sets the game directory in the system property fabric.gameDir.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        // Unlike Fabric Loader, this does not create the folder.
        return Path.of(System.getProperty("fabric.gameDir", ".")).resolve("config");
    }
}
