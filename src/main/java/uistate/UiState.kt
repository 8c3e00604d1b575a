package uistate

/**
 * States of the main screen.
 */
enum class UiState {
    STOPPED, SEARCHING, DIALOG
}
