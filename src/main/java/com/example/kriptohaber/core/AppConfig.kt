/*
 * Holds the compile-time base URL for the news API. It keeps the trailing slash that Retrofit
 * requires.
 */
package com.example.kriptohaber.core

object AppConfig {
    const val newsApiBaseUrl = "https://api.newsfeed.example/"
}
