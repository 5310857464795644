/*
 * Checks a floor-plan JSON layout and rebuilds it from only the fields it accepts, then can narrow
 * each area's tables to a given set of IDs. validate walks the areas and their tables in order,
 * throws a JSONException with a user-facing message at the first rule that fails, and returns new
 * objects rather than the input. retainActiveTables runs validate first, so its filtering works on
 * that rebuilt copy and every table it reads already has a valid integer id.
 */
package com.dratebex;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FloorPlan {
    /**
     * Upper bound on the length of the areas array; the same constant is put into the error
     * message, so the limit and the message always agree.
     */
    public static final int MAX_AREAS = 10;
    /**
     * Limit in characters on the whole background string, including its data URI prefix.
     */
    public static final int MAX_IMAGE_CHARS = 160_000;

    private FloorPlan() {}

    /**
     * Validates the layout and, inside each area, keeps only the tables whose IDs are in the active set.
     */
    public static JSONObject retainActiveTables(JSONObject configuration, Set<Integer> activeTableIds) throws JSONException {
        // Working on the copy returned by validate leaves the caller's configuration untouched
        // while the areas are rewritten below.
        JSONObject filtered = validate(configuration);
        JSONArray areas = filtered.getJSONArray("areas");
        for (int areaIndex = 0; areaIndex < areas.length(); areaIndex++) {
            JSONObject area = areas.getJSONObject(areaIndex);
            JSONArray activeTables = new JSONArray();
            JSONArray tables = area.getJSONArray("tables");
            for (int tableIndex = 0; tableIndex < tables.length(); tableIndex++) {
                JSONObject table = tables.getJSONObject(tableIndex);
                // Kept tables stay in their original order; an area whose tables are all inactive
                // stays in the result with an empty tables array.
                if (activeTableIds.contains(table.getInt("id"))) activeTables.put(table);
            }
            area.put("tables", activeTables);
        }
        return filtered;
    }

    public static JSONObject validate(JSONObject input) throws JSONException {
        // A missing version counts as 1; any other value, higher or lower, is rejected.
        if (input.optInt("version", 1) != 1) {
            throw new JSONException("This floorplan requires a newer till build.");
        }
        JSONObject clean = new JSONObject();
        JSONArray areas = input.optJSONArray("areas");
        if (areas == null || areas.length() < 1 || areas.length() > MAX_AREAS) {
            throw new JSONException("Choose between 1 and " + MAX_AREAS + " floorplan areas.");
        }
        Set<String> areaIds = new HashSet<>();
        Set<Integer> tableIds = new HashSet<>();
        JSONArray cleanAreas = new JSONArray();
        for (int a = 0; a < areas.length(); a++) {
            JSONObject area = areas.getJSONObject(a);
            JSONObject cleanArea = new JSONObject();
            String id = area.optString("id", "");
            String name = area.optString("name", "").trim();
            // areaIds.add returns false for a repeat, so a duplicate ID fails the same check as a
            // malformed one; the name is trimmed before its length is measured.
            if (!id.matches("[A-Za-z0-9_-]{1,64}") || !areaIds.add(id) || name.isEmpty() || name.length() > 80) {
                throw new JSONException("Each area needs a unique ID and a name up to 80 characters.");
            }
            String image = area.optString("background", "");
            // Because && binds tighter than ||, this rejects a string over the limit, or a
            // non-empty string that is not a PNG, JPEG or BMP base64 data URI; an empty background
            // passes.
            if (image.length() > MAX_IMAGE_CHARS
                    || !image.isEmpty()
                    && !image.matches("data:image/(png|jpeg|bmp);base64,[A-Za-z0-9+/=]+")) {
                throw new JSONException("Choose a smaller BMP, JPG or PNG background.");
            }
            cleanArea.put("id", id).put("name", name).put("background", image);
            JSONArray tables = area.optJSONArray("tables");
            JSONArray cleanTables = new JSONArray();
            // A missing tables array is rejected, but an empty one is accepted.
            if (tables == null || tables.length() > 200) {
                throw new JSONException("An area can contain up to 200 tables.");
            }
            for (int t = 0; t < tables.length(); t++) {
                JSONObject table = tables.getJSONObject(t);
                int tableId = table.optInt("id", 0);
                String shape = table.optString("shape", "square");
                // tableIds spans all areas, so the same table ID used in two areas is rejected
                // too; a missing id defaults to 0 and fails the lower bound.
                if (tableId < 1 || !tableIds.add(tableId)
                        || !shape.matches("square|circle|rectangle|hexagon|oval")) {
                    throw new JSONException("A table can be placed once, using a supported shape.");
                }
                // Coordinates default to NaN, so a table without x or y fails the finite check
                // below, while size defaults to 0.12.
                double x = table.optDouble("x", Double.NaN);
                double y = table.optDouble("y", Double.NaN);
                double width = table.optDouble("w", 0.12);
                double height = table.optDouble("h", 0.12);
                // Every value is a fraction of the room; the 1.00001 bound lets a table end on the
                // far edge despite rounding, e.g. x 0.88 plus w 0.12 can sum just above 1.
                if (!Double.isFinite(x) || !Double.isFinite(y)
                        || !Double.isFinite(width) || !Double.isFinite(height)
                        || width < 0.04 || height < 0.04 || width > 0.50 || height > 0.50
                        || x < 0 || y < 0 || x + width > 1.00001 || y + height > 1.00001) {
                    throw new JSONException("Tables must stay inside the room.");
                }
                cleanTables.put(new JSONObject()
                        .put("id", tableId).put("shape", shape)
                        .put("x", x).put("y", y).put("w", width).put("h", height));
            }
            cleanArea.put("tables", cleanTables);
            cleanAreas.put(cleanArea);
        }
        // This check comes after the loop because the default must be one of the area IDs
        // collected there.
        String defaultArea = input.optString("default_area", "");
        if (!areaIds.contains(defaultArea)) {
            throw new JSONException("Choose a default area.");
        }
        // Defaults to 20 when absent.
        int takeawayCount = input.optInt("takeaway_count", 20);
        if (takeawayCount < 1 || takeawayCount > 1_000) {
            throw new JSONException("Choose between 1 and 1000 takeaway checks.");
        }
        return clean.put("version", 1).put("default_area", defaultArea)
                .put("takeaway_count", takeawayCount).put("areas", cleanAreas);
    }
}
