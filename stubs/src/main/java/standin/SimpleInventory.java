// Stand-in for the Minecraft server (Bukkit API): the inventories of the stand-in server.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps items in a plain array, cloning on store and treating air or non-positive amounts as
 * empty.
 */
public class SimpleInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public SimpleInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int index) { return slots[index]; }
    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public ItemStack[] getStorageContents() { return getContents(); }
    @Override public void clear() { Arrays.fill(slots, null); }
    @Override public boolean contains(ItemStack item) { return Arrays.asList(slots).contains(item); }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /**
     * A null item throws here, where Bukkit returns false.
     */
    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        return Arrays.stream(slots).filter(item::isSimilar).mapToInt(ItemStack::getAmount).sum() >= amount;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int n = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && n > 0; s++) {
                    ItemStack c = slots[s];
                    if (pass == 0 ? c == null || !c.isSimilar(item) : c != null) continue;
                    int have = c == null ? 0 : c.getAmount();
                    // Caps stacks at the item's own limit, ignoring the inventory's maximum stack
                    // size that Bukkit also applies.
                    int put = Math.min(n, item.getMaxStackSize() - have);
                    if (put <= 0) continue;
                    if (c == null) slots[s] = c = item.clone();
                    c.setAmount(have + put);
                    n -= put;
                }
            }
            if (n > 0) left.put(i, copy(item, n));
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int n = items[i].getAmount();
            for (int s = 0; s < slots.length && n > 0; s++) {
                if (!items[i].isSimilar(slots[s])) continue;
                int take = Math.min(n, slots[s].getAmount());
                n -= take;
                slots[s].setAmount(slots[s].getAmount() - take);
                if (slots[s].getAmount() <= 0) slots[s] = null;
            }
            if (n > 0) left.put(i, copy(items[i], n));
        }
        return left;
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack c = item.clone();
        c.setAmount(amount);
        return c;
    }

    /** A player's 36 slots: 0-8 the hotbar, 9-35 the main rows. */
    public static class PlayerInv extends SimpleInventory implements PlayerInventory {
        /**
         * Only 36 slots, without the armor and off-hand slots of a Bukkit player inventory.
         */
        public PlayerInv(InventoryHolder holder) { super(holder, 36, "Inventory"); }
    }
}
