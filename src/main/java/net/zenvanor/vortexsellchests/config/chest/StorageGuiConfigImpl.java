/*
 * Holds the settings of a paged storage GUI: title, row count, items per page, border and
 * locked-slot materials, display toggles, fixed-layout options and two lore line lists. Each field
 * starts at the default written beside it. The hand-written getters serve
 * GuiOptions.StorageGuiConfig, while Lombok's @Data adds the remaining accessors, such as the
 * setters for fixedLayout, fillableRows, lockedMaterial and both lists.
 */
package net.zenvanor.vortexsellchests.config.chest;

import java.util.ArrayList;
import java.util.List;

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
public class StorageGuiConfigImpl implements GuiOptions.StorageGuiConfig {

	/**
	 * Has no initializer, so it stays null until something assigns it.
	 */
	@YamlId
	String id;

	@Key("Title")
	String title = "Storage";

	@Key("Rows")
	int rows = 6;

	@Key("Items Per Page")
	int itemsPerPage = 28;

	@Key("Border Material")
	String borderMaterial = "GRAY_STAINED_GLASS_PANE";

	@Key("Show Navigation")
	boolean showNavigation = true;

	@Key("Show Back Button")
	boolean showBackButton = true;

	@Key("Show Empty Indicator")
	boolean showEmptyIndicator = true;

	@Key("Fixed Layout")
	boolean fixedLayout = false;

	@Key("Fillable Rows")
	int fillableRows = 1;

	@Key("Locked Material")
	String lockedMaterial = "PURPLE_STAINED_GLASS_PANE";

	/**
	 * Both lore lists start empty, so a fresh instance hands out an empty list rather than null.
	 */
	@Key("Item Lore")
	List<String> itemLoreLines = new ArrayList<>();

	@Key("Info Lore")
	List<String> infoLoreLines = new ArrayList<>();

	@Override
	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	@Override
	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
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
	public boolean showNavigation() {
		return showNavigation;
	}

	public void setShowNavigation(boolean showNavigation) {
		this.showNavigation = showNavigation;
	}

	@Override
	public boolean showBackButton() {
		return showBackButton;
	}

	public void setShowBackButton(boolean showBackButton) {
		this.showBackButton = showBackButton;
	}

	@Override
	public boolean showEmptyIndicator() {
		return showEmptyIndicator;
	}

	public void setShowEmptyIndicator(boolean showEmptyIndicator) {
		this.showEmptyIndicator = showEmptyIndicator;
	}

	@Override
	public boolean isFixedLayout() {
		return fixedLayout;
	}

	@Override
	public int getFillableRows() {
		return fillableRows;
	}

	@Override
	public String getLockedMaterial() {
		return lockedMaterial;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through the returned list change
	 * this configuration; the same holds for getInfoLoreLines.
	 */
	@Override
	public List<String> getItemLoreLines() {
		return itemLoreLines;
	}

	@Override
	public List<String> getInfoLoreLines() {
		return infoLoreLines;
	}
}
