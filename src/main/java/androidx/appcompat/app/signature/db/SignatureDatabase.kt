/*
 * Keeps saved signatures in one SQLite table keyed by file path, each row holding the whole
 * ItemMenu as JSON text next to a creation time. get builds one shared instance with
 * double-checked locking, and Db creates the table on first open and hands out a single Dao bound
 * to itself. Dao writes every record through toJson and reads it back through fromJson. A field
 * added to ItemMenu survives a save only if it is written in toJson and read in fromJson.
 */
package androidx.appcompat.app.signature.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.RectF
import model.ItemMenu
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved signatures of the signature screens: one row per signature file path, holding its
 * record (pen, size, where it came from, the drawn path points) as JSON. get(context) gives the
 * one instance; database.dao() adds, finds and removes rows; all() lists them, newest first.
 */
class SignatureDatabase private constructor(context: Context) {

    /**
     * The application context is used so that the shared instance holds no activity.
     */
    val database = Db(context.applicationContext)

    fun all(): List<ItemMenu> = database.dao().all()

    companion object {
        // Volatile, together with the second null check inside synchronized, makes two threads
        // calling get at once build only one instance.
        @Volatile
        private var instance: SignatureDatabase? = null

        fun get(context: Context): SignatureDatabase =
            instance ?: synchronized(this) { instance ?: SignatureDatabase(context).also { instance = it } }
    }

    class Db(context: Context) : SQLiteOpenHelper(context, "signature.db", null, 1) {
        private val dao = Dao(this)

        fun dao(): Dao = dao

        override fun onCreate(db: SQLiteDatabase) {
            // path is the primary key, so saving the same path twice is a conflict that insert
            // settles by replacing. create_time sits outside the JSON so that rows can be sorted
            // without parsing data.
            db.execSQL("CREATE TABLE signature (path TEXT PRIMARY KEY, data TEXT NOT NULL, create_time INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    class Dao(private val helper: SQLiteOpenHelper) {

        /** Adds the signature, or replaces the one stored under the same path. */
        fun insert(item: ItemMenu) {
            val values = ContentValues()
            values.put("path", item.path)
            values.put("data", toJson(item).toString())
            values.put("create_time", item.createTime)
            // CONFLICT_REPLACE removes the old row and writes the new one, so a signature saved
            // again under its path takes the new record and create_time.
            helper.writableDatabase.insertWithOnConflict("signature", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /** Adds a picture signature from [source] (1 scanned, 2 imported). */
        fun insert(source: Int, path: String) = insert(ItemMenu().also {
            // Only path and source are set here; every other field keeps ItemMenu's defaults when
            // stored.
            it.path = path
            it.source = source
        })

        fun load(path: String?): ItemMenu? {
            path ?: return null
            // use closes the cursor even when the return leaves the block early; only an exact
            // path match is found.
            helper.readableDatabase.rawQuery("SELECT data FROM signature WHERE path = ?", arrayOf(path)).use {
                return if (it.moveToFirst()) fromJson(JSONObject(it.getString(0))) else null
            }
        }

        /**
         * The whole record is parsed just to test that it is there.
         */
        fun exists(path: String): Boolean = load(path) != null

        fun delete(path: String) {
            helper.writableDatabase.delete("signature", "path = ?", arrayOf(path))
        }

        fun all(): List<ItemMenu> {
            val list = ArrayList<ItemMenu>()
            // Newest first; rows with equal create_time come in whatever order SQLite returns.
            helper.readableDatabase.rawQuery("SELECT data FROM signature ORDER BY create_time DESC", null).use {
                while (it.moveToNext()) list.add(fromJson(JSONObject(it.getString(0))))
            }
            return list
        }

        /**
         * A null displayRect or pointList makes JSONObject.put drop the key, so fromJson's
         * optJSONArray gives null back for it.
         */
        private fun toJson(item: ItemMenu): JSONObject = JSONObject()
            .put("path", item.path).put("imagePath", item.imagePath).put("isDefault", item.isDefault)
            .put("type", item.type).put("source", item.source).put("color", item.color)
            .put("strokeWidth", item.strokeWidth).put("progress", item.progress)
            .put("width", item.width).put("height", item.height).put("createTime", item.createTime)
            .put("rect", item.displayRect?.let { JSONArray().put(it.left).put(it.top).put(it.right).put(it.bottom) })
            .put("points", item.pointList?.let { points ->
                JSONArray().also { array ->
                    points.forEach {
                        array.put(JSONObject().put("type", it.type).put("x", it.x).put("y", it.y)
                            .put("x1", it.x1).put("y1", it.y1).put("color", it.color)
                            .put("strokeWidth", it.strokeWidth).put("widthPercent", it.widthPercent))
                    }
                }
            })

        private fun fromJson(o: JSONObject): ItemMenu = ItemMenu().apply {
            path = o.optString("path")
            // isNull is checked first because optString would not return null for a missing or
            // null imagePath.
            imagePath = if (o.isNull("imagePath")) null else o.optString("imagePath")
            isDefault = o.optBoolean("isDefault")
            type = o.optInt("type")
            source = o.optInt("source")
            color = o.optInt("color")
            strokeWidth = o.optInt("strokeWidth")
            progress = o.optInt("progress")
            width = o.optInt("width")
            height = o.optInt("height")
            createTime = o.optLong("createTime")
            displayRect = o.optJSONArray("rect")?.let {
                // The four numbers are read in the order toJson wrote them, left, top, right,
                // bottom; a shorter array throws.
                RectF(it.getDouble(0).toFloat(), it.getDouble(1).toFloat(), it.getDouble(2).toFloat(), it.getDouble(3).toFloat())
            }
            pointList = o.optJSONArray("points")?.let { array ->
                ArrayList((0 until array.length()).map { i ->
                    val point = array.getJSONObject(i)
                    // optDouble gives NaN for an absent key, so a point missing x or y would come
                    // back as NaN, not zero.
                    ItemMenu.PathPoint(point.optInt("type"), point.optDouble("x").toFloat(), point.optDouble("y").toFloat(),
                        point.optDouble("x1").toFloat(), point.optDouble("y1").toFloat()).also {
                        // These three are set after construction because the constructor takes
                        // only the type and the coordinates; missing ones read as 0.
                        it.color = point.optInt("color")
                        it.strokeWidth = point.optInt("strokeWidth")
                        it.widthPercent = point.optInt("widthPercent")
                    }
                })
            }
        }
    }
}
