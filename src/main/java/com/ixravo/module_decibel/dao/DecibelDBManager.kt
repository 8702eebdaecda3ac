/*
 * Stores decibel recordings in one SQLite table and tells registered listeners about each insert,
 * delete, delete-all and remark change. The lazy singleton opens its database handles on
 * construction, creates the table if it is absent and counts the existing rows into itemCount.
 * After that, the write methods adjust the count themselves instead of querying again. Rows are
 * matched by dateTime, and both delete paths also remove the recording file at filePath. Reads go
 * through queryAll and getDecibelInfo, which map each row back into a DecibelInfo.
 */
package com.ixravo.module_decibel.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.ixravo.module_decibel.custom.DecibelInfo
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.LogUtils
import java.io.File

class DecibelDBManager private constructor() {

    /**
     * Kept in memory: createTable sets it by walking the rows, insert adds one, delete subtracts
     * one whether or not a row matched, and deleteAll resets it to zero.
     */
    var itemCount: Int = 0
        private set
    private var databaseHelper: DatabaseHelper =
        DatabaseHelper(BaseConstant.application, databaseName, null, 1)
    private var readDb: SQLiteDatabase?
    private var writeDb: SQLiteDatabase?

    init {
        // Both handles must be open before createTable writes the schema and counts rows; the
        // listener list below is initialised only after this block, so createTable must not use
        // it.
        readDb = databaseHelper.readableDatabase
        writeDb = databaseHelper.writableDatabase
        createTable()
    }

    companion object {
        private const val databaseName = "decibel_db"
        private const val tabName = "decibel_info"

        val instance: DecibelDBManager by lazy { DecibelDBManager() }

        /**
         * The instance property already compiles to a getInstance() getter for Java, so this
         * function needs a different JVM name to avoid the clash.
         */
        @JvmName("sharedInstance") fun getInstance() = instance
    }

    private val decibelDBChangeListener = arrayListOf<DecibelDBChangeListener>()

    private fun createTable() {
        // dateTime is the primary key, so inserting a second row with the same dateTime makes
        // execSQL throw.
        val s = "CREATE TABLE IF NOT EXISTS $tabName(" +
                "dateTime DATETIME PRIMARY KEY" +
                ",minDecibel FLOAT" +
                ",maxDecibel FLOAT" +
                ",avgDecibel FLOAT" +
                ",filePath TEXT" +
                ",des TEXT" +
                ",remark TEXT" +
                ",duration INT)"
        writeDb?.execSQL(s)
        // Counts rows once at startup by walking the cursor, then closes it.
        // Zero rows or a null cursor leave the count at 0.
        val cursor = queryAll() ?: return
        while (cursor.moveToNext()) { itemCount++ }
        cursor.close()
    }

    fun insert(decibelInfo: DecibelInfo) {
        val dateTime = decibelInfo.dateTime
        val minDecibel = decibelInfo.minDecibel
        val maxDecibel = decibelInfo.maxDecibel
        val avgDecibel = decibelInfo.avgDecibel
        val filePath = decibelInfo.filePath
        val des = decibelInfo.des
        val remark = decibelInfo.remark
        val duration = decibelInfo.duration
        // Numbers are written into the SQL text and strings are bound through ?, with no column
        // list, so values must follow the CREATE TABLE order; dateTime 1000, levels 30.0, 80.0 and
        // 55.0, and duration 12000 give VALUES(1000,30.0,80.0,55.0,?,?,?,12000).
        val s = "INSERT INTO $tabName VALUES(" +
                "$dateTime" +
                ",$minDecibel" +
                ",$maxDecibel" +
                ",$avgDecibel" +
                ",?" +
                ",?" +
                ",?" +
                ",$duration)"
        writeDb?.execSQL(s, arrayOf<Any?>(filePath, des, remark))
        // Listeners run before itemCount changes, so a listener that reads it inside onInsert sees
        // the old count.
        decibelDBChangeListener.forEach { it.onInsert(decibelInfo) }
        itemCount++
    }

    private fun queryAll(): Cursor? {
        return readDb?.rawQuery("SELECT * FROM $tabName", null)
    }

    fun delete(decibelInfo: DecibelInfo) {
        val dateTime = decibelInfo.dateTime
        writeDb?.execSQL("DELETE FROM $tabName WHERE $dateTime==dateTime")
        val file = File(decibelInfo.filePath)
        if (file.exists()) file.delete()
        decibelDBChangeListener.forEach { it.onDelete(decibelInfo) }
        itemCount--
    }

    fun deleteAll() {
        // Reads every row first to collect the file paths, which are gone once the DELETE runs.
        getAllDecibel()?.forEach {
            val file = File(it.filePath)
            if (file.exists()) file.delete()
        }
        writeDb?.execSQL("DELETE FROM $tabName")
        decibelDBChangeListener.forEach { it.onDeleteAll() }
        itemCount = 0
    }

    fun modificationRemarks(remarks: String, decibelInfo: DecibelInfo) {
        val dateTime = decibelInfo.dateTime
        // Listeners receive the same DecibelInfo that was passed in, and this method does not
        // change its remark field.
        writeDb?.execSQL("UPDATE $tabName SET remark=? WHERE $dateTime==dateTime", arrayOf<Any?>(remarks))
        decibelDBChangeListener.forEach { it.onChange(decibelInfo) }
    }

    /**
     * Errors during iteration are printed and logged, the cursor is closed in finally, and the
     * rows read so far are returned; an empty table or a null cursor gives an empty list.
     */
    fun getAllDecibel(): MutableList<DecibelInfo> {
        val cursor = queryAll()
        val decibels = arrayListOf<DecibelInfo>()
        try {
            while (cursor?.moveToNext() == true) decibels.add(getDecibelInfo(cursor))
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e("数据库")
        } finally {
            cursor?.close()
        }
        return decibels
    }

    private fun getDecibelInfo(cursor: Cursor): DecibelInfo {
        val minDecibel = cursor.getFloat(cursor.getColumnIndex("minDecibel"))
        val maxDecibel = cursor.getFloat(cursor.getColumnIndex("maxDecibel"))
        val avgDecibel = cursor.getFloat(cursor.getColumnIndex("avgDecibel"))
        val filePath = cursor.getString(cursor.getColumnIndex("filePath"))
        val des = cursor.getString(cursor.getColumnIndex("des"))
        val remark = cursor.getString(cursor.getColumnIndex("remark"))
        val dateTime = cursor.getLong(cursor.getColumnIndex("dateTime"))
        val duration = cursor.getInt(cursor.getColumnIndex("duration"))
        return DecibelInfo(minDecibel, maxDecibel, avgDecibel, filePath, des, remark, dateTime, duration)
    }

    fun addDecibelDBChangeListener(listener: DecibelDBChangeListener) {
        decibelDBChangeListener.add(listener)
    }

    fun removeDecibelDBChangeListener(listener: DecibelDBChangeListener) {
        decibelDBChangeListener.remove(listener)
    }

    interface DecibelDBChangeListener {
        fun onChange(decibelInfo: DecibelInfo)
        fun onInsert(decibelInfo: DecibelInfo)
        fun onDelete(decibelInfo: DecibelInfo)
        fun onDeleteAll()
    }
}
