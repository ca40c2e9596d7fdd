/*
 * Gives a ComposeView that lives outside an Activity the lifecycle, ViewModel store and
 * saved-state registry it needs. Construction restores an empty saved state and moves to CREATED.
 * start() moves on to RESUMED, and destroy() ends the lifecycle and clears stored ViewModels, so
 * callers create, then start, then destroy.
 */
package com.bridanor.app.overlay

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/** Lightweight lifecycle + saved-state for the overlay window's ComposeView. */
class OverlayLifecycleOwner : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val store = ViewModelStore()
    private val savedStateCtrl = SavedStateRegistryController.create(this)

    init {
        // Restore runs before any state change and gets an empty Bundle, so nothing is ever
        // restored.
        savedStateCtrl.performRestore(Bundle())
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = savedStateCtrl.savedStateRegistry

    fun start() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    fun destroy() {
        // LifecycleRegistry does not allow a jump from INITIALIZED straight to DESTROYED, and a
        // second destroy() would only repeat the state. store.clear() runs in every case.
        if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED &&
            lifecycleRegistry.currentState != Lifecycle.State.DESTROYED
        ) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
        store.clear()
    }
}
