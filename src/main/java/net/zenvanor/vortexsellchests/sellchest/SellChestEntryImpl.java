/*
 * Turns one chest type's configuration section into a SellChestEntry, exposing its name, selling,
 * fuel, storage, filter, GUI and upgrade settings. The constructor reads top-level keys first and
 * lets a "Features" subsection override several flags. It then builds the storage, filter and GUI
 * option objects, and builds the display item last, because that step reads the name, multiplier,
 * radius, fuel and description fields. The option objects built from a present section query that
 * held section on every call rather than copying values at construction. getItem hands out copies
 * of the single template item.
 */
package net.zenvanor.vortexsellchests.sellchest;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterOptions;
import net.zenvanor.vortexsellchests.api.chest.GuiOptions;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.StorageOptions;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SellChestEntryImpl implements SellChestEntry {

	private String id;
	private String name;
	private List<String> description;
	private List<String> hologramLines;
	/**
	 * Defaults to 1 when "Multiplier" is absent; shown in the item lore through the multiplier
	 * placeholder.
	 */
	private double multiplier;
	/**
	 * Read as a whole tick count with getInt (default 20) and widened to double.
	 */
	private double sellTime;
	private ItemStack item;
	private Material chestMaterial;
	private int chunkRadius;
	private boolean useFuel;
	private int maxFuelTime;
	/**
	 * False marks a collector chest; isCollectorChest returns the negation of this flag.
	 */
	private boolean isSellChest;
	private boolean storageChest;
	private String rotation;
	
	// Storage chest properties
	private StorageOptions storageOptions;
	private FilterOptions filterOptions;
	private GuiOptions guiOptions;
	
	// Upgrade-specific properties
	private boolean instantCollectionSupported;
	private boolean autoDestroySupported;

	public SellChestEntryImpl(String id, ConfigurationSection config) {
		this.id = id;
		this.name = config.getString("Name");
		this.description = config.getStringList("Description");
		this.hologramLines = config.getStringList("Hologram Lines");
		this.multiplier = config.getDouble("Multiplier", 1);
		this.sellTime = config.getInt("Sell Time Ticks", 20);
		// Material.valueOf throws IllegalArgumentException when the configured text is not an
		// exact, case-sensitive Material constant name, so a bad "Material" value stops
		// construction here.
		this.chestMaterial = Material.valueOf(config.getString("Material", "CHEST"));
		this.chunkRadius = config.getInt("Radius", 1);
		
		// Auto Sell is read from the Features section if present, otherwise from the top level
		ConfigurationSection featuresSection = config.getConfigurationSection("Features");
		// The contains check lets an explicit false under Features win; only when Features lacks
		// the key does the top-level value apply, defaulting to true.
		if (featuresSection != null && featuresSection.contains("Auto Sell")) {
			this.isSellChest = featuresSection.getBoolean("Auto Sell");
		} else {
			this.isSellChest = config.getBoolean("Auto Sell", true);
		}

		// A collector flag (top-level or in Features) always disables auto selling
		if (config.getBoolean("Collector Chest", false) || (featuresSection != null && featuresSection.getBoolean("Collector", false))) {
			// Runs after both Auto Sell sources, so for example Features "Auto Sell: true"
			// together with top-level "Collector Chest: true" still ends as a collector.
			this.isSellChest = false;
		}
		
		// Storage chest flag - top-level value, overridden by the Features section if present
		this.storageChest = config.getBoolean("Storage Chest", false);
		if (featuresSection != null && featuresSection.contains("Storage Chest")) {
			this.storageChest = featuresSection.getBoolean("Storage Chest");
		}
		
		this.rotation = config.getString("Rotation");
		
		// Initialize fuel properties from the Fuel section
		ConfigurationSection fuelSection = config.getConfigurationSection("Fuel");
		if (fuelSection != null) {
			this.useFuel = fuelSection.getBoolean("Enabled", false);
			// Without a Fuel section the time still defaults to 24, so the fuel_time lore
			// placeholder always has a value.
			this.maxFuelTime = fuelSection.getInt("Max Fuel Time", 24);
		} else {
			// Default: disable fuel
			this.useFuel = false;
			this.maxFuelTime = 24;
		}
		
		// Initialize storage options
		ConfigurationSection storageSection = config.getConfigurationSection("Storage");
		// A null section is allowed and yields disabled storage options.
		initStorageOptions(storageSection);
		
		// Initialize filtering options
		ConfigurationSection filteringSection = config.getConfigurationSection("Filtering");
		// A null section yields enabled whitelist filtering with limits of 100.
		initFilteringOptions(filteringSection);
		
		// Initialize GUI options
		ConfigurationSection guisSection = config.getConfigurationSection("GUIS");
		// A null section is handled inside each GUI getter, which then returns built-in defaults.
		initGuiOptions(guisSection);
		
		// Initialize upgrade-specific properties
		this.instantCollectionSupported = config.getBoolean("Instant Collection", false);
		if (featuresSection != null && featuresSection.contains("Instant Collection")) {
			this.instantCollectionSupported = featuresSection.getBoolean("Instant Collection");
		}
		
		// Defaults to true, unlike Instant Collection, which defaults to false; as with the other
		// flags, a Features entry overrides the top-level value.
		this.autoDestroySupported = config.getBoolean("Auto Destroy", true);
		if (featuresSection != null && featuresSection.contains("Auto Destroy")) {
			this.autoDestroySupported = featuresSection.getBoolean("Auto Destroy");
		}

		// Must stay last: the lore and placeholders read name, useFuel, multiplier, chunkRadius,
		// maxFuelTime and description, which are only set above.
		createItem();
	}

	private void createItem() {
		this.item = new ItemStack(chestMaterial);
		ItemMeta meta = item.getItemMeta();
		// getItemMeta can return null, for example for AIR; the id tag is then skipped, but the
		// name and lore formatting below still run.
		if (meta != null) {
			PersistentDataContainer data = meta.getPersistentDataContainer();
			// Stores the entry id as a string in the item's persistent data under the plugin's
			// sell chest key.
			data.set(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING, id);
			item.setItemMeta(meta);
		}
		AdventureUtils.formatItemName(item, Lang.getString("Sell Chest.Item Display Name"), new MiniMessagePlaceholder("name", name));
		List<String> lore = new ArrayList<>();
		lore.add(Lang.getString("Sell Chest.Item Description"));
		// Empty string kept as a blank separator line between the description and the stats.
		lore.add("");
		lore.add(Lang.getString("Sell Chest.Item Multiplier"));
		lore.add(Lang.getString("Sell Chest.Item Radius"));
		// The fuel line is added only for fuel chests, but the fuel_time placeholder below is
		// supplied either way.
		if (useFuel) {
			lore.add(Lang.getString("Sell Chest.Item Fuel Time"));
		}
		
		List<MiniMessagePlaceholder> placeholders = new ArrayList<>();
		placeholders.add(new MiniMessagePlaceholder("multiplier", String.valueOf(multiplier)));
		placeholders.add(new MiniMessagePlaceholder("radius", String.valueOf(chunkRadius)));
		placeholders.add(new MiniMessagePlaceholder("fuel_time", String.valueOf(maxFuelTime)));
		
		List<String> finalLore = new ArrayList<>();
		for (String line : lore) {
			// A line containing the description token is repeated once per description entry: with
			// description ["Fast", "Big"], the line "<gray><description>" becomes "<gray>Fast" and
			// "<gray>Big". When the description is null or empty, that line is dropped entirely by
			// the else-if.
			if (line.contains("<description>") && description != null && !description.isEmpty()) {
				for (String descLine : description) {
					finalLore.add(line.replace("<description>", descLine));
				}
			} else if (!line.contains("<description>")) {
				finalLore.add(line);
			}
		}
		// Lore lines and placeholders are passed together; the placeholder list is copied into an
		// array for the varargs parameter.
		AdventureUtils.formatItemLore(item, finalLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Material getChestMaterial() {
		return chestMaterial;
	}
	
	@Override
	public boolean useFuel() {
		return useFuel;
	}
	
	@Override
	public int getChunkRadius() {
		return chunkRadius;
	}

	@Override
	public List<String> getHologramLines() {
		return hologramLines;
	}

	@Override
	public ItemStack getItem() {
		// Returns a copy so callers cannot change the shared template; the plain CHEST fallback
		// applies only if item is still null.
		return item != null ? item.clone() : new ItemStack(Material.CHEST);
	}

	@Override
	public double getMultiplier() {
		return multiplier;
	}

	@Override
	public double getSellTime() {
		return sellTime;
	}

	@Override
	public boolean isCollectorChest() {
		return !isSellChest;
	}

	@Override
	public boolean isStorageChest() {
		return storageChest;
	}
	
	@Override
	public StorageOptions getStorageOptions() {
		return storageOptions;
	}
	
	@Override
	public FilterOptions getFilterOptions() {
		return filterOptions;
	}
	
	@Override
	public GuiOptions getGuiOptions() {
		return guiOptions;
	}
	
	@Override
	public String getRotation() {
		return rotation;
	}
	
	@Override
	public boolean isInstantCollectionSupported() {
		return instantCollectionSupported;
	}
	
	@Override
	public boolean isAutoDestroySupported() {
		return autoDestroySupported;
	}

	private void initStorageOptions(ConfigurationSection storageSection) {
		if (storageSection != null) {
				// Storage section present: enabled, limits read from it
				this.storageOptions = new StorageOptions() {
					@Override
					public boolean isEnabled() {
						return true;
					}
					
					@Override
					public long getMaxItems() {
						// Long limits default to 0 when their key is absent.
						return storageSection.getLong("Max Items", 0);
					}
					
					@Override
					public long getMaxItemsPerType() {
						return storageSection.getLong("Max Items Per Type", 0);
					}
					
					@Override
					public long getMaxStacks() {
						return storageSection.getLong("Max Stacks", 0);
					}
					
					@Override
					public int getMaxItemTypes() {
						// Unlike the other limits, the type count defaults to 54 when the key is
						// absent.
						return storageSection.getInt("Max Item Types", 54);
					}
				};
		} else {
			// No storage section: default disabled
			this.storageOptions = new StorageOptions() {
				@Override
				public boolean isEnabled() {
					return false;
				}
				
				@Override
				public long getMaxItems() {
					return 0;
				}
				
				@Override
				public long getMaxItemsPerType() {
					return 0;
				}
				
				@Override
				public long getMaxStacks() {
					return 0;
				}
				
				@Override
				public int getMaxItemTypes() {
					return 0;
				}
			};
		}
	}

	private void initFilteringOptions(ConfigurationSection filteringSection) {
		if (filteringSection != null) {
			// Filtering section present: values read from it
			this.filterOptions = new FilterOptions() {
				@Override
				public boolean isEnabled() {
					// Filtering stays enabled unless the section explicitly sets "Enabled" to
					// false.
					return filteringSection.getBoolean("Enabled", true);
				}
				
				@Override
				public String getDefaultMode() {
					return filteringSection.getString("Default Mode", "WHITELIST");
				}
				
				@Override
				public int getSellLimit() {
					return filteringSection.getInt("Sell Limit", 100);
				}
				
				@Override
				public int getStashLimit() {
					return filteringSection.getInt("Stash Limit", 100);
				}
				
				@Override
				public int getDestroyLimit() {
					return filteringSection.getInt("Destroy Limit", 100);
				}
				
				@Override
				public int getIgnoreLimit() {
					return filteringSection.getInt("Ignore Limit", 100);
				}
			};
		} else {
			// No filtering section: default enabled with whitelist
			this.filterOptions = new FilterOptions() {
				@Override
				public boolean isEnabled() {
					return true;
				}
				
				@Override
				public String getDefaultMode() {
					return "WHITELIST";
				}
				
				@Override
				public int getSellLimit() {
					return 100;
				}
				
				@Override
				public int getStashLimit() {
					return 100;
				}
				
				@Override
				public int getDestroyLimit() {
					return 100;
				}
				
				@Override
				public int getIgnoreLimit() {
					return 100;
				}
			};
		}
	}

	private void initGuiOptions(ConfigurationSection guisSection) {
		// One GuiOptions object per entry, but every getter call looks up its subsection and
		// returns a new config object.
		this.guiOptions = new GuiOptions() {
			@Override
			public FilterGuiConfig getFilterGuiConfig() {
				// Resolves to null when either GUIS or its Filter subsection is missing, so each
				// method below falls back to its literal default.
				ConfigurationSection filterSection = guisSection != null ? guisSection.getConfigurationSection("Filter") : null;
				return new FilterGuiConfig() {
					@Override
					public int getRows() {
						return filterSection != null ? filterSection.getInt("Rows", 6) : 6;
					}
					
					@Override
					public int getItemsPerPage() {
						return filterSection != null ? filterSection.getInt("Items Per Page", 45) : 45;
					}
					
					@Override
					public String getTitle() {
						// The default title carries {page} and {max_pages} tokens left in the text
						// as-is.
						return filterSection != null ? filterSection.getString("Title", "Filter Items - Page {page}/{max_pages}") : "Filter Items - Page {page}/{max_pages}";
					}
					
					@Override
					public String getBorderMaterial() {
						return filterSection != null ? filterSection.getString("Border Material", "GRAY_STAINED_GLASS_PANE") : "GRAY_STAINED_GLASS_PANE";
					}
					
					@Override
					public boolean showNavigation() {
						return filterSection != null ? filterSection.getBoolean("Show Navigation", true) : true;
					}
					
					@Override
					public boolean showAddButton() {
						return filterSection != null ? filterSection.getBoolean("Show Add Button", true) : true;
					}
					
					@Override
					public boolean showBackButton() {
						return filterSection != null ? filterSection.getBoolean("Show Back Button", true) : true;
					}
					
					@Override
					public boolean showEmptyIndicator() {
						return filterSection != null ? filterSection.getBoolean("Show Empty Indicator", true) : true;
					}
				};
			}
			
			@Override
			public StorageGuiConfig getStorageGuiConfig() {
				// Same null-safe lookup as the filter GUI, using the Storage subsection under
				// GUIS.
				ConfigurationSection storageSection = guisSection != null ? guisSection.getConfigurationSection("Storage") : null;
				return new StorageGuiConfig() {
					@Override
					public int getRows() {
						return storageSection != null ? storageSection.getInt("Rows", 6) : 6;
					}
					
					@Override
					public int getItemsPerPage() {
						return storageSection != null ? storageSection.getInt("Items Per Page", 45) : 45;
					}
					
					@Override
					public String getTitle() {
						return storageSection != null ? storageSection.getString("Title", "Storage - Page {page}/{max_pages}") : "Storage - Page {page}/{max_pages}";
					}
					
					@Override
					public String getBorderMaterial() {
						return storageSection != null ? storageSection.getString("Border Material", "GRAY_STAINED_GLASS_PANE") : "GRAY_STAINED_GLASS_PANE";
					}
					
					@Override
					public boolean showNavigation() {
						return storageSection != null ? storageSection.getBoolean("Show Navigation", true) : true;
					}
					
					@Override
					public boolean showBackButton() {
						return storageSection != null ? storageSection.getBoolean("Show Back Button", true) : true;
					}
					
					@Override
					public boolean showEmptyIndicator() {
						return storageSection != null ? storageSection.getBoolean("Show Empty Indicator", true) : true;
					}
				};
			}
			
			@Override
			public UpgradeGuiConfig getUpgradeGuiConfig() {
				ConfigurationSection upgradeSection = guisSection != null ? guisSection.getConfigurationSection("Upgrade") : null;
				return new UpgradeGuiConfig() {
					@Override
					public int getRows() {
						// The upgrade screen defaults to 3 rows, where the filter and storage
						// screens default to 6.
						return upgradeSection != null ? upgradeSection.getInt("Rows", 3) : 3;
					}
					
					@Override
					public String getTitle() {
						return upgradeSection != null ? upgradeSection.getString("Title", "Upgrade Sell Chest") : "Upgrade Sell Chest";
					}
					
					@Override
					public String getBorderMaterial() {
						return upgradeSection != null ? upgradeSection.getString("Border Material", "GRAY_STAINED_GLASS_PANE") : "GRAY_STAINED_GLASS_PANE";
					}
					
					@Override
					public boolean showBackButton() {
						return upgradeSection != null ? upgradeSection.getBoolean("Show Back Button", true) : true;
					}
					
					@Override
					public boolean showDecorations() {
						return upgradeSection != null ? upgradeSection.getBoolean("Show Decorations", true) : true;
					}
					
					@Override
					public int[] getCurrentTierPosition() {
						// Reads a two-number integer list and uses only its first two entries: [1,
						// 0, 9] gives {1, 0}, while a one-entry list such as [3] falls back to {2,
						// 1}.
						if (upgradeSection != null && upgradeSection.contains("Current Tier Position")) {
							List<Integer> pos = upgradeSection.getIntegerList("Current Tier Position");
							if (pos.size() >= 2) {
								return new int[]{pos.get(0), pos.get(1)};
							}
						}
						return new int[]{2, 1};
					}
					
					@Override
					public int[] getNextTierPosition() {
						// Same list handling as the current tier position, with a default of {6,
						// 1}.
						if (upgradeSection != null && upgradeSection.contains("Next Tier Position")) {
							List<Integer> pos = upgradeSection.getIntegerList("Next Tier Position");
							if (pos.size() >= 2) {
								return new int[]{pos.get(0), pos.get(1)};
							}
						}
						return new int[]{6, 1};
					}
					
					@Override
					public int[] getUpgradeButtonPosition() {
						// Same list handling, with a default of {4, 2}.
						if (upgradeSection != null && upgradeSection.contains("Upgrade Button Position")) {
							List<Integer> pos = upgradeSection.getIntegerList("Upgrade Button Position");
							if (pos.size() >= 2) {
								return new int[]{pos.get(0), pos.get(1)};
							}
						}
						return new int[]{4, 2};
					}
					
					@Override
					public String getFillerMaterial() {
						// Read from the key "Filler" and defaults to black panes, while the border
						// defaults to gray panes.
						return upgradeSection != null ? upgradeSection.getString("Filler", "BLACK_STAINED_GLASS_PANE") : "BLACK_STAINED_GLASS_PANE";
					}
				};
			}
		};
	}
}
