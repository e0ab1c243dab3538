// Stand-in for the Paper server API.
package org.bukkit.plugin;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.InputStream;
import java.util.*;

/** Read from plugin.yml: name, version, main, depend, softdepend, commands. */
public final class PluginDescriptionFile {
    private final String name, version, main;
    private final List<String> depend, softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.main = mainClass;
        this.depend = List.of();
        this.softDepend = List.of();
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing name or main throws IllegalArgumentException here, whereas Bukkit throws
        // InvalidDescriptionException, and also does so for a missing version, which here becomes
        // the text "null".
        if (!(loaded instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null)
            throw new IllegalArgumentException("plugin.yml needs name and main");
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.get("version"));
        depend = strings(map.get("depend"));
        softDepend = strings(map.get("softdepend"));
        if (map.get("commands") instanceof Map<?, ?> cmds)
            for (Map.Entry<?, ?> entry : cmds.entrySet())
                commands.put(String.valueOf(entry.getKey()), entry.getValue() instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>());
    }

    private static List<String> strings(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> l) for (Object o : l) list.add(String.valueOf(o));
        else if (value != null) list.add(String.valueOf(value));
        return list;
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
