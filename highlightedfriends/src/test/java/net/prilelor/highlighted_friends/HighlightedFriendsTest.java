/*
 * Runs end-to-end tests that start the game with the mod in a separate JVM, type a script into its
 * standard input, and check both the printed output and the config JSON left in a temporary game
 * directory. play launches the process and collects everything it prints. assertPrints checks that
 * texts appear in order. groups, group and writeConfig read or prepare
 * config/highlighted_friends.json. Script lines are either slash commands or console lines such as
 * account, join, click or screen, all read by the game from its input.
 */
package net.prilelor.highlighted_friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in game with the mod, as ./start does, and types a console script into it. */
class HighlightedFriendsTest {
    /**
     * Fixed UUIDs used in account and join lines and compared with the member keys saved in the
     * config.
     */
    private static final String ALICE = "00000000-0000-0000-0000-00000000000a";
    private static final String BOB = "00000000-0000-0000-0000-00000000000b";
    private static final String CAROL = "00000000-0000-0000-0000-00000000000c";

    /**
     * JUnit gives each test method a new empty directory, so config written by one test never
     * reaches another. The restart test reuses it across two play calls.
     */
    @TempDir
    Path gameDir;

    private String play(String... lines) throws Exception {
        // Uses the test's own JVM and class path, with Launcher as the main class and the temp
        // directory as its only argument. stderr is merged into stdout so that stack traces land
        // in the captured text.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.Launcher", gameDir.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = game.getOutputStream()) {
            // The whole script is written at once, ending with a newline, and the stream is then
            // closed so that the game sees end of input.
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only when the game closes its output. waitFor then checks the exit
        // within 30 seconds and shows the full output if it fails.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(game.waitFor(30, TimeUnit.SECONDS), out);
        return out;
    }

    /** Each expected text is printed, in this order. */
    private static void assertPrints(String out, String... expected) {
        // Each search starts just past the previous match, so order matters and one occurrence
        // can't satisfy two expected texts. For example, "Delete" inactive is expected twice and
        // must print twice.
        int from = 0;
        for (String text : expected) {
            int at = out.indexOf(text, from);
            assertTrue(at >= 0, "expected \"" + text + "\" after position " + from + " in:\n" + out);
            from = at + text.length();
        }
    }

    private JsonArray groups() throws IOException {
        // Rereads the file each time, so assertions see what the game wrote to disk. Throws if the
        // game never saved a config.
        String json = Files.readString(gameDir.resolve("config/highlighted_friends.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("groups");
    }

    private JsonObject group(int index) throws IOException {
        return groups().get(index).getAsJsonObject();
    }

    private void writeConfig(String json) throws IOException {
        // The temp directory starts empty, so config/ must exist before the file is written. This
        // lets a test start the game with a prepared or broken config.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/highlighted_friends.json"), json);
    }

    @Test
    void startCreatesConfigWithDefaultGroup() throws Exception {
        // An empty script still starts and stops the game, which must create a config holding one
        // group named Friends.
        assertPrints(play(), "Created new config file", "Highlighted Friends initialized!");
        assertEquals(1, groups().size());
        assertEquals("Friends", group(0).get("name").getAsString());
    }

    @Test
    void commandAlonePrintsCommandList() throws Exception {
        assertPrints(play("/highlighted-friends"), "Highlighted Friends Commands:",
                "/highlighted-friends config - Open config screen",
                "/highlighted-friends add <player> <group> - Add a player to a group",
                "/highlighted-friends group list - List all groups");
    }

    @Test
    void groupsAreCreatedListedAndDeleted() throws Exception {
        // Group names collide ignoring case: creating work after Work is refused, and deleting
        // work removes Work. Deleting Friends is then refused because it is the last group.
        String out = play(
                "/highlighted-friends group create Work",
                "/highlighted-friends group create work",
                "/highlighted-friends group list",
                "/highlighted-friends group delete Nope",
                "/highlighted-friends group delete work",
                "/highlighted-friends group delete Friends");
        assertPrints(out, "Created group Work!", "Group work already exists.",
                "Groups:", " - Friends (0 members)", " - Work (0 members)",
                "Group Nope does not exist.", "Deleted group work!", "Cannot delete the last group.");
        assertEquals(1, groups().size());
        assertEquals("Friends", group(0).get("name").getAsString());
    }

    @Test
    void addLooksUpThePlayerAndMovesThemBetweenGroups() throws Exception {
        // alice, ALICE and Alice all resolve to the same account, and the saved name is the
        // account's spelling, Alice. The second add moves her from Friends to Work, leaving
        // Friends empty. Nope is rejected as a group, and Carol, who has no account line, is not
        // found.
        String out = play(
                "account Alice " + ALICE,
                "/highlighted-friends group create Work",
                "/highlighted-friends add alice Friends",
                "wait Added",
                "/highlighted-friends add ALICE Work",
                "wait Added",
                "/highlighted-friends add Alice Nope",
                "/highlighted-friends add Carol Work",
                "wait Could not find");
        assertPrints(out, "Added alice to group Friends!", "Added ALICE to group Work!",
                "Group Nope does not exist.", "Could not find player Carol. Make sure the name is correct.");
        assertEquals(0, group(0).getAsJsonObject("members").size());
        assertEquals("{\"" + ALICE + "\":\"Alice\"}", group(1).getAsJsonObject("members").toString());
    }

    @Test
    void removeTakesAFriendOutOfTheirGroup() throws Exception {
        // Removal matches names ignoring case, so remove ALICE removes Alice. The second removal
        // finds her in no group.
        String out = play(
                "account Alice " + ALICE,
                "/highlighted-friends add Alice Friends",
                "wait Added",
                "/highlighted-friends remove ALICE",
                "/highlighted-friends remove Alice");
        assertPrints(out, "Removed ALICE from friends!", "Player Alice is not in any group.");
        assertEquals(0, group(0).getAsJsonObject("members").size());
    }

    @Test
    void listShowsFriendsByGroup() throws Exception {
        // Listing before any add gives the empty-state messages. Afterwards the full listing skips
        // the memberless group Empty, and list work finds Work ignoring case.
        String out = play(
                "/highlighted-friends list",
                "/highlighted-friends list Friends",
                "/highlighted-friends list Nope",
                "account Alice " + ALICE,
                "account Bob " + BOB,
                "/highlighted-friends group create Work",
                "/highlighted-friends group create Empty",
                "/highlighted-friends add Alice Friends",
                "wait Added",
                "/highlighted-friends add Bob Work",
                "wait Added",
                "/highlighted-friends list",
                "/highlighted-friends list work");
        assertPrints(out, "You have no friends added.", "Group Friends has no members.", "Group Nope does not exist.",
                "Friends (1):\n - Alice\nWork (1):\n - Bob\nWork (1):\n - Bob\n");
        assertFalse(out.contains("Empty ("), out);
    }

    @Test
    void suggestionsFollowWhatIsTyped() throws Exception {
        // Name suggestions after add match the typed prefix ignoring case: al gives Alice and
        // albert but not Bob. An empty group word gives every group. remove suggests only friends,
        // so b gives Bob, while a gives nothing because Alice is not in any group.
        String out = play(
                "join Alice " + ALICE,
                "join albert " + CAROL,
                "join Bob " + BOB,
                "account Bob " + BOB,
                "/highlighted-friends group create Work",
                "/highlighted-friends add Bob Work",
                "wait Added",
                "suggest /highlighted-friends add al",
                "suggest /highlighted-friends add Bob w",
                "suggest /highlighted-friends list ",
                "suggest /highlighted-friends remove b",
                "suggest /highlighted-friends remove a");
        assertPrints(out, "suggestions: Alice, albert\n", "suggestions: Work\n", "suggestions: Friends, Work\n",
                "suggestions: Bob\n", "suggestions: \n");
    }

    @Test
    void groupsStylesAndFriendsAreThereAfterARestart() throws Exception {
        // The first run puts Alice in Work and, after > moves the config screen to the second
        // group, toggles Italic. The second run must load both groups and draw Alice bold and
        // italic in the tab list.
        play("account Alice " + ALICE,
                "/highlighted-friends group create Work",
                "/highlighted-friends add Alice Work",
                "wait Added",
                "/highlighted-friends config",
                "wait screen: Highlighted Friends",
                "click >",
                "click Italic");
        String out = play(
                "/highlighted-friends list Work",
                "join Alice " + ALICE,
                "tab");
        assertPrints(out, "Loaded config with 2 groups", "Work (1):\n - Alice", "[\"Alice\" bold italic #FFFFFF]");

        // Unparsable JSON is reported, and the game falls back to a single empty Friends group.
        writeConfig("{ not json");
        assertPrints(play("/highlighted-friends group list"), "Failed to load config",
                "Groups:\n - Friends (0 members)\n");
    }

    @Test
    void tabListHighlightsFriendsWithTheirGroupsStyle() throws Exception {
        // Alice and Carol share a group with background 1090453504, which is 0x40FF0000, and name
        // colour 65280, which is 0x00FF00. Both appear as #40FF0000 and #00FF00 in the expected
        // lines below.
        writeConfig("{\"groups\": [{\"name\": \"Friends\", \"members\": {\"" + ALICE + "\": \"Alice\", \"" + CAROL + "\": \"Carol\"},"
                + " \"bold\": false, \"underlined\": true, \"italic\": false, \"backgroundColor\": 1090453504, \"nameColor\": 65280}]}");
        String out = play(
                "join Alice " + ALICE,
                "join Bob " + BOB,
                "join Carol " + CAROL + " spectator {\"text\":\"\",\"bold\":true,\"extra\":[{\"text\":\"Carol\"}]}",
                "tab");
        // Bob, in no group, gets a #20FFFFFF fill and a plain white name. Carol joins as a
        // spectator with a bold display name; her line keeps bold and italic and gains the group's
        // underline and colour.
        assertPrints(out,
                "fill 367 20 487 28 #40FF0000\ntext 367 20 [\"Alice\" underlined #00FF00]\n",
                "fill 367 29 487 37 #20FFFFFF\ntext 367 29 [\"Bob\" #FFFFFF]\n",
                "fill 367 38 487 46 #40FF0000\ntext 367 38 [\"Carol\" bold italic underlined #00FF00]\n");
    }

    @Test
    void configScreenCreatesSwitchesAndDeletesGroups() throws Exception {
        // Creating with an empty name and pressing esc leaves only Friends, with Delete inactive.
        // Creating Work shows it with Delete active. After switching back to Work, Delete removes
        // it, leaving Friends alone with Delete inactive again. The group subcommand then reopens
        // the same screen.
        String out = play(
                "/highlighted-friends config",
                "wait screen: Highlighted Friends",
                "screen",
                "click + New",
                "click Create",
                "esc",
                "screen",
                "click + New",
                "type Work",
                "click Create",
                "screen",
                "click >",
                "screen",
                "click <",
                "click Delete",
                "screen",
                "click Done",
                "/highlighted-friends group",
                "wait screen: Highlighted Friends",
                "esc");
        assertPrints(out, "\"Delete\" inactive",
                "screen: Create New Group\nscreen: Highlighted Friends\n", "[\"Friends\" #FFFF55]", "\"Delete\" inactive",
                "screen: Create New Group\nscreen: Highlighted Friends\n", "[\"Work\" #FFFF55]", "\"Delete\" active",
                "[\"Friends\" #FFFF55]",
                "[\"Friends\" #FFFF55]", "\"Delete\" inactive",
                "screen closed", "screen: Highlighted Friends", "screen closed");
        assertEquals(1, groups().size());
        assertEquals("Friends", group(0).get("name").getAsString());
    }

    @Test
    void configScreenFromModMenuStylesTheGroup() throws Exception {
        // Clicks turn Bold off and Underline and Italic on, then edit colours. R 0.2 lands on 51,
        // that is 0.2 × 255, shown as 33. That value appears in the saved backgroundColor
        // 0xFF33FFFF. Name Color ends OFF, so the key nameColor is absent from the saved group.
        String out = play(
                "modmenu",
                "click Bold",
                "click Underline",
                "click Italic",
                "click Name Color",
                "click R 0.0",
                "screen",
                "click Name Color",
                "click R 0.2",
                "click A 1.0",
                "screen",
                "click Done");
        assertPrints(out, "screen: Highlighted Friends",
                "[\"Friends\" italic underlined #00FFFF]", "\"R: 0 (00)\"", "\"R: 255 (FF)\"",
                "#FF33FFFF", "\"Name Color: OFF\"", "\"A: 255 (FF)\"", "\"R: 51 (33)\"", "screen: Mods");
        JsonObject group = group(0);
        assertFalse(group.get("bold").getAsBoolean());
        assertTrue(group.get("underlined").getAsBoolean());
        assertTrue(group.get("italic").getAsBoolean());
        assertFalse(group.has("nameColor"));
        assertEquals(0xFF33FFFF, group.get("backgroundColor").getAsInt());
    }

    @Test
    void configScreenScrollsTheFriendList() throws Exception {
        StringBuilder members = new StringBuilder();
        // Builds 20 members, P10 to P29, each UUID ending in the same two digits, so the list is
        // longer than the screen.
        for (int i = 10; i < 30; i++) {
            members.append(i == 10 ? "" : ", ").append("\"00000000-0000-0000-0000-0000000000").append(i).append("\": \"P").append(i).append('"');
        }
        writeConfig("{\"groups\": [{\"name\": \"Friends\", \"members\": {" + members + "}, \"bold\": true,"
                + " \"underlined\": false, \"italic\": false, \"backgroundColor\": -2130706433}]}");
        // At the default size 12 rows fit. ▲ at the top changes nothing, and ▼ moves one row. A
        // scroll at x 100 has no effect, while at x 500 an amount of -1 moves down and 1 moves up.
        // At 400x240 only 8 rows fit, and twelve ▼ clicks stop at 13-20.
        String out = play(
                "modmenu", "screen",
                "click ▲", "click ▼", "screen",
                "scroll 100 200 -1", "scroll 500 200 1", "screen",
                "scroll 500 200 -1", "screen",
                "click ▲", "screen",
                "window 400 240", "screen", String.join("\n", Collections.nCopies(12, "click ▼")), "screen");
        assertPrints(out, "[\"1-12 of 20\" #555555]", "[\"2-13 of 20\" #555555]", "[\"1-12 of 20\" #555555]",
                "[\"2-13 of 20\" #555555]", "[\"1-12 of 20\" #555555]",
                "[\"1-8 of 20\" #555555]", "[\"P29\" bold #FFFFFF]", "[\"13-20 of 20\" #555555]");
    }
}
