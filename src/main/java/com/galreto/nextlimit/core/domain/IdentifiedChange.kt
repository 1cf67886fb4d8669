/*
 * Pairs a known speed-limit change with the announcement identity assigned to it.
 */
package com.galreto.nextlimit.core.domain

internal data class IdentifiedChange(
    val known: KnownChange,
    val identity: AnnouncementIdentity,
)
