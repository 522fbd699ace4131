package midemex.dev.plugPilot;

import org.bukkit.plugin.java.JavaPlugin;

// The main class of the tests' own small plug-ins; it counts how often it was enabled
public class TestPlugin extends JavaPlugin {
    public int enables;
    public Thread enabledOn;

    @Override
    public void onEnable() {
        enables++;
        // Lets a test check which thread enabled it.
        enabledOn = Thread.currentThread();
    }
}
