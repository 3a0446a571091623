/*
 * Tracks which of three kinds of feed network request is currently pending.
 */
package com.example.kriptohaber.ui.main

data class MainFeedRequestState(
    val pageRequestInFlight: Boolean = false,
    val refreshTriggerInFlight: Boolean = false,
    val updatesRequestInFlight: Boolean = false
)
