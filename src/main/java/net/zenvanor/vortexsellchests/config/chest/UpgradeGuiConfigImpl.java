/*
 * Holds the settings of the upgrade GUI: title, rows, border and filler materials, toggles, the
 * slot coordinates of the current and next tier displays, and the item settings used when the
 * upgrade can or cannot be afforded. Coordinates are stored as separate X and Y fields and handed
 * out as {x, y} pairs, and the upgrade button reuses the next tier pair.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.chest.GuiOptions;

@Data
@NoArgsConstructor
@YamlItem
@FieldDefaults(level = AccessLevel.PRIVATE)
public class UpgradeGuiConfigImpl implements GuiOptions.UpgradeGuiConfig {

	@YamlId
	String id;

	@Key("Title")
	String title = "Upgrades";

	@Key("Rows")
	int rows = 3;

	@Key("Border Material")
	String borderMaterial = "GRAY_STAINED_GLASS_PANE";

	@Key("Show Back Button")
	boolean showBackButton = true;

	@Key("Show Decorations")
	boolean showDecorations = true;

	@Key("Current Tier X")
	int currentTierX = 2;

	@Key("Current Tier Y")
	int currentTierY = 1;

	@Key("Next Tier X")
	int nextTierX = 6;

	@Key("Next Tier Y")
	int nextTierY = 1;

	/**
	 * Neither afford setting has an initializer, so both are null on a fresh instance until
	 * assigned.
	 */
	@Key("Can Afford")
	GuiItemSettings canAffordSettings;

	@Key("Cannot Afford")
	GuiItemSettings cannotAffordSettings;

	@Key("Filler")
	String fillerMaterial = "BLACK_STAINED_GLASS_PANE";


	@Override
	public String getFillerMaterial() {
		return fillerMaterial;
	}

	@Override
	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getBorderMaterial() {
		return borderMaterial;
	}

	public void setBorderMaterial(String borderMaterial) {
		this.borderMaterial = borderMaterial;
	}

	@Override
	public boolean showBackButton() {
		return showBackButton;
	}

	public void setShowBackButton(boolean showBackButton) {
		this.showBackButton = showBackButton;
	}

	@Override
	public boolean showDecorations() {
		return showDecorations;
	}

	public void setShowDecorations(boolean showDecorations) {
		this.showDecorations = showDecorations;
	}

	@Override
	public int[] getCurrentTierPosition() {
		// A new array is built on each call, so changing it does not move the stored slot; with
		// the defaults this returns {2, 1}.
		return new int[] { currentTierX, currentTierY };
	}

	@Override
	public int[] getNextTierPosition() {
		return new int[] { nextTierX, nextTierY };
	}

	// The upgrade button shares the slot of the next tier display
	@Override
	public int[] getUpgradeButtonPosition() {
		// Each call still returns a fresh array, since getNextTierPosition builds a new one; with
		// the defaults that is {6, 1}.
		return getNextTierPosition();
	}

	public GuiItemSettings getCanAffordSettings() {
		return canAffordSettings;
	}

	public GuiItemSettings getCannotAffordSettings() {
		return cannotAffordSettings;
	}
}
