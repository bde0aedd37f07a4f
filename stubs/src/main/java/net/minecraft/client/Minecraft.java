// Stand-in for the Minecraft client: its connection, open screen, window size and task queue. The console
// (net.minecraft.client.main.Main) drives it.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Queued tasks wait until runTasks drains them rather than running on a frame loop; setScreen
 * prints the screen instead of showing it.
 */
public class Minecraft implements Executor {
    public static int WIDTH = 854, HEIGHT = 480; // the window's size in GUI pixels
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public ClientPacketListener connection;
    public Screen screen;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) {
            System.out.println("screen closed");
        } else {
            screen.init(this, WIDTH, HEIGHT);
            System.out.println("screen: " + screen.getTitle().getString());
        }
    }
}
