package net.zenvanor.vortexsellchests.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for handling placeholder parsing and formatting.
 */
public class PlaceholderUtils {
    /**
     * The first alternative matches a name with a numeric suffix (groups 1 and 2), the second a
     * plain name (group 3). Both name lists must stay identical. "<sold-total>" matches only the
     * plain form, while "<sold-total-5>" gives name "sold-total" and interval 5.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("<(type|owner|fuel|sold|sold-total|sold-per-minute|sold-per-hour|collected|collected-total|collected-per-minute|collected-per-hour|money|earned-total|destroyed|destroyed-total)-(\\d+)>|<(type|owner|fuel|sold|sold-total|sold-per-minute|sold-per-hour|collected|collected-total|collected-per-minute|collected-per-hour|money|earned-total|destroyed|destroyed-total)>");

    /**
     * Parse placeholders from a list of lore lines.
     *
     * @param lines The lore lines.
     * @return A map containing the found placeholders and their update intervals (0 when no interval is given).
     */
    public static Map<String, Integer> parsePlaceholders(List<String> lines) {
        Map<String, Integer> placeholders = new HashMap<>();
        for (String line : lines) {
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(line);
            while (matcher.find()) {
                String singlePlaceholder = matcher.group(3);
                if (singlePlaceholder != null) {
                    // A plain placeholder has interval 0. A repeated placeholder just overwrites
                    // its own key.
                    placeholders.put(singlePlaceholder, 0);
                } else {
                    String placeholder = matcher.group(1);
                    String updateIntervalStr = matcher.group(2);
                    
                    // More than ten digits can overflow int and throw NumberFormatException.
                    int updateInterval = updateIntervalStr != null ? Integer.parseInt(updateIntervalStr) : 0;
                    // The suffix stays in the key only when the interval is positive. "<sold-5>"
                    // gives key "sold-5" with value 5, while "<sold-0>" gives key "sold" with
                    // value 0.
                    placeholders.put(placeholder + (updateInterval > 0 ? "-" + updateIntervalStr : ""), updateInterval);
                }
            }
        }
        return placeholders;
    }
    
    /**
     * Format a placeholder with an update interval.
     *
     * @param placeholder The placeholder name.
     * @param updateInterval The update interval.
     * @return The formatted placeholder.
     */
    public static String formatPlaceholder(String placeholder, int updateInterval) {
        // Builds the same form the pattern parses. ("sold", 5) gives "<sold-5>" and ("sold", 0)
        // gives "<sold>".
        return updateInterval > 0 ? "<" + placeholder + "-" + updateInterval + ">" : "<" + placeholder + ">";
    }
}
