/*
 * Four boost profiles, declared in order from BATTERY to ULTRA.
 */
package com.bridanor.app.data

enum class BoostProfile { BATTERY, BALANCED, PERFORMANCE, ULTRA }
