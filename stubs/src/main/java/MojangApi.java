// Stand-in for the Mojang web service: answers the two lookups the plug-in makes (a current name to its
// id, an id to its name history) from a JSON file of accounts.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MojangApi
{
    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String dataFile) throws IOException
    {
        JsonArray accounts = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonArray();
        // Serves plain HTTP on the loopback address only, whereas the real Mojang service is
        // reached over HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", exchange ->
        {
            String name = exchange.getRequestURI().getPath().split("/")[4];
            JsonObject profile = null;
            for (JsonElement account : accounts)
            {
                JsonArray names = account.getAsJsonObject().getAsJsonArray("names");
                JsonElement current = names.get(names.size() - 1).getAsJsonObject().get("name");
                if (current.getAsString().equalsIgnoreCase(name))
                {
                    profile = new JsonObject();
                    profile.add("id", account.getAsJsonObject().get("id"));
                    profile.add("name", current);
                }
            }
            respond(exchange, profile);
        });
        server.createContext("/user/profiles/", exchange ->
        {
            // Only the segment holding the id is read, so any path that continues past it gets the
            // name history, while the real service answered only at the id followed by /names.
            String id = exchange.getRequestURI().getPath().split("/")[3];
            JsonElement names = null;
            for (JsonElement account : accounts)
            {
                if (account.getAsJsonObject().get("id").getAsString().equals(id))
                {
                    names = account.getAsJsonObject().get("names");
                }
            }
            respond(exchange, names);
        });
        server.start();
        return server;
    }

    // 200 with the JSON body, or 204 with none where there is nothing to answer.
    private static void respond(HttpExchange exchange, JsonElement body) throws IOException
    {
        if (body == null)
        {
            exchange.sendResponseHeaders(204, -1);
        }
        else
        {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
