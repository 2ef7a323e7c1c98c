/*
 * Holds the capacity limits for chest storage and whether storage is on, each starting at the
 * default written beside it and exposed through StorageOptions.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.chest.StorageOptions;

@Data
@NoArgsConstructor
@YamlItem
@FieldDefaults(level = AccessLevel.PRIVATE)
public class StorageSettings implements StorageOptions {

	@Key("Enabled")
	boolean enabled = true;

	@Key("Max Items")
	long maxItems = 1000L;

	@Key("Max Items Per Type")
	long maxItemsPerType = 640L;

	@Key("Max Stacks")
	long maxStacks = 54L;

	@Key("Max Item Types")
	int maxItemTypes = 54;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public long getMaxItems() {
		return maxItems;
	}

	public void setMaxItems(long maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public long getMaxItemsPerType() {
		return maxItemsPerType;
	}

	public void setMaxItemsPerType(long maxItemsPerType) {
		this.maxItemsPerType = maxItemsPerType;
	}

	@Override
	public long getMaxStacks() {
		return maxStacks;
	}

	public void setMaxStacks(long maxStacks) {
		this.maxStacks = maxStacks;
	}

	@Override
	public int getMaxItemTypes() {
		return maxItemTypes;
	}
}
