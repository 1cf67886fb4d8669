package com.galreto.nextlimit.feature.onboarding

import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.countryFlagEmoji
import java.util.Locale

internal fun installedMapSummaries(
    catalog: OfflineCatalog,
    statuses: Map<String, OfflineMapStatus>,
    displayLocale: Locale,
): List<InstalledMapSummary> {
    val packagesById = catalog.packages.associateBy { offlinePackage -> offlinePackage.id }

    // Only statuses with an installed version are listed.
    return statuses.values
        .asSequence()
        .filter { status -> status.installedVersion != null }
        .map { status ->
            val offlinePackage = packagesById[status.regionId]
            val countryCodes = offlinePackage?.iso3166_1.orEmpty()
            // Blank display names are dropped and repeats merged, so codes resolving to one name
            // show it once; different names join as "A / B".
            val localizedCountryName = countryCodes
                .map { countryCode -> Locale.Builder().setRegion(countryCode).build() }
                .mapNotNull { countryLocale -> countryLocale.getDisplayCountry(displayLocale).takeIf(String::isNotBlank) }
                .distinct()
                .joinToString(" / ")
            InstalledMapSummary(
                regionId = status.regionId,
                name = localizedCountryName.ifBlank {
                    // Used when no country name resolves, including when the region is missing
                    // from the catalog and so has no codes.
                    offlinePackage?.name ?: status.regionId
                },
                flagEmojiList = countryCodes.mapNotNull(::countryFlagEmoji).joinToString(" ").ifBlank { null },
            )
        }
        .sortedBy { summary -> summary.name.lowercase(displayLocale) }
        .toList()
}
