package com.garmin.android.gncs.persistence

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.garmin.health.AppInfo
import com.garmin.health.CompanionUtils

/**
 * Which apps' notifications go to the devices, kept in the app's database "gncs_applications".
 */
class GNCSApplicationsDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "gncs_applications", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE apps (package_name TEXT PRIMARY KEY, enabled INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun appDao() = AppDao()

    inner class AppDao {
        fun getAppInfo(packageName: String): AppInfo? =
            readableDatabase.rawQuery("SELECT enabled FROM apps WHERE package_name = ?", arrayOf(packageName)).use {
                if (it.moveToFirst()) AppInfo(packageName, it.getInt(0) != 0) else null
            }

        fun getCount(): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM apps", null).use {
            it.moveToFirst()
            it.getInt(0)
        }

        fun save(appInfo: AppInfo) {
            writableDatabase.insertWithOnConflict("apps", null, ContentValues().apply {
                put("package_name", appInfo.packageName)
                put("enabled", if (appInfo.enabled) 1 else 0)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }

        fun saveAll(apps: List<AppInfo>) = apps.forEach { save(it) }

        fun enableApp(packageName: String) = save(AppInfo(packageName, true))
    }

    companion object {
        @Volatile
        private var instance: GNCSApplicationsDatabase? = null

        /** The database of the app the SDK runs in. */
        @JvmStatic
        @Synchronized
        fun getInstance(): GNCSApplicationsDatabase = instance?.takeIf { it.context === CompanionUtils.getContext() }
            ?: GNCSApplicationsDatabase(CompanionUtils.getContext()).also { instance = it }
    }
}
