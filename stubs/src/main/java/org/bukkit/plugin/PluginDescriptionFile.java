// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// A plug-in's plugin.yml: name, version, main, author/authors, depend and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Unlike Bukkit, which rejects a plugin.yml missing name, version or main, this stub accepts it
 * and returns null for those.
 */
public class PluginDescriptionFile {
    private final FileConfiguration yml;

    public PluginDescriptionFile(InputStream in) {
        yml = new FileConfiguration(in);
    }

    public String getName() {
        return yml.getString("name", null);
    }

    public String getVersion() {
        return yml.getString("version", null);
    }

    public String getMain() {
        return yml.getString("main", null);
    }

    public List<String> getAuthors() {
        List<String> authors = yml.getStringList("authors");
        if (yml.get("author") != null) {
            authors.add(0, yml.getString("author", null));
        }
        return authors;
    }

    public List<String> getDepend() {
        return yml.getStringList("depend");
    }

    public Set<?> getCommands() {
        Object commands = yml.get("commands");
        return commands instanceof Map ? ((Map<?, ?>) commands).keySet() : Set.of();
    }
}
