package com.bridanor.app.data

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

private const val PREFS_NAME = "game_turbo_marin"

private val Context.turboStore by preferencesDataStore(name = PREFS_NAME)
