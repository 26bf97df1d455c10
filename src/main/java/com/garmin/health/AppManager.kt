/*
 * Keeps per-app notification enablement in the GNCS applications database and migrates an older
 * preference-based block list into it. The upgrade runs once: on an empty database it writes a
 * marker entry, then moves any JSON list of blocked packages from the "gncs" preferences into the
 * database as disabled entries and removes the preference. Calls to upgrade, save and enable
 * return at once and do their database work in a GlobalScope coroutine, logging and swallowing any
 * failure, so callers get neither result nor error. isAppEnabled instead reads on the calling
 * thread.
 */
package com.garmin.health

import android.content.Context
import android.content.SharedPreferences
import com.garmin.android.gncs.persistence.GNCSApplicationsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

private const val TAG = "AppManager"
/**
 * Package name under which the marker entry is saved, so the database is no longer empty after the
 * upgrade has run.
 */
private const val SDK_IS_UPDATED_KEY = "com.garmin.gncs.upgraded"
/**
 * Preference key holding the legacy JSON array of objects with a packageName field.
 */
private const val BLOCKED_APPS_PREF_KEY = "blocked_notifications"

class AppManager {

    /**
     * Parsing stops at the first bad entry but keeps what came before: for a three-element array
     * whose second object lacks packageName, one entry is returned; unparsable JSON gives an empty
     * list.
     */
    private fun parseBlockedApps(str: String): List<AppInfo> {
        val listSettings = ArrayList<AppInfo>()
        try {
            val jsonArray = JSONArray(str)
            listSettings.ensureCapacity(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // legacy entries are imported as disabled
                listSettings.add(
                    AppInfo(
                        jsonObject.getString("packageName"),
                        false
                    )
                )
            }
        } catch (th: Throwable) {
            AppLog.error("AppManager.toBlockedApps", th)
        }
        return listSettings
    }

    fun isAppEnabled(packageName: String): Boolean {
        val entity = GNCSApplicationsDatabase.getInstance().appDao().getAppInfo(packageName)
        // apps without a stored entry count as enabled
        return !(entity != null && !entity.enabled)
    }

    fun upgrade(appContext: Context) {
        GlobalScope.launch {
            try {
                performUpgradeAsync(appContext)
            } catch (t: Throwable) {
                AppLog.error(TAG + ".upgrade", t)
            }
        }
    }

    private suspend fun performUpgradeAsync(appContext: Context) {
        withContext(Dispatchers.IO) {
            val appDao = GNCSApplicationsDatabase.getInstance().appDao()
            // Any row, including the marker saved below, ends the upgrade here, so later calls do
            // nothing even when no legacy list existed.
            if (appDao.getCount() > 0) {
                AppLog.log("GNCSSettings.performUpgrade -> no upgrade to perform, user already converted to database")
                return@withContext
            }
            appDao.save(AppInfo(SDK_IS_UPDATED_KEY, false))
            val preferences = openPreferences(appContext)
            val legacyBlockedApps = preferences.getString(BLOCKED_APPS_PREF_KEY, null)
            if (legacyBlockedApps != null) {
                // commit writes synchronously, which runs inside the IO dispatcher block.
                preferences.edit().remove(BLOCKED_APPS_PREF_KEY).commit()
                appDao.saveAll(parseBlockedApps(legacyBlockedApps))
                AppLog.log("GNCSSettings.performUpgrade -> not upgrading because user has already set list of apps")
            }
        }
    }

    fun save(appInfo: AppInfo) {
        GlobalScope.launch {
            try {
                saveAppInfoAsync(appInfo)
            } catch (th: Throwable) {
                AppLog.error("$TAG.save", th)
            }
        }
    }

    fun enable(packageName: String) {
        GlobalScope.launch {
            try {
                // Not wrapped in withContext(Dispatchers.IO), so this runs on GlobalScope's
                // default dispatcher.
                GNCSApplicationsDatabase.getInstance().appDao().enableApp(packageName)
            } catch (th: Throwable) {
                AppLog.error(TAG + ".enable", th)
            }
        }
    }

    private suspend fun saveAppInfoAsync(appInfo: AppInfo) {
        withContext(Dispatchers.IO) {
            // Enabled entries are stored through enableApp by package name only, while disabled
            // ones are saved as the whole AppInfo.
            if (appInfo.enabled) {
                GNCSApplicationsDatabase.getInstance().appDao().enableApp(appInfo.packageName)
            } else {
                GNCSApplicationsDatabase.getInstance().appDao().save(appInfo)
            }
        }
    }

    private fun openPreferences(appContext: Context): SharedPreferences {
        // Uses the application context, so the same "gncs" file is opened whatever context is
        // passed in.
        return appContext.applicationContext.getSharedPreferences("gncs", Context.MODE_PRIVATE)
    }
}
