/*
 * Fetches account, category, stream and series data from the panel's player_api.php endpoint and
 * builds playback URLs that carry the account credentials. Every network call goes through the
 * blocking get helper, which the suspend functions run on Dispatchers.IO. login turns every
 * failure into a LoginResult. The browsing functions let request and parse errors reach the caller
 * but drop single malformed entries. authQuery and enc build the query and path credentials.
 */
package com.brarario.ultra

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/** Client for the panel's player API and its stream URLs. */
object Api {

    /** The panel's address; the system property panel.url points it elsewhere (e.g. a local panel). */
    val BASE: String get() = System.getProperty("panel.url") ?: "http://iptv-panel.example:2052"

    /**
     * One shared client for all requests; reads may take up to 45 seconds, which leaves room for
     * large category listings.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build()

    /**
     * ok is true only for an authenticated, active account; expiry, status and maxConn are filled
     * only in that case.
     */
    data class LoginResult(
        val ok: Boolean,
        val message: String,
        val expiry: String?,
        val status: String = "",
        val maxConn: String = ""
    )

    /**
     * Blocking call, so it must run off the main thread, which every caller here does through
     * Dispatchers.IO.
     */
    private fun get(url: String): String {
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "SPIDER4KULTRA/1.0")
            .build()
        // use closes the response on both the return and the throw paths.
        client.newCall(req).execute().use { resp ->
            if (resp.code !in 200..299) throw Exception("Server error ${resp.code}")
            // A missing body counts as an error, so callers never parse a null string.
            return resp.body?.string() ?: throw Exception("Empty reply")
        }
    }

    /** Validate a username + password against the panel. */
    suspend fun login(user: String, pass: String): LoginResult = withContext(Dispatchers.IO) {
        // Any exception here, including a JSON parse failure, becomes a failed result rather than
        // reaching the caller.
        try {
            val body = get("$BASE/player_api.php?username=${enc(user)}&password=${enc(pass)}")
            val root = JsonParser.parseString(body).asJsonObject
            val info = root.get("user_info") as JsonObject?
                ?: return@withContext LoginResult(false, "Unexpected server reply", null)

            val authVal: JsonElement = info.get("auth")
            // A non-primitive auth, such as an object or array, counts as not authenticated (0).
            val auth = if (authVal is JsonPrimitive) info.get("auth").asInt else 0
            val status = info.get("status")?.asString ?: ""

            // The status check ignores case, so "active" passes too; auth 1 with status "Banned"
            // falls to the next branch as "Account is Banned".
            if (auth == 1 && status.equals("Active", ignoreCase = true)) {
                // A JSON null exp_date gives a null expiry instead of the text "null".
                val exp = info.get("exp_date")?.takeIf { !it.isJsonNull }?.asString
                val max = info.get("max_connections")?.asString ?: ""
                LoginResult(true, "OK", exp, status, max)
            } else if (auth == 1) {
                LoginResult(false, "Account is $status", null)
            } else {
                LoginResult(false, "Wrong username or password", null)
            }
        } catch (e: Exception) {
            LoginResult(false, "Connection failed: ${e.message}", null)
        }
    }

    // --- browsing (Live / Movies / Series) -------------------------------------------------

    suspend fun categories(creds: Prefs.Creds, action: String): List<Category> = withContext(Dispatchers.IO) {
        // Unlike login, network and parse errors propagate to the caller here.
        val body = get("$BASE/player_api.php?${authQuery(creds)}&action=$action")
        val arr = JsonParser.parseString(body).asJsonArray
        // Entries lacking an id or name are dropped instead of failing the whole list.
        arr.mapNotNull { el ->
            try {
                val o = el.asJsonObject
                Category(o.get("category_id").asString, o.get("category_name").asString)
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun items(creds: Prefs.Creds, section: Section, categoryId: String): List<Item> = withContext(Dispatchers.IO) {
        // An empty categoryId leaves out the filter, so the panel is asked for every stream in the
        // section.
        val body = get(
            "$BASE/player_api.php?${authQuery(creds)}&action=${section.streamsAction}" +
                (if (categoryId.isEmpty()) "" else "&category_id=$categoryId")
        )
        val arr = JsonParser.parseString(body).asJsonArray
        arr.mapNotNull { el ->
            try {
                val o = el.asJsonObject
                // Series entries use series_id and cover and have no container extension, so the
                // extension is left empty.
                if (section == Section.SERIES) {
                    Item(
                        o.get("series_id").asString,
                        o.get("name").asString,
                        o.get("cover")?.asString ?: "", ""
                    )
                } else {
                    Item(
                        o.get("stream_id").asString,
                        o.get("name").asString,
                        o.get("stream_icon")?.asString ?: "",
                        o.get("container_extension")?.asString ?: ""
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /** get_series_info -> episodes grouped by season, sorted by season number. */
    suspend fun seriesInfo(creds: Prefs.Creds, seriesId: String): List<Pair<String, List<Episode>>> = withContext(Dispatchers.IO) {
        val body = get("$BASE/player_api.php?${authQuery(creds)}&action=get_series_info&series_id=$seriesId")
        val root = JsonParser.parseString(body).asJsonObject
        // A reply without an episodes object yields no seasons.
        val episodes = root.get("episodes") as? JsonObject ?: return@withContext emptyList()
        // Numeric sorting puts season "2" before "10", where string order would not; non-numeric
        // keys sort as 0.
        episodes.entrySet()
            .sortedBy { it.key.toIntOrNull() ?: 0 }
            .map { (season, arr) ->
                val list = arr.asJsonArray.mapNotNull { el ->
                    try {
                        val o = el.asJsonObject
                        Episode(
                            o.get("id").asString,
                            o.get("episode_num")?.asString ?: "",
                            o.get("title")?.asString ?: "Episode ${o.get("episode_num")?.asString ?: ""}",
                            o.get("container_extension")?.asString ?: "mp4"
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
                ("Season $season") to list
            }
    }

    // --- stream urls ------------------------------------------------------------------------

    private fun authQuery(creds: Prefs.Creds) = "username=${enc(creds.user)}&password=${enc(creds.pass)}"
    /**
     * Form-encodes the text so characters such as & or = in a credential cannot break the query
     * string.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * The m3u8 form is an HLS playlist; liveTsUrl gives the same channel as a raw .ts stream.
     */
    fun liveUrl(c: Prefs.Creds, id: String) = "$BASE/live/${enc(c.user)}/${enc(c.pass)}/$id.m3u8"
    fun liveTsUrl(c: Prefs.Creds, id: String) = "$BASE/live/${enc(c.user)}/${enc(c.pass)}/$id.ts"
    /**
     * An empty extension defaults to mp4, so the URL never ends with a bare dot.
     */
    fun movieUrl(c: Prefs.Creds, id: String, ext: String) =
        "$BASE/movie/${enc(c.user)}/${enc(c.pass)}/$id.${ext.ifEmpty { "mp4" }}"
    fun seriesUrl(c: Prefs.Creds, id: String, ext: String) =
        "$BASE/series/${enc(c.user)}/${enc(c.pass)}/$id.${ext.ifEmpty { "mp4" }}"
}
