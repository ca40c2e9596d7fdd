@file:JvmName("KasRepositoryKt")

package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.kasDataStore by preferencesDataStore(name = "kas_kelas_store")
