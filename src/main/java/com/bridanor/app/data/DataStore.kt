package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** The one preferences store of SettingsManager, SettingsRepository and AdBlockRepository. */
val Context.dataStore by preferencesDataStore(name = "settings")
