/*
 * Backs up and restores till settings as JSON: validate checks a backup's structure and size
 * limits, captureNetwork and restoreNetwork move the receipt_printer_network preferences to and
 * from typed JSON entries, and captureAssets and restoreAssets carry printer logo images as Base64
 * with SHA-256 digests. On restore, images are written to an app-private folder named by digest
 * and the receipt printers' logo paths inside the given root are rewritten to point at them, so
 * restoreAssets changes the JSON it receives. Capture and validation share the same 2 MB per-image
 * limit and digest format.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TillSettingsBackup {
    public static final String FORMAT = "MEGAL_TILL_SETTINGS_V1";
    public static final String CAPABILITY = "TILL_SETTINGS_BACKUP_V1";
    /**
     * validate accepts only these keys in device_settings, each with a string value.
     */
    public static final Set<String> DEVICE_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "active_card_provider",
            "dojo_api_key",
            "dojo_currency",
            "dojo_enabled",
            "dojo_environment",
            "dojo_poll_timeout_seconds",
            "dojo_reseller_id",
            "dojo_terminal_id",
            "online_order_import_url",
            "online_order_shared_secret",
            "sumup_affiliate_key",
            "sumup_api_key",
            "sumup_app_id",
            "sumup_currency",
            "sumup_description",
            "sumup_enabled",
            "sumup_integration_mode",
            "sumup_merchant_code",
            "sumup_minor_unit",
            "sumup_online_checkout_enabled",
            "sumup_online_redirect_url",
            "sumup_online_return_url",
            "sumup_poll_interval_seconds",
            "sumup_poll_timeout_seconds",
            "sumup_reader_id",
            "sumup_return_url",
            "worldpay_ips_connect_timeout_seconds",
            "worldpay_ips_connection_mode",
            "worldpay_ips_currency",
            "worldpay_ips_enabled",
            "worldpay_ips_environment",
            "worldpay_ips_host",
            "worldpay_ips_paypoint_id",
            "worldpay_ips_paypoint_reference",
            "worldpay_ips_port",
            "worldpay_ips_pos_id",
            "worldpay_ips_pos_reference",
            "worldpay_ips_response_timeout_seconds")));

    public static void validate(JSONObject root) throws Exception {
        if (!FORMAT.equals(root.optString("format"))) {
            throw new IOException("Unsupported settings backup.");
        }
        JSONObject configuration = root.getJSONObject("configuration");
        JSONObject device = root.getJSONObject("device_settings");
        // Each call throws when the key is missing or not an array; the results are discarded
        // because only presence and type are checked.
        for (String array : new String[]{"users", "products", "groups", "sales_departments",
                "addons", "option_items", "option_menus", "menu_pages", "menu_buttons",
                "modifier_pages", "modifier_buttons", "receipt_printers",
                "receipt_printer_lines", "kitchen_printers", "restaurant_tables",
                "refund_reasons", "order_locations", "transfer_locations"}) {
            configuration.getJSONArray(array);
        }
        configuration.getJSONObject("preferences");
        FloorPlan.validate(configuration.getJSONObject("floor_plan"));
        for (Iterator<String> it = device.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!DEVICE_KEYS.contains(key) || !(device.get(key) instanceof String)) {
                throw new IOException("Invalid device setting.");
            }
        }
        JSONObject network = root.getJSONObject("printer_network");
        // Every printer network entry must carry one of the six type tags restoreNetwork handles
        // plus a value key; the value's own type is not checked here.
        for (Iterator<String> it = network.keys(); it.hasNext(); ) {
            JSONObject value = network.getJSONObject(it.next());
            if (!Arrays.asList("string", "boolean", "int", "long", "float", "set")
                    .contains(value.getString("type")) || !value.has("value")) {
                throw new IOException("Invalid printer network setting.");
            }
        }
        JSONArray assets = root.getJSONArray("assets");
        if (assets.length() > 40) {
            throw new IOException("Too many printer images.");
        }
        long assetBytes = 0;
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            byte[] data = Base64.getDecoder().decode(asset.getString("data"));
            assetBytes += data.length;
            // Limits are 2 MiB per image and 6 MiB in total. Example: three 2 MiB images reach
            // exactly 6 MiB and pass, and a fourth non-empty image fails.
            if (data.length > 2 * 1024 * 1024 || assetBytes > 6L * 1024 * 1024) {
                throw new IOException("Printer images are too large.");
            }
            // The digest is compared as an exact lowercase hex string, so an upper-case digest
            // fails.
            if (!asset.getString("sha256").equals(hash(data))) {
                throw new IOException("Printer image checksum failed.");
            }
        }
        // Measured by serializing the whole root as UTF-8, after every asset has been decoded and
        // checked.
        if (root.toString().getBytes(StandardCharsets.UTF_8).length > 8 * 1024 * 1024) {
            throw new IOException("Settings backup exceeds 8 MB.");
        }
    }

    private static String hash(byte[] data) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder text = new StringBuilder();
        for (byte value : hash) {
            text.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
        }
        return text.toString();
    }

    public static JSONObject captureNetwork(Context context) throws Exception {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("receipt_printer_network",
                Context.MODE_PRIVATE).getAll().entrySet()) {
            Object v = entry.getValue();
            // The tag comes from the value's runtime class; anything not matched, including
            // String, is tagged "string".
            String type = v instanceof Long ? "long" : v instanceof Integer ? "int"
                    : v instanceof Float ? "float" : v instanceof Boolean ? "boolean"
                    : v instanceof Set ? "set" : "string";
            // String sets become JSON arrays so restoreNetwork can rebuild them; other values are
            // stored as they are.
            out.put(entry.getKey(), new JSONObject().put("type", type)
                    .put("value", v instanceof Set ? new JSONArray((Set<?>) v) : v));
        }
        return out;
    }

    public static void restoreNetwork(Context context, JSONObject network) throws Exception {
        // clear() means keys absent from the backup are removed once the editor commits.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "receipt_printer_network", Context.MODE_PRIVATE).edit().clear();
        for (Iterator<String> it = network.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONObject v = network.getJSONObject(k);
            switch (v.getString("type")) {
                case "string": editor.putString(k, v.getString("value")); break;
                case "boolean": editor.putBoolean(k, v.getBoolean("value")); break;
                case "int": editor.putInt(k, v.getInt("value")); break;
                case "long": editor.putLong(k, v.getLong("value")); break;
                // JSON holds the float as a double, so it is narrowed back here.
                case "float": editor.putFloat(k, (float) v.getDouble("value")); break;
                case "set":
                    Set<String> set = new HashSet<>();
                    JSONArray values = v.getJSONArray("value");
                    for (int i = 0; i < values.length(); i++) {
                        set.add(values.getString(i));
                    }
                    editor.putStringSet(k, set);
                    break;
                default: throw new IOException("Invalid printer network setting.");
            }
        }
        // commit applies the clear and every new value together and reports failure synchronously.
        if (!editor.commit()) {
            throw new IOException("Printer network preferences could not be saved.");
        }
    }

    /**
     * Collects the header and footer logo of every receipt printer as entries of path, digest and
     * Base64 data.
     */
    public static JSONArray captureAssets(Context context, JSONObject configuration)
            throws Exception {
        JSONArray out = new JSONArray();
        Set<String> seen = new HashSet<>();
        JSONArray printers = configuration.getJSONArray("receipt_printers");
        for (int i = 0; i < printers.length(); i++) {
            for (String key : new String[]{"header_logo_path", "footer_logo_path"}) {
                String path = printers.getJSONObject(i).optString(key);
                // Empty paths are skipped, and a path used by several printers or both fields is
                // captured once.
                if (path.isEmpty() || !seen.add(path)) {
                    continue;
                }
                InputStream input;
                if (path.startsWith("asset://")) {
                    input = context.getAssets().open(path.substring(8));
                } else if (path.startsWith("content://")) {
                    input = context.getContentResolver().openInputStream(Uri.parse(path));
                } else if (path.startsWith("file://")) {
                    input = new FileInputStream(new File(Uri.parse(path).getPath()));
                } else if (new File(path).isAbsolute()) {
                    input = new FileInputStream(path);
                } else {
                    // Relative paths and any other scheme are rejected instead of guessed at.
                    throw new IOException("A configured printer logo cannot be backed up. "
                            + "Choose a local image.");
                }
                // openInputStream can return null, which is reported as an unavailable logo.
                if (input == null) {
                    throw new IOException("A configured printer logo is unavailable.");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream source = input) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = source.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                        // Checked after each 8 KiB read, so reading stops soon after passing 2
                        // MiB, the same limit validate applies per image.
                        if (bytes.size() > 2 * 1024 * 1024) {
                            throw new IOException("Printer logo exceeds 2 MB.");
                        }
                    }
                }
                byte[] data = bytes.toByteArray();
                // The original path is kept so restoreAssets can match it against printer
                // settings.
                out.put(new JSONObject().put("path", path).put("sha256", hash(data))
                        .put("data", Base64.getEncoder().encodeToString(data)));
            }
        }
        return out;
    }

    public static void restoreAssets(Context context, JSONObject root) throws Exception {
        JSONArray assets = root.getJSONArray("assets");
        JSONArray printers = root.getJSONObject("configuration").getJSONArray("receipt_printers");
        // Images go into one fixed folder under the app's files directory, created when missing.
        File directory = new File(context.getFilesDir(), "restored-settings-images");
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create image folder.");
        }
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            String digest = asset.getString("sha256");
            // The digest becomes a file name, so only 64 lowercase hex characters are accepted.
            if (!digest.matches("[a-f0-9]{64}")) {
                throw new IOException("Invalid image name.");
            }
            // Assets with the same digest write to the same file, so identical images share one
            // copy.
            File file = new File(directory, digest + ".img");
            try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(Base64.getDecoder().decode(asset.getString("data")));
                // Syncs the bytes to storage before any printer setting is pointed at the file.
                output.getFD().sync();
            }
            // Every printer field equal to the asset's original path is repointed at the restored
            // file, changing the configuration inside root in place.
            for (int p = 0; p < printers.length(); p++) {
                for (String key : new String[]{"header_logo_path", "footer_logo_path"}) {
                    if (asset.getString("path").equals(printers.getJSONObject(p).optString(key))) {
                        printers.getJSONObject(p).put(key, file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
