package net.zenvanor.vortexsellchests.core.text;

/**
 * A MiniMessage placeholder: the tag {@code <key>} is replaced by the value, itself parsed as MiniMessage.
 *
 * @param key   tag name
 * @param value MiniMessage text put in its place
 */
public record MiniMessagePlaceholder(String key, String value) {
}
