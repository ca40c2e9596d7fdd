package com.bridanor.app.ui.screens

import androidx.compose.runtime.MutableState

// Click action that selects the given day for the detail view.
internal fun setDetailEpochAction(detailEpoch: MutableState<Long>, epoch: Long): () -> Unit = {
    detailEpoch.value = epoch
}
