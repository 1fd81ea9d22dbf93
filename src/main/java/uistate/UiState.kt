package uistate

/**
 * State of a screen's load: Loading, then Success with the data or Error with the cause.
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class Success<out T>(val data: T) : UiState<T>()

    data class Error(val error: Throwable) : UiState<Nothing>() {
        constructor(message: String) : this(RuntimeException(message))
    }
}
