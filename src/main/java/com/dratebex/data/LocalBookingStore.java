/*
 * Records booking requests created offline for each cart scope, keyed by a client request key, and
 * tracks whether the server has confirmed each one. accept validates and stores an incoming
 * booking, restorePending and pending expose the unconfirmed rows, and canonical maps a local
 * booking id to its server id once one is known. A server_id of 0 marks a request as still
 * unconfirmed throughout.
 */
package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.LanGroupReplicaPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalBookingStore {
  static void schema(SQLiteDatabase d) {
    d.execSQL("CREATE TABLE IF NOT EXISTS local_booking_requests(scope_key TEXT NOT NULL,"
      + "request_key TEXT NOT NULL,local_id INTEGER NOT NULL,"
      + "server_id INTEGER NOT NULL DEFAULT 0,booking_json TEXT NOT NULL,"
      + "PRIMARY KEY(scope_key,request_key),UNIQUE(scope_key,local_id))");
  }

  /**
   * Returns false only when the booking arrives without a server id but the saved row already has
   * one, so a confirmed request is never reset to unconfirmed; every other accepted case rewrites
   * the row.
   */
  static boolean accept(SQLiteDatabase d, String cart, JSONObject b)
      throws JSONException {
    String key = b.optString("local_booking_key");
    long local = b.optLong("local_booking_id"), id = b.optLong("id");
    if (key.isEmpty()) return true;
    if (!key.matches("[A-Za-z0-9_-]{16,64}") || local < 1_000_000_000_000L || id < 1)
      throw new JSONException("Invalid local booking identity.");
    // An id equal to the local id means there is no server id yet: local 1700000000000 with id 42
    // stores server 42, while id 1700000000000 stores 0.
    long server = id == local ? 0 : id;
    try (Cursor c = d.rawQuery("SELECT local_id,server_id,booking_json FROM "
        + "local_booking_requests WHERE scope_key=? AND request_key=?",
        new String[]{cart,key})) {
      if (c.moveToFirst()) {
        if (c.getLong(0) != local)
          throw new JSONException("Booking request identity changed.");
        if (server != 0 || c.getLong(1) <= 0) {
          if (server > 0 && c.getLong(1) > 0 && server != c.getLong(1))
            throw new JSONException("Booking server identity changed.");
          // When both sides are unconfirmed, the local details must match in canonical form, so a
          // replay cannot alter a saved request.
          if (server == 0 && !LanGroupReplicaPolicy.canonical(
              new JSONObject(c.getString(2)).getJSONObject("local_details"))
              .equals(LanGroupReplicaPolicy.canonical(
              b.getJSONObject("local_details"))))
            throw new JSONException("Saved local booking details changed.");
        } else return false;
      }
    }
    d.execSQL("INSERT OR REPLACE INTO local_booking_requests(scope_key,request_key,"
      + "local_id,server_id,booking_json) VALUES(?,?,?,?,?)",
      new Object[]{cart,key,local,server,b.toString()});
    // Once the booking is confirmed, its cached entry under the local id is dropped.
    if (server > 0) d.execSQL("DELETE FROM booking_cache WHERE scope_key=? AND "
      + "booking_id=?",new Object[]{cart,local});
    return true;
  }

  static void restorePending(SQLiteDatabase d, String cart) {
    // INSERT OR IGNORE keeps any booking_cache row already present for that local id.
    d.execSQL("INSERT OR IGNORE INTO booking_cache(scope_key,booking_id,booking_json) "
      + "SELECT scope_key,local_id,booking_json FROM local_booking_requests "
      + "WHERE scope_key=? AND server_id=0",new Object[]{cart});
  }

  static JSONArray pending(SQLiteDatabase d, String cart) throws JSONException {
    JSONArray r = new JSONArray();
    try (Cursor c = d.rawQuery("SELECT booking_json FROM local_booking_requests "
        + "WHERE scope_key=? AND server_id=0 ORDER BY local_id LIMIT 100",
        new String[]{cart})) { while (c.moveToNext())
      r.put(new JSONObject(c.getString(0))); }
    return r;
  }

  static long canonical(SQLiteDatabase d, String cart, long id) {
    try (Cursor c = d.rawQuery("SELECT server_id FROM local_booking_requests "
        + "WHERE scope_key=? AND local_id=? AND server_id>0",
        new String[]{cart,String.valueOf(id)})) {
      // Unconfirmed or unknown ids come back unchanged.
      return c.moveToFirst() ? c.getLong(0) : id;
    }
  }
}
