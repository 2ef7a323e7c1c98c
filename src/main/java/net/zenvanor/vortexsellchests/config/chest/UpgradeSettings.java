/*
 * Holds one upgrade step: whether it is enabled, the tier it leads to, and its cost; every
 * accessor comes from Lombok's @Data.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

@Data
@NoArgsConstructor
@YamlItem
@FieldDefaults(level = AccessLevel.PRIVATE)
public class UpgradeSettings {

	@Key("Enabled")
	boolean enabled = true;

	@Key("Next Tier")
	String nextTier;

	@Key("Cost")
	double cost = 0;
}
