/*
 * Plugin entry point: on enable it stores itself for static lookup and registers the CheckNames
 * executor.
 */
import org.bukkit.plugin.java.JavaPlugin;

public class MainPlugin extends JavaPlugin
{
    private static MainPlugin instance;

    @Override
    public void onEnable()
    {
        // Must run before the CheckNamesCommand constructor, which reads this field through
        // getInstance.
        instance = this;
        new CheckNamesCommand();
    }

    /**
     * Returns null until onEnable has run.
     */
    public static MainPlugin getInstance()
    {
        return instance;
        
    }
}
