/*
 * Promotional variants, found by string id or by a rotation index that wraps around.
 */
package com.galreto.nextlimit.core.domain

enum class PromotionalVariant(val id: String) {
    VARIANT_1("partitech-1"),
    VARIANT_2("partitech-2"),
    VARIANT_3("partitech-3"),
    VARIANT_4("partitech-4");

    companion object {
        fun fromId(id: String): PromotionalVariant? = entries.firstOrNull { it.id == id }

        fun fromRotationIndex(index: Int): PromotionalVariant {
            // mod keeps the result non-negative, so with four entries index 5 maps to entry 1 and
            // -1 to entry 3.
            val normalizedIndex = index.mod(entries.size)
            return entries[normalizedIndex]
        }

        fun nextRotationIndex(index: Int): Int = (index + 1).mod(entries.size)
    }
}
