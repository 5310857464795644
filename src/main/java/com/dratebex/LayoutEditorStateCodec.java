/*
 * Converts layout-editor buttons and cells to and from flat string lists and rejects any record
 * that could not be drawn on the layout grid. Each button takes 18 consecutive strings and each
 * cell takes 3, so a list holds no separators, and a record's position follows from its index.
 * Field checks run both when encoding and after decoding. The grid validators then compare
 * positions and spans against a LogicalGrid built from the resolved grid size. Every rejection is
 * an IllegalArgumentException, and no state is kept between calls.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Strict serialisation and graphical bounds validation for persisted layout-editor state. */
final class LayoutEditorStateCodec {
    /**
     * Number of strings per encoded button, in the order written by encodeButtons and read back by
     * decodeButtons; both must change together.
     */
    private static final int BUTTON_FIELD_COUNT = 18;
    private static final int CELL_FIELD_COUNT = 3;
    /**
     * 160 records at most, the same limit used for the grid's total cell count.
     */
    private static final int MAX_LAYOUT_CELLS = 16 * 10;
    /**
     * Bound on the magnitude of product prices and overrides, checked in validateButtonFields.
     */
    private static final double MAX_ABSOLUTE_PRICE = 1_000_000_000.0;
    /**
     * Length limit, in characters, for free-text button fields.
     */
    private static final int MAX_STATE_TEXT_LENGTH = 16 * 1024;

    private LayoutEditorStateCodec() {
    }

    static ArrayList<String> encodeButtons(List<Models.ActionButton> buttons) {
        requireReasonableCount(buttons, MAX_LAYOUT_CELLS, "layout buttons");
        // Field order here defines the stored format; an empty input gives an empty list.
        ArrayList<String> result = new ArrayList<>(buttons.size() * BUTTON_FIELD_COUNT);
        for (Models.ActionButton button : buttons) {
            validateButtonFields(button);
            result.add(Integer.toString(button.id));
            result.add(text(button.pageCode));
            result.add(text(button.layoutOrientation));
            result.add(text(button.zoneCode));
            result.add(text(button.caption));
            result.add(button.actionKind.name());
            result.add(Integer.toString(button.rowIndex));
            result.add(Integer.toString(button.colIndex));
            result.add(Integer.toString(button.rowSpan));
            result.add(Integer.toString(button.colSpan));
            result.add(Integer.toString(button.productId));
            result.add(Double.toString(button.productPrice));
            // A missing override is written as an empty string, which decodeButtons turns back
            // into null.
            result.add(button.priceOverride == null ? "" : Double.toString(button.priceOverride));
            result.add(Double.toString(button.stockMultiplier));
            result.add(text(button.targetPage));
            result.add(text(button.functionCode));
            result.add(text(button.buttonColor));
            result.add(text(button.textColor));
        }
        return result;
    }

    static ArrayList<Models.ActionButton> decodeButtons(List<String> values) {
        // A partial record makes the length not a multiple of 18: 36 strings decode to two
        // buttons, while 37 are rejected before any parsing. An empty list passes and decodes to
        // no buttons.
        if (values == null || values.size() % BUTTON_FIELD_COUNT != 0) {
            throw new IllegalArgumentException("Invalid saved layout button data");
        }
        if (values.size() / BUTTON_FIELD_COUNT > MAX_LAYOUT_CELLS) {
            throw new IllegalArgumentException("Saved layout contains too many buttons");
        }
        ArrayList<Models.ActionButton> result = new ArrayList<>(values.size() / BUTTON_FIELD_COUNT);
        for (int index = 0; index < values.size(); index += BUTTON_FIELD_COUNT) {
            // Any parse failure, unknown ActionKind name, missing element or failed field check
            // inside a record is rewrapped under one message, with the original exception kept as
            // the cause.
            try {
                Models.ActionButton button = new Models.ActionButton();
                button.id = Integer.parseInt(values.get(index));
                button.pageCode = text(values.get(index + 1));
                button.layoutOrientation = text(values.get(index + 2));
                button.zoneCode = text(values.get(index + 3));
                button.caption = text(values.get(index + 4));
                button.actionKind = Models.ActionKind.valueOf(text(values.get(index + 5)));
                button.rowIndex = Integer.parseInt(values.get(index + 6));
                button.colIndex = Integer.parseInt(values.get(index + 7));
                button.rowSpan = Integer.parseInt(values.get(index + 8));
                button.colSpan = Integer.parseInt(values.get(index + 9));
                button.productId = Integer.parseInt(values.get(index + 10));
                button.productPrice = Double.parseDouble(values.get(index + 11));
                String specialPrice = text(values.get(index + 12));
                button.priceOverride = specialPrice.isEmpty() ? null : Double.parseDouble(specialPrice);
                button.stockMultiplier = Double.parseDouble(values.get(index + 13));
                button.targetPage = text(values.get(index + 14));
                button.functionCode = text(values.get(index + 15));
                button.buttonColor = text(values.get(index + 16));
                button.textColor = text(values.get(index + 17));
                // Decoded values are checked with the same rules as encoding, so a stored list
                // that encodeButtons would refuse is refused here too.
                validateButtonFields(button);
                result.add(button);
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("Invalid saved layout button data", ex);
            }
        }
        return result;
    }

    static ArrayList<String> encodeCells(List<Cell> cells) {
        requireReasonableCount(cells, MAX_LAYOUT_CELLS, "layout cells");
        ArrayList<String> result = new ArrayList<>(cells.size() * CELL_FIELD_COUNT);
        for (Cell cell : cells) {
            validateCellFields(cell);
            result.add(text(cell.zoneCode));
            result.add(Integer.toString(cell.rowIndex));
            result.add(Integer.toString(cell.colIndex));
        }
        return result;
    }

    static ArrayList<Cell> decodeCells(List<String> values) {
        // Same framing as buttons: the length must be a multiple of 3 and hold at most 160 cells.
        if (values == null || values.size() % CELL_FIELD_COUNT != 0) {
            throw new IllegalArgumentException("Invalid saved layout cell data");
        }
        if (values.size() / CELL_FIELD_COUNT > MAX_LAYOUT_CELLS) {
            throw new IllegalArgumentException("Saved layout contains too many cells");
        }
        ArrayList<Cell> result = new ArrayList<>(values.size() / CELL_FIELD_COUNT);
        for (int index = 0; index < values.size(); index += CELL_FIELD_COUNT) {
            try {
                Cell cell = new Cell(values.get(index), Integer.parseInt(values.get(index + 1)),
                        Integer.parseInt(values.get(index + 2)));
                validateCellFields(cell);
                result.add(cell);
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("Invalid saved layout cell data", ex);
            }
        }
        return result;
    }

    /**
     * Trims and upper-cases with a fixed locale so the casing does not depend on the device
     * locale; " landscape " becomes "LANDSCAPE", and every other orientation is rejected.
     */
    static String requireOrientation(String value) {
        String orientation = text(value).trim().toUpperCase(Locale.UK);
        if (!"LANDSCAPE".equals(orientation)) {
            throw new IllegalArgumentException("Invalid saved layout orientation");
        }
        return orientation;
    }

    /** Rejects external data which could be drawn or packed beyond the selected grid. */
    static void validateButtonsForGrid(List<Models.ActionButton> buttons, String expectedPageCode, LogicalGrid grid) {
        requireReasonableCount(buttons, MAX_LAYOUT_CELLS, "layout buttons");
        // The page is trimmed and compared without regard to case, so "Main " matches a button
        // whose page is "MAIN". A blank expected page fails before any button is examined.
        String page = text(expectedPageCode).trim();
        if (page.isEmpty()) {
            throw new IllegalArgumentException("Invalid saved layout page");
        }
        for (Models.ActionButton button : buttons) {
            validateButtonFields(button);
            if (!page.equalsIgnoreCase(text(button.pageCode).trim())
                    || !grid.orientation.equals(requireOrientation(button.layoutOrientation))) {
                throw new IllegalArgumentException("Saved button belongs to a different layout");
            }
            // contains also throws for an unknown zone, so a bad zone fails here instead of
            // returning false.
            if (!grid.contains(button.zoneCode, button.rowIndex, button.colIndex, button.rowSpan, button.colSpan)) {
                throw new IllegalArgumentException("Saved button lies outside the layout grid");
            }
        }
    }

    /** Validates copied buttons against the grid before they are used. */
    static void validateClipboardButtons(List<Models.ActionButton> buttons, LogicalGrid grid) {
        // Unlike validateButtonsForGrid, no page is compared, so copied buttons may come from any
        // page of the same orientation.
        requireReasonableCount(buttons, MAX_LAYOUT_CELLS, "copied layout buttons");
        for (Models.ActionButton button : buttons) {
            validateButtonFields(button);
            if (!grid.orientation.equals(requireOrientation(button.layoutOrientation))
                    || !grid.contains(button.zoneCode, button.rowIndex, button.colIndex, button.rowSpan, button.colSpan)) {
                throw new IllegalArgumentException("Copied button lies outside the 16 x 10 grid");
            }
        }
    }

    static void validateCellsForGrid(List<Cell> cells, LogicalGrid grid) {
        requireReasonableCount(cells, MAX_LAYOUT_CELLS, "layout cells");
        Set<String> occupied = new HashSet<>();
        for (Cell cell : cells) {
            validateCellFields(cell);
            if (!grid.contains(cell.zoneCode, cell.rowIndex, cell.colIndex, 1, 1)) {
                throw new IllegalArgumentException("Saved cell lies outside the layout grid");
            }
            // The key uses the normalised zone, so "left" and "LEFT" at row 2, column 3 both give
            // "LEFT:2:3" and count as a duplicate.
            String key = requireZone(cell.zoneCode) + ':' + cell.rowIndex + ':' + cell.colIndex;
            if (!occupied.add(key)) {
                throw new IllegalArgumentException("Saved layout contains a duplicate cell");
            }
        }
    }

    /** Validates copied cells against the grid and rejects duplicate positions. */
    static void validateClipboardCells(List<Cell> cells, LogicalGrid grid) {
        requireReasonableCount(cells, MAX_LAYOUT_CELLS, "copied layout cells");
        Set<String> occupied = new HashSet<>();
        for (Cell cell : cells) {
            validateCellFields(cell);
            if (!grid.contains(cell.zoneCode, cell.rowIndex, cell.colIndex, 1, 1)) {
                throw new IllegalArgumentException("Copied cell lies outside the 16 x 10 grid");
            }
            String key = requireZone(cell.zoneCode) + ':' + cell.rowIndex + ':' + cell.colIndex;
            if (!occupied.add(key)) {
                throw new IllegalArgumentException("Saved clipboard contains a duplicate cell");
            }
        }
    }

    /**
     * The selection holds indexes into the button list, so they must be distinct and lie in 0 to
     * buttonCount-1. With selection [2, 0], an anchor of 0 passes and an anchor of 1 fails; an
     * empty selection needs an anchor of exactly -1.
     */
    static void validateSelection(List<Integer> selection, int selectedIndex, int buttonCount) {
        if (selection == null || buttonCount < 0 || buttonCount > MAX_LAYOUT_CELLS) {
            throw new IllegalArgumentException("Invalid saved layout selection");
        }
        Set<Integer> uniqueIndexes = new HashSet<>();
        for (Integer selectedButtonIndex : selection) {
            if (selectedButtonIndex == null || selectedButtonIndex < 0 || selectedButtonIndex >= buttonCount
                    || !uniqueIndexes.add(selectedButtonIndex)) {
                throw new IllegalArgumentException("Invalid saved layout selection");
            }
        }
        if (selection.isEmpty()) {
            if (selectedIndex != -1) {
                throw new IllegalArgumentException("Invalid saved layout selection anchor");
            }
        } else if (selectedIndex < 0 || !uniqueIndexes.contains(selectedIndex)) {
            throw new IllegalArgumentException("Invalid saved layout selection anchor");
        }
    }

    private static void validateButtonFields(Models.ActionButton button) {
        if (button == null) {
            throw new IllegalArgumentException("Layout button cannot be null");
        }
        // Identifiers may be zero but not negative.
        if (button.id < 0 || button.productId < 0) {
            throw new IllegalArgumentException("Layout button identifiers cannot be negative");
        }
        requireOrientation(button.layoutOrientation);
        requireZone(button.zoneCode);
        if (button.actionKind == null) {
            throw new IllegalArgumentException("Layout button action cannot be null");
        }
        // Rows and columns are 1-based, and a span of at least 1 means each button covers at least
        // one cell.
        if (button.rowIndex < 1 || button.colIndex < 1 || button.rowSpan < 1 || button.colSpan < 1) {
            throw new IllegalArgumentException("Layout button coordinates and spans must be positive");
        }
        // The product price may be negative within the bound, but an override must lie between 0
        // and the bound, and the stock multiplier must be greater than 0 and at most one million.
        if (!Double.isFinite(button.productPrice) || Math.abs(button.productPrice) > MAX_ABSOLUTE_PRICE) {
            throw new IllegalArgumentException("Layout button price is not a reasonable finite value");
        }
        if (button.priceOverride != null
                && (!Double.isFinite(button.priceOverride) || button.priceOverride < 0 || button.priceOverride > MAX_ABSOLUTE_PRICE)) {
            throw new IllegalArgumentException("Layout button price override is invalid");
        }
        if (!Double.isFinite(button.stockMultiplier) || button.stockMultiplier <= 0
                || button.stockMultiplier > 1_000_000) {
            throw new IllegalArgumentException("Layout button stock multiplier is invalid");
        }
        // Orientation and zone are already restricted to fixed words above, so only the other text
        // fields need a length check. A null field counts as empty.
        validateText(button.pageCode);
        validateText(button.caption);
        validateText(button.targetPage);
        validateText(button.functionCode);
        validateText(button.buttonColor);
        validateText(button.textColor);
    }

    private static void validateCellFields(Cell cell) {
        if (cell == null) {
            throw new IllegalArgumentException("Layout cell cannot be null");
        }
        requireZone(cell.zoneCode);
        if (cell.rowIndex < 1 || cell.colIndex < 1) {
            throw new IllegalArgumentException("Layout cell coordinates must be positive");
        }
    }

    /**
     * Returns the normalised zone, LEFT or RIGHT, so callers can compare and build keys from it.
     */
    private static String requireZone(String value) {
        String zone = text(value).trim().toUpperCase(Locale.UK);
        if (!"LEFT".equals(zone) && !"RIGHT".equals(zone)) {
            throw new IllegalArgumentException("Invalid saved layout zone");
        }
        return zone;
    }

    private static void validateText(String value) {
        if (text(value).length() > MAX_STATE_TEXT_LENGTH) {
            throw new IllegalArgumentException("Saved layout text is unreasonably long");
        }
    }

    private static void requireReasonableCount(List<?> values, int maximum, String description) {
        if (values == null || values.size() > maximum) {
            throw new IllegalArgumentException("Invalid number of " + description);
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Finite resolved grid against which persisted geometry can be checked. */
    static final class LogicalGrid {
        final String orientation;
        final int rows;
        final int leftColumns;
        final int rightColumns;

        /**
         * The orientation is normalised first, so grid.orientation can be compared with
         * requireOrientation results by plain equals.
         */
        LogicalGrid(String orientation, int rows, int leftColumns, int rightColumns) {
            this.orientation = requireOrientation(orientation);
            // The whole grid, both zones together, may hold at most MAX_LAYOUT_CELLS cells.
            if (rows < 1 || rows > MAX_LAYOUT_CELLS
                    || leftColumns < 1 || leftColumns > MAX_LAYOUT_CELLS
                    || rightColumns < 0 || rightColumns > MAX_LAYOUT_CELLS
                    || (long) rows * (leftColumns + rightColumns) > MAX_LAYOUT_CELLS) {
                throw new IllegalArgumentException("Invalid layout grid dimensions");
            }
            // The range check above lets a right zone of 0 through, and this check then rejects
            // it, so every constructed grid has at least one right column.
            if (rightColumns < 1) {
                throw new IllegalArgumentException("The 16 x 10 layout requires a right zone");
            }
            this.rows = rows;
            this.leftColumns = leftColumns;
            this.rightColumns = rightColumns;
        }

        int columnsForZone(String zoneCode) {
            String zone = requireZone(zoneCode);
            if ("RIGHT".equals(zone)) {
                if (rightColumns == 0) {
                    throw new IllegalArgumentException("Right-zone data is invalid for this layout");
                }
                return rightColumns;
            }
            return leftColumns;
        }

        /**
         * A span covers rowIndex to rowIndex+rowSpan-1. With 10 rows, rowIndex 9 and rowSpan 2 end
         * at row 10 and fit, while rowSpan 3 ends at 11 and does not. Long arithmetic keeps very
         * large spans from wrapping to a negative value. Columns are checked against the zone's
         * own width.
         */
        boolean contains(String zoneCode, int rowIndex, int colIndex, int rowSpan, int colSpan) {
            int zoneColumns = columnsForZone(zoneCode);
            return rowIndex >= 1 && colIndex >= 1 && rowSpan >= 1 && colSpan >= 1
                    && (long) rowIndex + rowSpan - 1 <= rows
                    && (long) colIndex + colSpan - 1 <= zoneColumns;
        }
    }

    /**
     * A single grid position. A null zone is stored as an empty string, which later fails
     * requireZone.
     */
    static final class Cell {
        final String zoneCode;
        final int rowIndex;
        final int colIndex;

        Cell(String zoneCode, int rowIndex, int colIndex) {
            this.zoneCode = text(zoneCode);
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }
    }
}
