/*
 * Implements the CheckNames chat command, which looks up a player's account ID and name history
 * over HTTP and messages the results to whoever ran it. onCommand checks the command name,
 * permission and argument count, then schedules one asynchronous task so the blocking network
 * calls stay off the server thread. That task calls fetch twice in sequence: first to turn the
 * typed name into an id, then to fetch the name list for that id. The two calls share the API base
 * read from the system property checknames.api.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CheckNamesCommand implements CommandExecutor
{

    /**
     * Needs MainPlugin.getInstance() to be set already, which is why MainPlugin assigns its
     * instance before building this object; getCommand returns null when the command is missing
     * from plugin.yml, and the chained setExecutor would then throw.
     */
    public CheckNamesCommand() 
    {
        MainPlugin.getInstance().getCommand("CheckNames").setExecutor(this); //registering this class as executor of the CheckNames command

    }
    
    /**
     * The finally block runs on every path, including the return inside the switch, so the
     * connection is always disconnected once opened; any status other than 200 or 201 leaves the
     * switch and reaches the final return null.
     */
    public String fetch(String url) //GET request; returns the body on 200/201, otherwise null
    {
        // Milliseconds, used for both the connect and the read limit, so one call can wait up to
        // about 10 seconds per phase.
        int timeout = 10000;
        HttpURLConnection connection = null;
        try 
        {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();
            int status = connection.getResponseCode();

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Each line is re-terminated with a newline, so a one-line body "x" comes back
                    // as "x\n"; the JSON parser ignores that trailing whitespace.
                    while ((line = br.readLine()) != null) 
                    {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } 
        catch (MalformedURLException ex) 
        {
            // an invalid URL silently yields null
        } 
        catch (IOException ex) 
        {
            // I/O failures such as timeouts are logged and then fall through to return null, the
            // same result a 404 gives.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } 
        finally 
        {
            if (connection != null) 
            {
                try 
                {
                    connection.disconnect();
                } 
                catch (Exception ex) 
                {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return null;
    }

    public static class Level1 {
        public class Level2 {
            public class Level3 {
                public class Level4 {
                    public class Level5 {
                        public void unused() {
                            /* unused */ new Runnable() {
                                @Override public void run()
                                {
                                }
                            };
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Converts epoch milliseconds to whole seconds by truncation, for example 90999 ms gives 90;
     * the caller sends this as the "at" query value.
     */
    public long currentSeconds()
    {
        try
        {
            return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        }
        catch(Exception e)
        {
            // Fallback value returned if the clock read throws, which keeps the URL built in
            // onCommand well-formed.
            return 1;
        }
    }

    /**
     * Returning true tells Bukkit the command was handled; returning false makes Bukkit show the
     * usage text from plugin.yml.
     */
    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args) 
    {
        if (cmd.getName().equalsIgnoreCase("CheckNames")) //This is the command label without the /
        {
            if(sender.hasPermission("CheckNames.check"))
            {
                // Only args[0] is used; any further arguments are accepted and ignored.
                if(args.length >= 1)
                {
                    // Runs once after the default delay on a scheduler thread, so onCommand
                    // returns true before any lookup result arrives.
                    Bukkit.getScheduler().scheduleAsyncDelayedTask(MainPlugin.getInstance(), new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            // The name is appended unencoded, and the second lookup depends on the
                            // id returned here.
                            String uuidurl = System.getProperty("checknames.api", "https://api.mojang.com")+"/users/profiles/minecraft/"+args[0]+"?at="+currentSeconds();
                            String data1 = fetch(uuidurl);
                            // fetch yields null for a non-2xx status, a bad URL or a network
                            // error, so every one of those cases produces this same message.
                            if(data1 == null)
                            {
                                sender.sendMessage(ChatColor.DARK_RED+"The account does not exist");
                                return;
                            }
                            JsonElement jsonelement = null;
                            JsonObject jobject = null;
                            try
                            {
                                jsonelement = new JsonParser().parse(data1);
                                jobject = jsonelement.getAsJsonObject();
                            }
                            catch(Exception e1)
                            {
                                e1.printStackTrace();
                            }
                            // Either variable stays null when parsing throws or the body is not a
                            // JSON object; that case ends the task with a plain error.
                            if(jsonelement == null | jobject == null)
                            {
                                try
                                {
                                    sender.sendMessage("ERROR");
                                }
                                catch(Exception e2)
                                {
                                    e2.printStackTrace();
                                }
                                return;
                            }
                            // Assumes the object has an "id" string; the same value is reused to
                            // build the history URL below.
                            sender.sendMessage(ChatColor.DARK_AQUA+"UUID: "+jobject.get("id").getAsString());
                            sender.sendMessage(ChatColor.GOLD+"Names:");
                            String url2 = null; 
                            String data2 = null;
                            try
                            {
                                // Uses the "user/profiles" path with the id, unlike the first
                                // request, which uses the name.
                                url2 = System.getProperty("checknames.api", "https://api.mojang.com")+"/user/profiles/"+jobject.get("id").getAsString()+"/names";
                                data2 = fetch(url2);
                            }
                            catch(Exception es)
                            {
                                es.printStackTrace();
                            }
                            if(data2 == null)
                            {
                                try 
                                {
                                    sender.sendMessage(ChatColor.DARK_RED+"ERROR");
                                }
                                catch (Exception ec)
                                {
                                    ec.printStackTrace();
                                }
                                return;
                            }
                            JsonElement jsonelement2 = null;
                            JsonArray jarray = null;
                            try
                            {
                                // A body that parses but is not an array throws in getAsJsonArray,
                                // leaving jarray null and taking the error branch below.
                                jsonelement2 = new JsonParser().parse(data2);
                                jarray = jsonelement2.getAsJsonArray();
                            }
                            catch(Exception e3)
                            {
                                e3.printStackTrace();
                            }
                            if(jsonelement2 == null | jarray == null)
                            {
                                sender.sendMessage("ERROR");
                                return;
                            }
                            // The formatter uses the JVM's default time zone, and the pattern
                            // includes no zone name.
                            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"); //Format for: 11.02.2015 15:09:37
                            for(int i = 0; i < jarray.size(); i++)
                            {                                                       
                                // The first entry is treated as the account's first name and has
                                // no change time; every later entry reads changedToAt as epoch
                                // milliseconds. For example, [{name:A},{name:B,changedToAt:90000}]
                                // prints "ORIGINAL NAME", "A", then "changed to B" and its time.
                                if(i > 0)
                                {
                                    // Sits outside the try below, so a missing or non-numeric
                                    // changedToAt throws out of run and stops the remaining
                                    // entries.
                                    Date date = new Date(jarray.get(i).getAsJsonObject().get("changedToAt").getAsLong());
                                    try
                                    {
                                        String formattedDate = formatter.format(date);
                                        String dateText = "ERROR";
                                        // Removes a MEZ or MESZ marker from the formatted text
                                        // when present; otherwise the text is used unchanged.
                                        if(formattedDate.contains("MEZ"))
                                        {
                                            dateText = formattedDate.replace("MEZ", "");
                                        }
                                        else if(formattedDate.contains("MESZ"))
                                        {
                                            dateText = formattedDate.replace("MESZ", "");
                                        }
                                        else
                                        {
                                            dateText = formattedDate;
                                        }
                                        sender.sendMessage(ChatColor.GRAY+"changed to "+ChatColor.AQUA+jarray.get(i).getAsJsonObject().get("name").getAsString());
                                        sender.sendMessage(ChatColor.GRAY+"at "+ChatColor.GRAY+dateText);
                                    }
                                    catch(Exception ez)
                                    {
                                        ez.printStackTrace();
                                    }
                                }
                                else
                                {
                                    sender.sendMessage(ChatColor.GRAY+"ORIGINAL NAME");
                                    sender.sendMessage(ChatColor.AQUA+jarray.get(i).getAsJsonObject().get("name").getAsString());
                                }
                            }
                        }
                    
                    
                    }
                );
                // Reached right after scheduling, whatever the later outcome of the lookup.
                return true;
                
                }
                else
                {
                    // The argument count was below one.
                    sender.sendMessage(ChatColor.DARK_RED+"Usage: /checknames Player");
                    return true;
                }
            }
            else
            {
                // The sender lacks CheckNames.check, so nothing is scheduled.
                sender.sendMessage(ChatColor.RED+"Insufficient permissions");
                return true;
            }
            
        }
        //If the above has happened the function will break and return true. if this hasn't happened the value of false will be returned.
        return false; 
    }
}
