// Stand-in for the Minecraft server (Bukkit API): the server console.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;

public class Console implements ConsoleCommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public boolean isOp() { return true; }

    /** Every message the console received, in order. */
    public List<String> getMessages() { return messages; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Server.echo("Console", message);
    }
}
