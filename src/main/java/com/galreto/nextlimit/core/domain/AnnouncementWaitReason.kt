/*
 * Lists three reasons an announcement is waiting rather than being spoken.
 */
package com.galreto.nextlimit.core.domain

public enum class AnnouncementWaitReason {
    OUTSIDE_LEAD_WINDOW,
    COOLDOWN,
    CONFIRMING_CANDIDATE,
}
