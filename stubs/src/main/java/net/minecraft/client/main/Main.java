// Stand-in for the Minecraft client's main class: calls the mod's entrypoints as Fabric Loader
// does, registers its client commands, then runs a console that stands in for the player:
// one line at a time from standard input (see the README for the lines it takes).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.impl.launch.Launcher;
import net.fabricmc.loader.impl.launch.ProfileService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Scoreboard;

/**
 * Calls main then client entrypoints and registers client commands once at startup, where Fabric
 * API runs the command callback on joining a world; each console line then acts as one player
 * input, with queued client tasks run before and after it.
 */
public class Main {
    private static final StringBuffer PRINTED = new StringBuffer();
    private static int lineStart, waitedUpTo;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source = message -> System.out.println(message.getString());
    private final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
    private final JsonObject entrypoints;

    private Main(JsonObject entrypoints) {
        this.entrypoints = entrypoints;
    }

    public static void main(String[] args) throws Exception {
        OutputStream stdout = new FileOutputStream(FileDescriptor.out);
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] bytes, int offset, int length) {
                PRINTED.append(new String(bytes, offset, length, StandardCharsets.UTF_8));
                try {
                    stdout.write(bytes, offset, length);
                } catch (java.io.IOException ignored) {
                }
            }
        }, true, StandardCharsets.UTF_8));

        Main game = new Main(Launcher.readModJson().getAsJsonObject("entrypoints"));
        for (Object entrypoint : game.entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : game.entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(game.dispatcher, new CommandBuildContext());
        }

        game.minecraft.connection = new ClientPacketListener(); // the player is in a world on the stand-in server
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            game.minecraft.runTasks();
            game.run(line);
            game.minecraft.runTasks();
        }
    }

    private List<Object> entrypoints(String name) throws ReflectiveOperationException {
        List<Object> created = new ArrayList<>();
        if (entrypoints.has(name)) {
            // Each entry must be a class name string with a public no-argument constructor; Fabric
            // Loader also accepts objects with an adapter and value, and field or method
            // references.
            for (JsonElement className : entrypoints.getAsJsonArray(name)) {
                created.add(Class.forName(className.getAsString(), true, Main.class.getClassLoader())
                        .getConstructor().newInstance());
            }
        }
        return created;
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" ");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        Screen screen = minecraft.screen;
        if (!words[0].equals("wait")) {
            lineStart = PRINTED.length();
        }
        if (screen == null && List.of("screen", "click", "type", "scroll", "esc").contains(words[0])) {
            System.out.println("No screen is open");
            return;
        }
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            return;
        }
        switch (words[0]) {
            case "" -> { }
            case "suggest" -> System.out.println("suggestions: "
                    + String.join(", ", dispatcher.getCompletionSuggestions(rest.substring(1), source)));
            case "account" -> ProfileService.addAccount(words[1], UUID.fromString(words[2]));
            case "join" -> {
                GameType mode = words.length > 3 && words[3].equals("spectator") ? GameType.SPECTATOR : GameType.SURVIVAL;
                Component displayName = words.length > 4 ? component(JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject()) : null;
                minecraft.connection.getListedOnlinePlayers().add(new PlayerInfo(new GameProfile(UUID.fromString(words[2]), words[1]), mode, displayName));
            }
            case "window" -> {
                Minecraft.WIDTH = Integer.parseInt(words[1]);
                Minecraft.HEIGHT = Integer.parseInt(words[2]);
                if (screen != null) {
                    screen.init(minecraft, Minecraft.WIDTH, Minecraft.HEIGHT);
                }
            }
            case "tab" -> new PlayerTabOverlay(minecraft).extractRenderState(graphics, Minecraft.WIDTH, new Scoreboard(), null);
            case "modmenu" -> {
                Screen modList = new Screen(Component.literal("Mods")) { };
                for (Object api : entrypoints("modmenu")) {
                    // Opens each config screen the Mod Menu entrypoints give in turn, so with
                    // several the last stays open; Mod Menu opens one only when its button is
                    // pressed.
                    minecraft.setScreen(((ModMenuApi) api).getModConfigScreenFactory().create(modList));
                }
            }
            case "screen" -> screen.extractRenderState(graphics, 0, 0, 0);
            case "click" -> {
                double fraction = 0.5;
                String label = rest;
                // Clicks the first widget whose message starts with the label, at half its width
                // unless a trailing number gives the fraction, where the game picks the widget
                // under the mouse.
                if (words.length > 2 && words[words.length - 1].matches("[0-9.]+")) {
                    fraction = Double.parseDouble(words[words.length - 1]);
                    label = rest.substring(0, rest.lastIndexOf(' '));
                }
                for (AbstractWidget widget : screen.children()) {
                    if (widget.getMessage().getString().startsWith(label)) {
                        if (widget.active) {
                            widget.onClick(fraction);
                        }
                        break;
                    }
                }
            }
            case "type" -> {
                if (screen.getFocused() instanceof EditBox box) {
                    box.insertText(rest);
                }
            }
            case "scroll" -> screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            case "esc" -> screen.onClose();
            case "wait" -> waitFor(rest);
            default -> System.out.println("Unknown console line: " + line);
        }
    }

    /** A text component as the server sends it in JSON: text, bold, italic, underlined and extra. */
    private static MutableComponent component(JsonObject json) {
        MutableComponent text = Component.literal(json.has("text") ? json.get("text").getAsString() : "");
        Style style = Style.EMPTY;
        style = json.has("bold") ? style.withBold(json.get("bold").getAsBoolean()) : style;
        style = json.has("italic") ? style.withItalic(json.get("italic").getAsBoolean()) : style;
        style = json.has("underlined") ? style.withUnderlined(json.get("underlined").getAsBoolean()) : style;
        text.setStyle(style);
        if (json.has("extra")) {
            json.getAsJsonArray("extra").forEach(extra -> text.append(component(extra.getAsJsonObject())));
        }
        return text;
    }

    /** Waits a few seconds at most for the text to be printed since the last line before it and what the last wait found. */
    private void waitFor(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        int from = Math.max(lineStart, waitedUpTo);
        int at;
        while ((at = PRINTED.indexOf(text, from)) < 0 && System.currentTimeMillis() < deadline) {
            minecraft.runTasks();
            Thread.sleep(10);
        }
        if (at < 0) {
            System.out.println("Timed out waiting for: " + text);
        } else {
            waitedUpTo = at + text.length();
        }
    }
}
