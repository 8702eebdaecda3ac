/*
 * Wraps SQLiteOpenHelper with a caller-chosen name and version; both lifecycle hooks are empty, so
 * whoever opens the database creates the schema, as DecibelDBManager does with CREATE TABLE IF NOT
 * EXISTS.
 */
package com.ixravo.module_decibel.dao

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(
        context: Context,
        name: String,
        factory: SQLiteDatabase.CursorFactory? = null,
        version: Int,
        errorHandler: DatabaseErrorHandler? = null
): SQLiteOpenHelper(context, name, factory, version, errorHandler) {
    override fun onCreate(db: SQLiteDatabase?) : Unit {

    }
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
