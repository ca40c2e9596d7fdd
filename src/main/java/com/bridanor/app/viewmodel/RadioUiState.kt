/*
 * Models radio list loading as one of three states: loading, loaded radios, or error message.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.data.model.Radio

sealed interface RadioUiState {
    data object Loading : RadioUiState
    data class Success(val radios: List<Radio>) : RadioUiState
    data class Error(val message: String) : RadioUiState
}
