/*
 * A functional interface that supplies the current Instant, so time comes from an injected source.
 */
package com.galreto.nextlimit.core.domain

import java.time.Instant

public fun interface Clock {
    public fun now(): Instant
}
