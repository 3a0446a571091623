/*
 * Lazily builds one shared OkHttpClient and a Retrofit NewsApiService on top of it, so the first
 * read of api creates both. The client resolves hosts with IPv4 results first, stamps browser-like
 * headers on every request, and bounds each call with timeouts.
 */
package com.example.kriptohaber.api

import com.example.kriptohaber.core.AppConfig
import com.example.kriptohaber.data.NewsApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Dns

object RetrofitInstance {

    private const val browserUserAgent =
        "Mozilla/5.0 (Linux; Android 14; NewsReader) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 Mobile Safari/537.36"

    private val client: OkHttpClient by lazy {
        // IPv4 addresses are tried before IPv6 ones
        val ipv4FirstDns = Dns { hostname ->
            Dns.SYSTEM.lookup(hostname).sortedWith(Inet4FirstComparator())
        }

        OkHttpClient.Builder()
            .dns(ipv4FirstDns)
            .addInterceptor { chain ->
                val request = chain.request()
                    .newBuilder()
                    .header("User-Agent", browserUserAgent)
                    .header("Accept", "application/json, text/plain, */*")
                    .header("Accept-Language", "tr-TR,tr;q=0.9,en-US;q=0.8,en;q=0.7")
                    .build()
                chain.proceed(request)
            }
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .callTimeout(12, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Retrofit rejects a base URL without a trailing slash. The kriptohaber.baseUrl system property,
     * when set, replaces AppConfig.newsApiBaseUrl (for example a local backend on 127.0.0.1).
     */
    val api: NewsApiService by lazy {
        // The property is read once, on first access, because the value is lazy. Setting it after
        // that has no effect.
        Retrofit.Builder()
            .baseUrl(System.getProperty("kriptohaber.baseUrl", AppConfig.newsApiBaseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NewsApiService::class.java)
    }
}
