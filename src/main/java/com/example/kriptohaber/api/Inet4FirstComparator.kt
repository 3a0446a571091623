/*
 * Orders InetAddress values so that IPv4 addresses rank 0 and sort before all others, which rank
 * 1.
 */
package com.example.kriptohaber.api

import java.net.Inet4Address
import java.net.InetAddress

internal class Inet4FirstComparator : Comparator<InetAddress> {
    override fun compare(a: InetAddress, b: InetAddress): Int {
        val aRank = if (a is Inet4Address) 0 else 1
        val bRank = if (b is Inet4Address) 0 else 1
        return compareValues(aRank, bRank)
    }
}
