/*
 * Enum of three app filter choices: ALL, USER and SYSTEM.
 */
package com.bridanor.app.data

enum class AppFilter { ALL, USER, SYSTEM }
