// Stand-in for a Bukkit server: loads the plug-in jars named in its arguments, then runs the console
// commands read from standard input. The console prints each message on its own line and has every
// permission.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer
{
    public static void main(String[] args) throws Exception
    {
        List<JavaPlugin> plugins = new ArrayList<>();
        for (String jar : args)
        {
            URL[] urls = {new File(jar).toURI().toURL()};
            plugins.add(JavaPlugin.load(new URLClassLoader(urls, StandInServer.class.getClassLoader())));
        }
        CommandSender console = new CommandSender()
        {
            @Override
            public void sendMessage(String message)
            {
                System.out.println(message);
            }

            @Override
            public boolean hasPermission(String permission)
            {
                return true;
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
        {
            String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
            PluginCommand command = null;
            for (JavaPlugin plugin : plugins)
            {
                if (command == null)
                {
                    command = plugin.getCommand(words[0]);
                }
            }
            if (command == null)
            {
                System.out.println("Unknown command: " + words[0]);
            }
            else
            {
                // The boolean result of execute is dropped here, whereas Bukkit sends the
                // command's usage message when the executor returns false.
                command.execute(console, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
    }
}
