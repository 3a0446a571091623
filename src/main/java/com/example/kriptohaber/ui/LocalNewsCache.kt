/*
 * Saves the first 20 news UI models as JSON in private SharedPreferences and restores them, giving
 * an empty list when nothing is stored or parsing fails.
 */
package com.example.kriptohaber.ui

import android.content.Context
import com.example.kriptohaber.ui.model.NewsUiModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LocalNewsCache {
    private const val PREFS_NAME = "LOCAL_NEWS_CACHE"
    private const val KEY_NEWS_JSON = "cached_news_json"
    private val gson = Gson()

    /**
     * Unlike the market caches, an empty list is written too, replacing earlier news with an empty
     * JSON array.
     */
    fun store(context: Context, news: List<NewsUiModel>) {
        val payload = gson.toJson(news.take(20))
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_NEWS_JSON, payload)
            .apply()
    }

    fun load(context: Context): List<NewsUiModel> {
        val cachedJson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_NEWS_JSON, null)
            ?: return emptyList()

        // The anonymous TypeToken subclass carries the List<NewsUiModel> type that Gson needs to
        // build typed elements.
        return runCatching {
            val type = object : TypeToken<List<NewsUiModel>>() {}.type
            gson.fromJson<List<NewsUiModel>>(cachedJson, type).orEmpty()
        }.getOrElse { emptyList() }
    }
}
