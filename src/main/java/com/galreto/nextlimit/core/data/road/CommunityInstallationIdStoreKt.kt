@file:JvmName("CommunityInstallationIdStoreKt")

package com.galreto.nextlimit.core.data.road

import kotlin.text.Regex

internal const val INSTALLATION_ID_FILE = "road-data/community/installation-id"

/**
 * Accepts 36 hex-or-hyphen characters, the length of a UUID string.
 */
internal val INSTALLATION_ID_PATTERN =
    Regex("^[0-9a-fA-F-]{36}$")
