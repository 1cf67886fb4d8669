/*
 * Enumerates the three kinds of source for dynamic road data.
 */
package com.galreto.nextlimit.core.model

enum class DynamicRoadDataSource {
    OFFICIAL,
    COMMUNITY_CONFIRMED,
    MOCK
}
