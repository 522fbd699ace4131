// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// Loads plug-ins, keeps them in load order, enables and disables them, and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    // Loads a plug-in jar (or folder) by its own plugin.yml, not one that a parent class loader finds
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, loader);
        plugins.add(plugin);
        return plugin;
    }

    // A later load of a name (an updated plug-in) takes the name over
    public Plugin getPlugin(String name) {
        Plugin found = null;
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) found = plugin;
        }
        return found;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(true);
            ((JavaPlugin) plugin).onEnable();
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).onDisable();
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        // Handlers run in registration order and a handler's exception propagates here, while
        // Bukkit orders them by EventPriority and logs a handler's exception instead.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                handler.method().invoke(handler.listener(), event);
            }
        }
    }
}
