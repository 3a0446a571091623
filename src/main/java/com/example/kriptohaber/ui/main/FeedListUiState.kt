/*
 * Holds three display flags for the feed list: loading, error and empty.
 */
package com.example.kriptohaber.ui.main

data class FeedListUiState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isEmpty: Boolean = false
)
