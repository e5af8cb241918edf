// Stand-in for the Bukkit API's JavaPlugin, with the host's part of loading one: load reads plugin.yml,
// creates the main class and its commands, and enables it.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable()
    {
    }

    public PluginCommand getCommand(String name)
    {
        return commands.get(name.toLowerCase());
    }

    public static JavaPlugin load(ClassLoader loader) throws Exception
    {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml"))
        {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        for (String name : declared.keySet())
        {
            plugin.commands.put(name.toLowerCase(), new PluginCommand(name));
        }
        plugin.onEnable();
        return plugin;
    }
}
