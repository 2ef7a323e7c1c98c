package net.zenvanor.vortexsellchests.core.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Turns MiniMessage (and legacy {@code &x}/{@code §x} codes) into components and the legacy {@code §} text Bukkit takes.
 */
public final class AdventureUtils {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR)
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();
    private static final MiniMessage MINI_MESSAGE = MiniMessage.builder()
            .editTags(tags -> tags.resolver(TagResolver.resolver("value-color", Tag.styling(NamedTextColor.AQUA))))
            .build();
    private static final Pattern LEGACY_CODE = Pattern.compile("(?i)[&§](?:#([0-9a-f]{6})|x((?:[&§][0-9a-f]){6})|([0-9a-fk-or]))");
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] CODE_TAGS = {
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };

    private AdventureUtils() {
    }

    /**
     * Parses MiniMessage text, legacy codes included, with placeholders whose values are MiniMessage too.
     *
     * @param text         MiniMessage text, may be null (empty component)
     * @param placeholders placeholders to resolve
     * @return the component
     */
    public static Component formatComponent(String text, MiniMessagePlaceholder... placeholders) {
        if (text == null) {
            return Component.empty();
        }
        TagResolver[] resolvers = Arrays.stream(placeholders)
                .map(p -> Placeholder.parsed(p.key().toLowerCase(Locale.ROOT), legacyToMiniMessage(p.value() == null ? "" : p.value())))
                .toArray(TagResolver[]::new);
        return MINI_MESSAGE.deserialize(legacyToMiniMessage(text), resolvers);
    }

    /**
     * Sends a component as legacy text.
     */
    public static void sendMessage(Component component, CommandSender sender) {
        sender.sendMessage(toLegacy(component));
    }

    /**
     * @return the component as legacy {@code §} text
     */
    public static String toLegacy(Component component) {
        return LEGACY.serialize(component);
    }

    /**
     * @return legacy {@code §} text as a component
     */
    public static Component fromLegacy(String text) {
        return LEGACY.deserialize(text);
    }

    /**
     * Sets the item's display name (legacy text, not italic).
     */
    public static void formatItemName(ItemStack item, String name, MiniMessagePlaceholder... placeholders) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || name == null) {
            return;
        }
        meta.setDisplayName(itemText(name, placeholders));
        item.setItemMeta(meta);
    }

    /**
     * Sets the item's lore (legacy text, not italic).
     */
    public static void formatItemLore(ItemStack item, List<String> lore, MiniMessagePlaceholder... placeholders) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || lore == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            lines.add(itemText(line, placeholders));
        }
        meta.setLore(lines);
        item.setItemMeta(meta);
    }

    /**
     * Sets the item's lore from the given lines.
     */
    public static void formatItemLore(ItemStack item, String... lore) {
        formatItemLore(item, Arrays.asList(lore));
    }

    private static String itemText(String text, MiniMessagePlaceholder... placeholders) {
        return toLegacy(formatComponent(text, placeholders).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
    }

    /**
     * Replaces legacy codes ({@code &c}, {@code §c}, {@code &#rrggbb}, {@code §x§r§r§g§g§b§b}) with MiniMessage tags.
     * A colour resets the formats before it, as in legacy text.
     */
    private static String legacyToMiniMessage(String text) {
        if (text.indexOf('&') < 0 && text.indexOf('§') < 0) {
            return text;
        }
        return LEGACY_CODE.matcher(text).replaceAll(match -> {
            if (match.group(1) != null) {
                return "<reset><#" + match.group(1) + ">";
            }
            if (match.group(2) != null) {
                return "<reset><#" + match.group(2).replaceAll("[&§]", "") + ">";
            }
            int code = CODES.indexOf(Character.toLowerCase(match.group(3).charAt(0)));
            return code < 16 ? "<reset><" + CODE_TAGS[code] + ">" : "<" + CODE_TAGS[code] + ">";
        });
    }
}
