/*
 * Keeps the login pair, account status, expiry and per-section favorites in one private
 * SharedPreferences file. Each favorite is stored twice: its id goes into a string set per
 * section, and its fields go into a JSON string keyed by section and id. toggleFav changes both in
 * one editor. favItems walks the id set and rebuilds each Item from its JSON. All writes use
 * apply, so they return before reaching disk.
 */
package com.brarario.ultra

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object Prefs {
    private const val FILE = "brarario_prefs"
    private fun sp(c: Context) = c.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun saveCreds(c: Context, user: String, pass: String) {
        sp(c).edit().putString("user", user).putString("pass", pass).apply()
    }

    data class Creds(val user: String, val pass: String)

    fun creds(c: Context): Creds? {
        val u = sp(c).getString("user", null)
        val p = sp(c).getString("pass", null)
        /**
         * Both values must be present; if either key is missing the result is null, so callers
         * treat it as logged out.
         */
        return if (u != null && p != null) Creds(u, p) else null
    }

    fun saveAccount(c: Context, status: String, maxConn: String) {
        sp(c).edit().putString("acc_status", status).putString("acc_maxconn", maxConn).apply()
    }

    /**
     * Falls back to an empty string, so callers never get null here.
     */
    fun accStatus(c: Context) = sp(c).getString("acc_status", "") ?: ""
    fun accMaxConn(c: Context) = sp(c).getString("acc_maxconn", "") ?: ""
    fun saveExpiry(c: Context, v: String?) = sp(c).edit().putString("expiry", v).apply()
    fun expiry(c: Context) = sp(c).getString("expiry", null)

    /**
     * Removes every key in the file, favorites included, not only the login data.
     */
    fun clear(c: Context) = sp(c).edit().clear().apply()

    private fun favIds(c: Context, section: String): MutableSet<String> {
        // Copies into a new mutable set so edits never touch the set the preferences returned, and
        // the later putStringSet gets a fresh instance.
        return sp(c).getStringSet("fav_ids_$section", emptySet())?.toMutableSet() ?: mutableSetOf()
    }

    fun isFav(c: Context, section: String, id: String) = favIds(c, section).contains(id)

    // Returns new state: true = now favorite.
    fun toggleFav(c: Context, section: String, item: Item): Boolean {
        val ids = favIds(c, section)
        val editor = sp(c).edit()
        val nowFav: Boolean
        if (ids.contains(item.id)) {
            ids.remove(item.id)
            editor.remove("fav_item_${section}_${item.id}")
            nowFav = false
        } else {
            ids.add(item.id)
            val obj = JsonObject().apply {
                addProperty("id", item.id)
                addProperty("name", item.name)
                addProperty("icon", item.icon)
                addProperty("ext", item.ext)
            }
            editor.putString("fav_item_${section}_${item.id}", obj.toString())
            nowFav = true
        }
        // The id set goes into the same editor as the JSON change, so both are applied together.
        editor.putStringSet("fav_ids_$section", ids).apply()
        return nowFav
    }

    fun favItems(c: Context, section: String): List<Item> {
        val ids = favIds(c, section)
        // Ids with no stored JSON are skipped; the result is sorted by lowercased name, so "beta",
        // "Alpha" comes out as Alpha, beta.
        return ids.mapNotNull { id ->
            val raw = sp(c).getString("fav_item_${section}_$id", null) ?: return@mapNotNull null
            try {
                val o = JsonParser.parseString(raw).asJsonObject
                Item(
                    id = o.get("id").asString,
                    name = o.get("name").asString,
                    icon = o.get("icon").asString,
                    ext = o.get("ext").asString,
                    fav = true
                )
            } catch (e: Exception) {
                // Bad JSON or a missing field, where get returns null and asString throws, drops
                // only that item instead of failing the whole list.
                null
            }
        }.sortedBy { it.name.lowercase() }
    }
}
