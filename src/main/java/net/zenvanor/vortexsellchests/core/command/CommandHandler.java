/*
 * Binds annotated command classes to their plugin.yml commands and dispatches each call by
 * reflection. The constructor scans one instance's declared methods into a base method, parsed
 * subcommand routes and tab completers keyed by argument name. onCommand checks permissions, picks
 * the matching route with the most literal words, fills its arguments from the words typed or from
 * defaults, converts them to the parameter types and invokes the method. onTabComplete walks the
 * same routes to find the word under the cursor and offers either literal words or the results of
 * a completer method.
 */
package net.zenvanor.vortexsellchests.core.command;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.command.annotation.BaseCommand;
import net.zenvanor.vortexsellchests.core.command.annotation.Command;
import net.zenvanor.vortexsellchests.core.command.annotation.Current;
import net.zenvanor.vortexsellchests.core.command.annotation.Param;
import net.zenvanor.vortexsellchests.core.command.annotation.Permission;
import net.zenvanor.vortexsellchests.core.command.annotation.Resolver;
import net.zenvanor.vortexsellchests.core.command.annotation.Sender;
import net.zenvanor.vortexsellchests.core.command.annotation.SubCommand;
import net.zenvanor.vortexsellchests.core.command.annotation.TabComplete;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs and tab-completes one {@code @Command} instance: the {@code @SubCommand} whose pattern matches the most
 * literal words runs, with its {@code @Param} arguments converted; {@code @BaseCommand} runs without arguments.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Sentinel compared by identity, so a failed conversion (sender already told) differs from a
     * plain null argument.
     */
    private static final Object FAILED = new Object();

    private final Object instance;
    private final List<ParameterResolver<?>> resolvers;
    private final List<Route> routes = new ArrayList<>();
    /**
     * Keyed by the TabComplete param; two methods with the same key leave only the later one in
     * getDeclaredMethods order.
     */
    private final Map<String, Method> tabCompleters = new HashMap<>();
    /**
     * Null when the class has no BaseCommand method; if several exist the last one scanned wins.
     */
    private Method baseMethod;

    public CommandHandler(Object instance, List<ParameterResolver<?>> resolvers) {
        this.instance = instance;
        this.resolvers = resolvers;
        // Only methods declared on the instance's own class are scanned; setAccessible lets
        // private handlers be invoked.
        for (Method method : instance.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.isAnnotationPresent(BaseCommand.class)) {
                baseMethod = method;
            }
            if (method.isAnnotationPresent(SubCommand.class)) {
                routes.add(Route.of(method, method.getAnnotation(SubCommand.class).value()));
            }
            if (method.isAnnotationPresent(TabComplete.class)) {
                tabCompleters.put(method.getAnnotation(TabComplete.class).param(), method);
            }
        }
    }

    /**
     * Binds every scanned {@code @Command} class to the plugin's command of that name, with the scanned
     * {@code @Resolver} instances.
     */
    public static void registerAll(JavaPlugin plugin, DependencyRepository repository) {
        // Resolvers are gathered first so every handler shares one list; a Resolver class whose
        // instance is not a ParameterResolver is skipped.
        List<ParameterResolver<?>> resolvers = new ArrayList<>();
        for (Class<?> type : repository.getScannedClasses()) {
            if (type.isAnnotationPresent(Resolver.class) && repository.getDependency(type) instanceof ParameterResolver<?> resolver) {
                resolvers.add(resolver);
            }
        }
        for (Class<?> type : repository.getScannedClasses()) {
            Command annotation = type.getAnnotation(Command.class);
            if (annotation == null) {
                continue;
            }
            // getCommand is null when the name is not declared in plugin.yml, and the class is
            // then skipped with a warning.
            PluginCommand command = plugin.getCommand(annotation.value());
            Object instance = repository.getDependency(type);
            if (command == null || instance == null) {
                plugin.getLogger().warning("Command " + annotation.value() + " is not declared in plugin.yml or has no instance.");
                continue;
            }
            CommandHandler handler = new CommandHandler(instance, resolvers);
            command.setExecutor(handler);
            command.setTabCompleter(handler);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        // The class-level permission gates the base method and every subcommand.
        if (!permitted(sender, instance.getClass())) {
            message(sender, "Command.No Permission", "<red>You don't have permission to do that.");
            return true;
        }
        // With no words and no base method, routing still runs, so a route made only of arguments
        // can match empty input.
        if (args.length == 0 && baseMethod != null) {
            if (!permitted(sender, baseMethod)) {
                message(sender, "Command.No Permission", "<red>You don't have permission to do that.");
            } else {
                run(baseMethod, sender, Map.of());
            }
            return true;
        }
        Route route = null;
        // Most literal words wins and ties keep the first route scanned; for input give all, the
        // route give all (2 literals) beats give {player} (1).
        for (Route candidate : routes) {
            if (candidate.matches(args) && (route == null || candidate.literals() > route.literals())) {
                route = candidate;
            }
        }
        if (route == null) {
            message(sender, "Command.Unknown", "<red>Unknown subcommand. Use <white>/<command></white> for help.",
                    new MiniMessagePlaceholder("command", label));
            return true;
        }
        if (!permitted(sender, route.method())) {
            message(sender, "Command.No Permission", "<red>You don't have permission to do that.");
            return true;
        }
        // For pattern pay {player} {amount=10} and input pay Steve, player gets Steve and amount
        // falls back to 10; without a default the usage message is sent.
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < route.tokens().size(); i++) {
            Token token = route.tokens().get(i);
            if (!token.argument()) {
                continue;
            }
            // A {*} token joins every word from its place on, so say hi all gives hi all; extra
            // words after a route with no {*} are ignored.
            String value = i < args.length
                    ? (token.rest() ? String.join(" ", Arrays.copyOfRange(args, i, args.length)) : args[i])
                    : token.def();
            if (value == null) {
                message(sender, "Command.Usage", "<red>Usage: <white><usage>",
                        new MiniMessagePlaceholder("usage", "/" + label + " " + route.pattern()));
                return true;
            }
            values.put(token.name(), value);
        }
        run(route.method(), sender, values);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
        if (args.length == 0 || !permitted(sender, instance.getClass())) {
            return List.of();
        }
        // The word being typed, which is empty right after a space.
        int last = args.length - 1;
        String current = args[last];
        Set<String> completions = new LinkedHashSet<>();
        for (Route route : routes) {
            Token token = route.tokenAt(args);
            if (token == null || !permitted(sender, route.method())) {
                continue;
            }
            if (!token.argument()) {
                completions.add(token.name());
                continue;
            }
            Method method = tabCompleters.get(token.name());
            // Completers get no pattern values, so their Param parameters receive null, and a
            // Current parameter receives the typed word.
            Object[] parameters = method == null ? null : arguments(method, sender, Map.of(), current);
            // Only Collection results count; a failed invoke returns null and adds nothing.
            if (parameters != null && invoke(method, parameters) instanceof Collection<?> values) {
                values.forEach(value -> completions.add(String.valueOf(value)));
            }
        }
        // The LinkedHashSet drops duplicates from different routes and keeps first-seen order;
        // matching ignores case.
        return completions.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(current.toLowerCase(Locale.ROOT)))
                .toList();
    }

    private void run(Method method, CommandSender sender, Map<String, String> values) {
        // Null means a conversion failed and the sender was already told, so the method is not
        // called.
        Object[] parameters = arguments(method, sender, values, null);
        if (parameters != null) {
            invoke(method, parameters);
        }
    }

    /**
     * @return the method's arguments, or null when one could not be made (the sender was told why)
     */
    private Object[] arguments(Method method, CommandSender sender, Map<String, String> values, String current) {
        Parameter[] parameters = method.getParameters();
        // A parameter with none of the three annotations is left null.
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            if (parameter.isAnnotationPresent(Sender.class)) {
                // A Player-typed sender parameter refuses the console, while a CommandSender-typed
                // one accepts any sender.
                if (Player.class.isAssignableFrom(parameter.getType()) && !(sender instanceof Player)) {
                    message(sender, "Command.Player Only", "<red>Only players can use this command.");
                    return null;
                }
                arguments[i] = sender;
            } else if (parameter.isAnnotationPresent(Current.class)) {
                arguments[i] = current;
            } else if (parameter.isAnnotationPresent(Param.class)) {
                // A Param name missing from the pattern looks up null and is passed on as null.
                arguments[i] = convert(sender, parameter.getType(), values.get(parameter.getAnnotation(Param.class).value()));
                if (arguments[i] == FAILED) {
                    return null;
                }
            }
        }
        return arguments;
    }

    private Object convert(CommandSender sender, Class<?> type, String value) {
        // Null passes through so an argument that is absent stays null, and a String parameter
        // gets the raw word.
        if (value == null || type == String.class) {
            return value;
        }
        try {
            // Primitive and boxed types parse the same way; abc for an int parameter throws, sends
            // the invalid-number message and returns FAILED.
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(value);
            }
            if (type == long.class || type == Long.class) {
                return Long.parseLong(value);
            }
            if (type == double.class || type == Double.class) {
                return Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            message(sender, "Command.Invalid Number", "<red><input> is not a valid number.",
                    new MiniMessagePlaceholder("input", value));
            return FAILED;
        }
        // Looks up an online player by name and fails with a message when none is found.
        if (type == Player.class) {
            Player player = Bukkit.getPlayer(value);
            if (player == null) {
                message(sender, "Command.Player Not Found", "<red>Player <white><player></white> not found.",
                        new MiniMessagePlaceholder("player", value));
                return FAILED;
            }
            return player;
        }
        // The first resolver in scan order that supports the type decides; a null it returns is
        // passed to the method, not treated as a failure.
        for (ParameterResolver<?> resolver : resolvers) {
            if (resolver.supports(type)) {
                return resolver.resolve(value);
            }
        }
        // With no resolver the argument is null and the method still runs.
        VortexPlugin.getInstance().getLogger().warning("No resolver for command parameters of type " + type.getName());
        return null;
    }

    /**
     * Exceptions thrown by the command method are logged with their cause; both failure paths
     * return null.
     */
    private Object invoke(Method method, Object[] arguments) {
        try {
            return method.invoke(instance, arguments);
        } catch (InvocationTargetException e) {
            VortexPlugin.getInstance().getLogger().log(Level.SEVERE, "Command method " + method.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            VortexPlugin.getInstance().getLogger().log(Level.SEVERE, "Could not call command method " + method.getName(), e);
        }
        return null;
    }

    /**
     * No Permission annotation means everyone is allowed.
     */
    private static boolean permitted(CommandSender sender, AnnotatedElement element) {
        Permission permission = element.getAnnotation(Permission.class);
        return permission == null || sender.hasPermission(permission.value());
    }

    private static void message(CommandSender sender, String key, String def, MiniMessagePlaceholder... placeholders) {
        // Text comes from the language key, with def given as the fallback text.
        AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.getString(key, def), placeholders), sender);
    }

    /**
     * A word of a pattern: a literal, or an argument with its default ({@code rest} for {@code {*}}).
     */
    private record Token(String name, String def, boolean argument, boolean rest) {
    }

    /**
     * A parsed {@code @SubCommand} pattern.
     */
    private record Route(Method method, String pattern, List<Token> tokens, int literals) {

        /**
         * give {player} {amount=1} parses to literal give, argument player with no default and
         * argument amount with default 1, giving 1 literal; splitting on the first = only lets a
         * default contain =.
         */
        static Route of(Method method, String pattern) {
            List<Token> tokens = new ArrayList<>();
            int literals = 0;
            for (String word : pattern.trim().split("\\s+")) {
                if (word.startsWith("{") && word.endsWith("}")) {
                    // {*} becomes an argument named *, the only name that sets rest.
                    String[] parts = word.substring(1, word.length() - 1).split("=", 2);
                    tokens.add(new Token(parts[0], parts.length > 1 ? parts[1] : null, true, parts[0].equals("*")));
                } else if (!word.isEmpty()) {
                    tokens.add(new Token(word, null, false, false));
                    literals++;
                }
            }
            return new Route(method, pattern.trim(), tokens, literals);
        }

        /**
         * @return whether every literal word is given at its place
         */
        boolean matches(String[] args) {
            // Only literals are checked, so missing argument words still match and are filled or
            // rejected later in onCommand.
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                if (!token.argument() && (i >= args.length || !token.name().equalsIgnoreCase(args[i]))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return the token under the cursor (the last argument) when the words before it match, else null
         */
        Token tokenAt(String[] args) {
            // For tokens give {player} and input give St, the cursor index is 1: give is checked
            // at 0, then {player} is returned; arguments before the cursor are not checked.
            int last = args.length - 1;
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                // Once a rest token is reached, it covers the cursor however many words follow.
                if (i == last || token.rest()) {
                    return token;
                }
                if (!token.argument() && !token.name().equalsIgnoreCase(args[i])) {
                    return null;
                }
            }
            // Input longer than the pattern with no rest token gives no completion.
            return null;
        }
    }
}
