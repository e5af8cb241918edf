/*
 * Runs the plug-in's checknames command against a local HTTP copy of the Mojang lookups, fed from
 * stubs/accounts.json, and checks each line the command sends back. loadPlugin starts that service
 * on a free port and puts its address in the checknames.api system property before the plug-in is
 * loaded. It then keeps the loaded command for every test, and stopApi shuts the service down
 * after all of them. Each test gives the command a fresh Sender and reads its replies in order
 * through next.
 */
import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CheckNamesCommandTest
{
    private static HttpServer api;
    private static PluginCommand command;

    // Keeps the messages it is sent; the lookups send theirs from another thread.
    private static class Sender implements CommandSender
    {
        private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        private final boolean permitted;

        Sender(boolean permitted)
        {
            this.permitted = permitted;
        }

        @Override
        public void sendMessage(String message)
        {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String permission)
        {
            // Only this one permission name counts, so even a Sender(true) lacks every other
            // permission.
            return permitted && permission.equals("CheckNames.check");
        }

        String next() throws InterruptedException
        {
            // Gives null after 15 seconds with no message, so a missing reply fails the
            // assertEquals instead of hanging the test.
            return messages.poll(15, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void loadPlugin() throws Exception
    {
        // Pins the JVM's default time zone to GMT+1 before the plug-in loads, so any default-zone
        // formatting gives the same text on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+1"));
        // Port 0 lets the system choose a free port, which the next line reads back.
        api = MojangApi.start(0, "stubs/accounts.json");
        System.setProperty("checknames.api", "http://localhost:" + api.getAddress().getPort());
        // getCommand lowercases the name, so "checknames" finds the command however plugin.yml
        // spells it.
        command = JavaPlugin.load(CheckNamesCommandTest.class.getClassLoader()).getCommand("checknames");
    }

    @AfterClass
    public static void stopApi()
    {
        api.stop(0);
    }

    @Test
    public void refusesWithoutPlayerOrPermission() throws Exception
    {
        Sender sender = new Sender(true);
        // With no arguments the usage line is expected, even though this sender holds the
        // permission.
        command.execute(sender, "checknames", new String[0]);
        assertEquals("§4Usage: /checknames Player", sender.next());
        Sender stranger = new Sender(false);
        command.execute(stranger, "checknames", new String[] {"Quillrunner"});
        assertEquals("§cInsufficient permissions", stranger.next());
    }

    @Test
    public void listsUuidAndNameHistory() throws Exception
    {
        Sender sender = new Sender(true);
        // Label and player name are given in other cases than the account's; the expected output
        // spells the name as the account does.
        command.execute(sender, "CheckNames", new String[] {"quillrunner"});
        String[] expected = {
            "§3UUID: b41e7d2c9a0f4c3e8d5b6a7f1e2c3d4b", "§6Names:", "§7ORIGINAL NAME", "§bLanternfish",
            "§7changed to §bMossbeard", "§7at §711.02.2015 15:09:37",
            "§7changed to §bQuillrunner", "§7at §701.03.2016 01:00:00"};
        // Replies are compared in order, so an extra, missing or reordered line fails at the first
        // place it differs.
        for (String line : expected)
        {
            assertEquals(line, sender.next());
        }
    }

    @Test
    public void reportsNameThatNoAccountHoldsNow() throws Exception
    {
        Sender sender = new Sender(true);
        command.execute(sender, "checknames", new String[] {"Driftwood"});
        assertEquals("§4The account does not exist", sender.next());
    }
}
