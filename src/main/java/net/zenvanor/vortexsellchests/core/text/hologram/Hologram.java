package net.zenvanor.vortexsellchests.core.text.hologram;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Getter;

import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.TextDisplay;

/**
 * Lines of MiniMessage text shown at a location as a text display entity, with placeholders read on an interval.
 */
public class Hologram {

    @Getter
    private final String id;
    @Getter
    private final Location location;
    private final List<TimedPlaceholder> placeholders = new ArrayList<>();
    private List<String> lines = new ArrayList<>();
    private TextDisplay display;
    private long ticks;

    public Hologram(String id, Location location) {
        this.id = id;
        this.location = location;
    }

    /**
     * Sets the lines (MiniMessage templates) and redraws.
     */
    public void setLines(List<String> lines) {
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        redraw();
    }

    /**
     * Adds a placeholder read now and then every intervalTicks ticks (0: read once).
     */
    public void registerPlaceholder(Supplier<MiniMessagePlaceholder> supplier, int intervalTicks) {
        placeholders.add(new TimedPlaceholder(supplier, intervalTicks, supplier.get()));
        redraw();
    }

    /**
     * Reads the timed placeholders at once and redraws.
     */
    public void update() {
        placeholders.stream().filter(p -> p.interval > 0).forEach(TimedPlaceholder::read);
        redraw();
    }

    /**
     * Called every tick: reads the placeholders whose interval has come and redraws when one was read.
     */
    void tick() {
        ticks++;
        boolean read = false;
        for (TimedPlaceholder placeholder : placeholders) {
            if (placeholder.interval > 0 && ticks % placeholder.interval == 0) {
                placeholder.read();
                read = true;
            }
        }
        if (read) {
            redraw();
        }
    }

    /**
     * Spawns the text display entity when it is not there.
     */
    void show() {
        World world = location.getWorld();
        if ((display == null || display.isDead()) && world != null) {
            display = world.spawn(location, TextDisplay.class);
        }
        redraw();
    }

    /**
     * Removes the text display entity.
     */
    void hide() {
        if (display != null) {
            display.remove();
            display = null;
        }
    }

    private void redraw() {
        if (display == null) {
            return;
        }
        MiniMessagePlaceholder[] values = placeholders.stream().map(p -> p.value).toArray(MiniMessagePlaceholder[]::new);
        display.setText(lines.stream()
                .map(line -> AdventureUtils.toLegacy(AdventureUtils.formatComponent(line, values)))
                .collect(Collectors.joining("\n")));
    }

    private static final class TimedPlaceholder {
        private final Supplier<MiniMessagePlaceholder> supplier;
        private final int interval;
        private MiniMessagePlaceholder value;

        private TimedPlaceholder(Supplier<MiniMessagePlaceholder> supplier, int interval, MiniMessagePlaceholder value) {
            this.supplier = supplier;
            this.interval = interval;
            this.value = value;
        }

        private void read() {
            value = supplier.get();
        }
    }
}
