/*
 * Hands out a new notification id on each read, starting at 1.
 */
package com.ia.cinepolisklic.firebase

import java.util.concurrent.atomic.AtomicInteger

internal object NotificationID {
    private val counter = AtomicInteger(0)

    val id: Int
        get() = counter.incrementAndGet()
}
