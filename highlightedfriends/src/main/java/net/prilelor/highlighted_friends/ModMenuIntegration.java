/*
 * Holds the appearance settings for highlighted tab list entries and builds their Mod Menu
 * configuration screen. CONFIG serializes the @SerialEntry fields with Gson to
 * highlighted_friends_modmenu.json in the Fabric config directory. init loads that file at client
 * start, and get returns the live instance that the tab list hooks read while rendering. The
 * screen binds each option to that instance, and its save action writes the file back through
 * CONFIG.
 */
package net.prilelor.highlighted_friends;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;
import dev.isxander.yacl3.impl.controller.ColorControllerBuilderImpl;
import dev.isxander.yacl3.impl.controller.TickBoxControllerBuilderImpl;

import java.awt.Color;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

public class ModMenuIntegration implements ModMenuApi {

    @SerialEntry
    public List<String> players;

    /**
     * Field initializers give the values in effect until a saved file overrides them.
     */
    @SerialEntry
    public boolean bold = true;

    @SerialEntry
    public boolean underlined = false;

    @SerialEntry
    public boolean italic = false;

    /**
     * java.awt.Color(int) sets alpha to 255, so the default 0xFFFFFF is opaque white and getRGB
     * gives 0xFFFFFFFF when it is used as the row fill.
     */
    @SerialEntry
    public Color backgroundColor = new Color(0xFFFFFF);

    /**
     * One handler serves the whole class; its file path is resolved from the Fabric config
     * directory when the class initializes.
     */
    public static final ConfigClassHandler<ModMenuIntegration> CONFIG = ConfigClassHandler.createBuilder(ModMenuIntegration.class)
            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(FabricLoader.getInstance().getConfigDir().resolve("highlighted_friends_modmenu.json"))
                    .build())
            .build();

    /**
     * The tab list hooks call this for every field they read, so they always see whatever instance
     * the handler currently holds.
     */
    public static ModMenuIntegration get() {
        return ModMenuIntegration.CONFIG.instance();
    }

    /**
     * Reads the JSON file into the handler's instance; the client initializer calls it once, after
     * the commands are set up.
     */
    public static void init() {
        ModMenuIntegration.CONFIG.load();
    }

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each binding takes its reset value from defaults and reads and writes the live config
        // instance. Each pairs with a controller: tick boxes for the three style flags, and a
        // color picker with alpha enabled so the row background can be translucent.
        return parent -> YetAnotherConfigLib.create(ModMenuIntegration.CONFIG, (defaults, config, builder) -> builder
                .title(class_2561.method_43470("Hightlighted Friends Settings"))
                .save(ModMenuIntegration.CONFIG::save)
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43470("Appearance Settings"))
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43470("Appearance"))
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43470("Bold"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43470("If the player name should appear bold in the Tab list.")
                                        ))
                                        .binding(defaults.bold, () -> config.bold, val -> config.bold = val)
                                        .controller(option -> new TickBoxControllerBuilderImpl(option))
                                        .build()
                                )
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43470("Underlined"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43470("If the player name should appear underlined in the Tab list.")
                                        ))
                                        .binding(defaults.underlined, () -> config.underlined, val -> config.underlined = val)
                                        .controller(option -> new TickBoxControllerBuilderImpl(option))
                                        .build()
                                )
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43470("Italic"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43470("If the player name should appear italic in the Tab list.")
                                        ))
                                        .binding(defaults.italic, () -> config.italic, val -> config.italic = val)
                                        .controller(option -> new TickBoxControllerBuilderImpl(option))
                                        .build()
                                )
                                .option(Option.<Color>createBuilder()
                                        .name(class_2561.method_43470("Background Color"))
                                        .description(OptionDescription.of(
                                                class_2561.method_43470("The color of the background color behind the users name")
                                        ))
                                        .binding(defaults.backgroundColor, () -> config.backgroundColor, val -> config.backgroundColor = val)
                                        .controller(option -> new ColorControllerBuilderImpl(option).allowAlpha(true))
                                        .build()
                                )
                                .build()
                        )
                        .build()
                )
        ).generateScreen(parent);
    }

}
