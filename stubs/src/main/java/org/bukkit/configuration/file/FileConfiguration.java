// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// A YAML file read with SnakeYAML; a path such as "messages.usage" goes down its sections.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(InputStream in) {
        root = new Yaml().load(in);
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /**
     * Keeps every element as text; Bukkit skips all but strings and primitives.
     */
    public List<String> getStringList(String path) {
        Object values = get(path);
        List<String> list = new ArrayList<>();
        if (values instanceof List) {
            for (Object value : (List<?>) values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }
}
