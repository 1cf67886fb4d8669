package com.galreto.nextlimit.core.domain

/**
 * Names one announceable event; equal ids mean the same event across updates.
 */
data class AnnouncementIdentity(val stableId: String)
