/*
 * Loads spam phone numbers from the bundled spam.csv asset into Realm on a background thread, but
 * only when SettingsManager reports the stored base as outdated. sync calls init first, because
 * the import opens Realm through the default configuration that init sets.
 */
package com.elvato.tcpalead.utils

import android.content.Context
import android.os.AsyncTask
import com.elvato.tcpalead.models.SpamEntry
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.IOException
import java.io.InputStream

class SpamDB {
    companion object {
        fun init(context: Context) {
            Realm.init(context)
            // A schema change deletes the stored Realm instead of migrating it.
            val config = RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build()
            Realm.setDefaultConfiguration(config)
        }


        fun sync(context: Context) {
            init(context)
            loadSpamNumbers(context)
        }


        private fun loadSpamNumbers(context: Context) {
            SettingsManager.attachToContext(context)
            if (SettingsManager.isSpamBaseOutdated()) {
                AsyncTask.execute {
                    try {
                        val r = Realm.getDefaultInstance()
                        val inputStream: InputStream = context.assets.open("spam.csv")
                        val spamData = CSVReader.read(inputStream)
                        inputStream.close()
                        r.executeTransaction {
                            // Each CSV row becomes one SpamEntry, and all rows commit together in
                            // one transaction.
                            for (i in 0 until spamData.size) {
                                val entry = it.createObject(SpamEntry::class.java)
                                // the third CSV column holds the phone number
                                entry.phone = spamData[i][2]
                            }
                        }
                        r.close()
                        // Reached only after the transaction commits. An IOException from the
                        // asset skips this, leaving the base unmarked.
                        SettingsManager.setSpamDBSynced()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }
}
