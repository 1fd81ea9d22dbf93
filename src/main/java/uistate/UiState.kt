/*
 * Models three load states; Success and Error hold untyped payloads that readers must cast
 * themselves.
 */
package uistate

/**
 * A screen's load state: loading, loaded with its data, or failed with its error.
 */
sealed class UiState {
    object Loading : UiState()

    data class Success(val data: Any?) : UiState()

    data class Error(val error: Any?) : UiState()
}
