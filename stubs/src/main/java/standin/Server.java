// Stand-in for the Minecraft server (Bukkit API): the server itself, its start and the driver for tests.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server implements org.bukkit.Server {
    private static boolean echo;
    private final File folder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final SimpleEconomy economy = new SimpleEconomy();
    private final Console console = new Console();
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Minecraft");

    private Server(File folder) { this.folder = folder; }

    /** Starts a server in the folder: the world, the economy, the Essentials stand-in, then the plugin of plugin.yml. */
    public static Server start(File serverFolder) {
        Server s = new Server(serverFolder);
        Bukkit.setServer(s);
        s.servicesManager.register(Economy.class, s.economy, null, ServicePriority.Normal);
        String essentials = "name: Essentials\nmain: standin.Essentials\nversion: 2.21.0\n";
        // Plugins come only from this fixed pair and load in this order whatever their softdepend
        // says; a real server scans the plugins folder and orders the plugins by depend and
        // softdepend.
        s.load(new Essentials(), new PluginDescriptionFile(new ByteArrayInputStream(essentials.getBytes(StandardCharsets.UTF_8))));
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            s.load((JavaPlugin) Class.forName(d.getMain()).getConstructor().newInstance(), d);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin of plugin.yml", e);
        }
        for (JavaPlugin p : s.plugins) {
            try {
                p.onLoad();
            } catch (Throwable t) {
                s.logger.log(Level.SEVERE, "Error occurred while loading " + p.getName(), t);
            }
        }
        for (JavaPlugin p : s.plugins) s.pluginManager.enablePlugin(p);
        return s;
    }

    private void load(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.initStandIn(description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
    }

    /** One server tick: runs the scheduler's due tasks. */
    public void tick() { scheduler.tick(); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Makes the named player join (same name, same UUID) and fires PlayerJoinEvent. */
    public ServerPlayer addPlayer(String name) {
        // These are offline-mode UUIDs, derived from the name as an offline server does; an
        // online-mode server uses account UUIDs.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = players.computeIfAbsent(id, k -> new ServerPlayer(name, id, world.getSpawnLocation()));
        if (!p.isOnline()) {
            p.setOnline(true);
            Properties cache = userCache();
            cache.setProperty(id.toString(), name);
            try (OutputStream out = new FileOutputStream(new File(folder, "usercache.properties"))) {
                cache.store(out, null);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Cannot save the user cache", e);
            }
            // Only PlayerJoinEvent is fired; a real server fires AsyncPlayerPreLoginEvent and
            // PlayerLoginEvent first, and here nothing can refuse the join.
            pluginManager.callEvent(new PlayerJoinEvent(p, "§e" + name + " joined the game"));
        }
        return p;
    }

    /** Runs a command line ("vsc give Steve tier1 2") as the sender; false when unknown or refused. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split(" ");
        PluginCommand command = findCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** Completions for a partial line; a trailing space completes an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String l = line.replaceFirst("^/", "");
        int space = l.indexOf(' ');
        if (space < 0) {
            // Only the main names of plugin commands are offered, not aliases, and commands of
            // disabled plugins are offered too; Bukkit also completes aliases.
            return plugins.stream().flatMap(p -> p.getCommands().keySet().stream()).filter(c -> c.startsWith(l.toLowerCase())).toList();
        }
        PluginCommand command = findCommand(l.substring(0, space));
        return command == null ? List.of() : new ArrayList<>(command.tabComplete(sender, l.substring(0, space), l.substring(space + 1).split(" ", -1)));
    }

    /** Clicks a raw slot of the player's open view: builds the InventoryClickEvent, calls it and returns it. */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        // The event is only called; this method moves no items itself, where a real server carries
        // out a click that is not cancelled.
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, type);
        pluginManager.callEvent(event);
        return event;
    }

    /** Disables the plugins (last loaded first) and cancels their tasks. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
    }

    /**
     * Only plain names and aliases match, checked plugin by plugin in load order, and a disabled
     * plugin's commands count as unknown; Bukkit also accepts plugin:command labels and keeps a
     * disabled plugin's commands registered.
     */
    private PluginCommand findCommand(String label) {
        for (JavaPlugin p : plugins) {
            if (!p.isEnabled()) continue;
            for (PluginCommand c : p.getCommands().values()) {
                if (c.getName().equalsIgnoreCase(label) || c.getAliases().stream().anyMatch(label::equalsIgnoreCase)) return c;
            }
        }
        return null;
    }

    static void echo(String who, String message) {
        if (echo) System.out.println("[" + who + "] " + message.replaceAll("§.", ""));
    }

    public Console getConsole() { return console; }
    public World getWorld() { return world; }
    public SimpleEconomy getEconomy() { return economy; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public Collection<ServerPlayer> getOnlinePlayers() { return players.values().stream().filter(ServerPlayer::isOnline).toList(); }
    @Override public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    @Override
    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        ServerPlayer p = players.get(id);
        return p != null ? p : new ServerPlayer(userCache().getProperty(id.toString()), id, world.getSpawnLocation());
    }

    /** The names of the players who ever joined in this server folder, by UUID, as a server's user cache keeps them. */
    private Properties userCache() {
        Properties cache = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "usercache.properties"))) {
            cache.load(in);
        } catch (IOException ignored) {
            // no player joined yet
        }
        return cache;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new SimpleInventory(holder, size, title);
    }

    /** The start: args = server folder, then the names of the online players; reads console commands until "stop". */
    public static void main(String[] args) throws InterruptedException {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord r) {
                StringWriter trace = new StringWriter();
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(trace));
                String name = r.getLoggerName() == null || r.getLoggerName().equals("Minecraft") ? "" : "[" + r.getLoggerName() + "] ";
                return "[" + r.getLevel() + "] " + name + formatMessage(r) + "\n" + trace;
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        echo = true;
        Server s = start(new File(args.length > 0 ? args[0] : "server"));
        for (int i = 1; i < args.length; i++) s.addPlayer(args[i]);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                s.logger.log(Level.WARNING, "Console input failed", e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        loop:
        while (true) {
            s.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) break loop;
                if (!line.isBlank()) s.dispatch(s.console, line);
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
        s.stop();
        System.out.flush();
        System.exit(0);
    }
}
