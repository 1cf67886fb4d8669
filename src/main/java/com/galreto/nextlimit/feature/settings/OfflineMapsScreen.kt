/*
 * Renders the offline map regions screen and builds the state it shows. OfflineMapsRoute collects
 * the view model's state and passes it, with method references for each action, to the stateless
 * OfflineMapsScreen. That screen stacks a header, the automatic update preferences, an optional
 * error row, one card per region and an attribution line in a scrolling list, with an optional
 * confirm button pinned below it. Each region card picks its status text, progress bar and buttons
 * from the region's lifecycle and progress fields. offlineMapsUiState merges catalog packages with
 * installed regions that the catalog lacks, then sorts them by preferred country, current country
 * and name.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PrimaryDriveButton
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.core.model.OfflineMapError
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.OfflinePackage
import com.galreto.nextlimit.core.model.OfflineUpdateNetworkPolicy
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.core.model.countryFlagEmoji
import java.util.Locale

/**
 * Binary units: formatBytes divides by these, so a "KB", "MB" or "GB" label means 1024-based
 * steps, e.g. 1536 bytes becomes 1.5 KB.
 */
private const val KIBIBYTE = 1024L
private const val MEBIBYTE = 1024L * KIBIBYTE
private const val GIBIBYTE = 1024L * MEBIBYTE

/**
 * Collects uiState with collectAsStateWithLifecycle, so collection pauses while the lifecycle is
 * below STARTED. Every region action is forwarded to the matching view model method by reference.
 */
@Composable
fun OfflineMapsRoute(
    onBackClick: () -> Unit,
    showConfirmationAction: Boolean = false,
    modifier: Modifier = Modifier,
    viewModel: OfflineMapsViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    OfflineMapsScreen(
        uiState = uiState,
        onBackClick = onBackClick,
        showConfirmationAction = showConfirmationAction,
        onRefresh = viewModel::refresh,
        onDownload = viewModel::download,
        onPause = viewModel::pause,
        onResume = viewModel::resume,
        onCancel = viewModel::cancel,
        onDelete = viewModel::delete,
        onSyncDynamicData = viewModel::syncDynamicData,
        onAutomaticUpdatesChanged = viewModel::setAutomaticUpdates,
        onNetworkPolicyChanged = viewModel::setNetworkPolicy,
        modifier = modifier,
    )
}

/**
 * Holds no state of its own, so it can be previewed or tested with a plain OfflineMapsUiState.
 * Each per-region callback receives the region's id, never the region object.
 */
@Composable
fun OfflineMapsScreen(
    uiState: OfflineMapsUiState,
    onBackClick: () -> Unit,
    showConfirmationAction: Boolean = false,
    onRefresh: () -> Unit,
    onDownload: (String) -> Unit,
    onPause: (String) -> Unit,
    onResume: (String) -> Unit,
    onCancel: (String) -> Unit,
    onDelete: (String) -> Unit,
    onSyncDynamicData: (String) -> Unit,
    onAutomaticUpdatesChanged: (Boolean) -> Unit,
    onNetworkPolicyChanged: (OfflineUpdateNetworkPolicy) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Safe drawing insets keep both the list and the confirm button clear of system bars and
    // cutouts.
    Column(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // weight(1f) gives the list all the height left over, which keeps the confirmation button
        // fixed below it instead of scrolling away.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(NextLimitSpacing.space24),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space16),
        ) {
            item {
                // In confirmation mode the header gets no back callback, so the only way out is
                // the confirm button, which calls the same onBackClick.
                SettingsScreenHeader(
                    title = stringResource(R.string.offline_maps_title),
                    onBackClick = if (showConfirmationAction) null else onBackClick,
                )
                Text(
                    text = stringResource(R.string.offline_maps_description),
                    style = NextLimitTypography.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            item {
                UpdatePreferences(
                    enabled = uiState.automaticUpdatesEnabled,
                    policy = uiState.networkPolicy,
                    onEnabledChanged = onAutomaticUpdatesChanged,
                    onPolicyChanged = onNetworkPolicyChanged,
                )
            }
            // The error row appears only while uiState.error is true, and its retry button calls
            // onRefresh.
            if (uiState.error) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                        Text(
                            text = stringResource(R.string.offline_maps_error),
                            color = MaterialTheme.colorScheme.error,
                        )
                        OutlinedButton(onClick = onRefresh) {
                            Text(stringResource(R.string.offline_maps_retry))
                        }
                    }
                }
            }
            // Keying by id keeps each card's composition tied to its region when the sorted order
            // changes. Compose rejects duplicate keys, so ids must be unique within regions;
            // offlineMapsUiState collapses repeated catalog ids for this.
            items(uiState.regions, key = { it.id }) { region ->
                OfflineRegionCard(
                    region = region,
                    onDownload = { onDownload(region.id) },
                    onPause = { onPause(region.id) },
                    onResume = { onResume(region.id) },
                    onCancel = { onCancel(region.id) },
                    onDelete = { onDelete(region.id) },
                    onSyncDynamicData = { onSyncDynamicData(region.id) },
                )
            }
            item {
                Text(
                    text = stringResource(R.string.offline_maps_attribution),
                    style = NextLimitTypography.caption,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Shown only in confirmation mode and placed outside the LazyColumn, so it stays visible
        // at every scroll position.
        if (showConfirmationAction) {
            PrimaryDriveButton(
                text = stringResource(R.string.offline_maps_confirm),
                onClick = onBackClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = NextLimitSpacing.space24,
                        vertical = NextLimitSpacing.space16,
                    ),
            )
        }
    }
}

/**
 * The two chips work as a single choice because each one's selected state compares against the
 * current policy. Clicking the chip that is already selected sends that same policy again.
 */
@Composable
private fun UpdatePreferences(
    enabled: Boolean,
    policy: OfflineUpdateNetworkPolicy,
    onEnabledChanged: (Boolean) -> Unit,
    onPolicyChanged: (OfflineUpdateNetworkPolicy) -> Unit,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(NextLimitSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space12),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.offline_maps_auto_update),
                        style = NextLimitTypography.body,
                    )
                    Text(
                        text = stringResource(R.string.offline_maps_auto_update_description),
                        style = NextLimitTypography.caption,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(checked = enabled, onCheckedChange = onEnabledChanged)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                FilterChip(
                    selected = policy == OfflineUpdateNetworkPolicy.WIFI_ONLY,
                    onClick = { onPolicyChanged(OfflineUpdateNetworkPolicy.WIFI_ONLY) },
                    label = { Text(stringResource(R.string.offline_maps_wifi_only)) },
                )
                FilterChip(
                    selected = policy == OfflineUpdateNetworkPolicy.WIFI_AND_MOBILE,
                    onClick = { onPolicyChanged(OfflineUpdateNetworkPolicy.WIFI_AND_MOBILE) },
                    label = { Text(stringResource(R.string.offline_maps_all_networks)) },
                )
            }
        }
    }
}

/**
 * Action buttons depend only on region.lifecycle. The sync button depends only on
 * installedVersion, so an installed region that is downloading an update shows both the pause or
 * cancel buttons and sync.
 */
@Composable
private fun OfflineRegionCard(
    region: OfflineRegionUiState,
    onDownload: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
    onSyncDynamicData: () -> Unit,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(NextLimitSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
        ) {
            // listOfNotNull drops a null flag, so regions without a flag show just the name with
            // no leading spaces; otherwise flag and name are separated by two spaces.
            Text(
                text = listOfNotNull(region.flag, region.name).joinToString("  "),
                style = NextLimitTypography.roadName,
            )
            Text(
                text = statusLabel(region),
                style = NextLimitTypography.caption,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The bar is drawn only when activeProgressFraction returns a value, meaning the
            // queued, active and paused phases; other states show text only.
            activeProgressFraction(region)?.let { progress ->
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8)) {
                when (region.lifecycle) {
                    OfflineMapLifecycle.NOT_INSTALLED ->
                        Button(onClick = onDownload) {
                            Text(stringResource(R.string.offline_maps_download))
                        }

                    // Every in-progress phase, including queued, offers pause and cancel, so a
                    // queued region can also be paused.
                    OfflineMapLifecycle.QUEUED,
                    OfflineMapLifecycle.DOWNLOADING,
                    OfflineMapLifecycle.VERIFYING,
                    OfflineMapLifecycle.INSTALLING,
                    OfflineMapLifecycle.INDEXING,
                    -> {
                        Button(onClick = onPause) {
                            Text(stringResource(R.string.offline_maps_pause))
                        }
                        OutlinedButton(onClick = onCancel) {
                            Text(stringResource(R.string.offline_maps_cancel))
                        }
                    }

                    OfflineMapLifecycle.PAUSED -> {
                        Button(onClick = onResume) {
                            Text(stringResource(R.string.offline_maps_resume))
                        }
                        OutlinedButton(onClick = onCancel) {
                            Text(stringResource(R.string.offline_maps_cancel))
                        }
                    }

                    // Updating reuses onDownload, the same callback as a first download; only the
                    // button text differs.
                    OfflineMapLifecycle.UPDATE_AVAILABLE -> {
                        Button(onClick = onDownload) {
                            Text(stringResource(R.string.offline_maps_update))
                        }
                        OutlinedButton(onClick = onDelete) {
                            Text(stringResource(R.string.offline_maps_delete))
                        }
                    }

                    OfflineMapLifecycle.INSTALLED ->
                        OutlinedButton(onClick = onDelete) {
                            Text(stringResource(R.string.offline_maps_delete))
                        }

                    // A failed region retries through onDownload too, so retry and download go
                    // down one path.
                    OfflineMapLifecycle.FAILED -> {
                        Button(onClick = onDownload) {
                            Text(stringResource(R.string.offline_maps_retry))
                        }
                        // Delete is offered only when a previous package is installed.
                        if (region.installedVersion != null) {
                            OutlinedButton(onClick = onDelete) {
                                Text(stringResource(R.string.offline_maps_delete))
                            }
                        }
                    }
                }
            }
            // Outside the lifecycle when, so sync appears for any region with an installed
            // version, including failed or updating ones.
            if (region.installedVersion != null) {
                OutlinedButton(
                    onClick = onSyncDynamicData,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.offline_maps_sync_dynamic))
                }
            }
        }
    }
}

/**
 * The first matching branch wins, so order matters for PAUSED: an installation percent beats an
 * indexing stage, which beats download progress. A paused region with installationProgressPercent
 * 40 and an indexing stage reads as installation paused at 40. NOT_INSTALLED, and any lifecycle
 * without a branch here, falls through to the catalog version and size.
 */
@Composable
private fun statusLabel(region: OfflineRegionUiState): String = when {
    // The update size prefers downloadSizeBytes, then sizeBytes, and shows "0 B" when both are
    // null.
    region.lifecycle == OfflineMapLifecycle.UPDATE_AVAILABLE ->
        stringResource(
            R.string.offline_maps_update_size,
            formatBytes(region.downloadSizeBytes ?: region.sizeBytes ?: 0L),
        )
    region.lifecycle == OfflineMapLifecycle.INSTALLED ->
        stringResource(R.string.offline_maps_up_to_date, region.installedVersion.orEmpty())
    // An unknown total shows "0 B" as the total and 0 percent, because downloadProgressFraction
    // returns zero without a positive total.
    region.lifecycle == OfflineMapLifecycle.DOWNLOADING ->
        stringResource(
            R.string.offline_maps_downloading_progress,
            downloadProgressPercent(region),
            formatBytes(region.downloadedBytes),
            formatBytes(region.totalBytes ?: 0L),
        )
    region.lifecycle == OfflineMapLifecycle.VERIFYING ->
        stringResource(R.string.offline_maps_verifying)
    // A missing installation percent is shown as 0.
    region.lifecycle == OfflineMapLifecycle.INSTALLING ->
        stringResource(
            R.string.offline_maps_installing,
            region.installationProgressPercent ?: 0,
        )
    region.lifecycle == OfflineMapLifecycle.INDEXING ->
        indexingStatusLabel(region)
    region.lifecycle == OfflineMapLifecycle.QUEUED ->
        stringResource(R.string.offline_maps_queued)
    region.lifecycle == OfflineMapLifecycle.PAUSED &&
        region.installationProgressPercent != null ->
        stringResource(
            R.string.offline_maps_installing_paused,
            region.installationProgressPercent,
        )
    region.lifecycle == OfflineMapLifecycle.PAUSED && region.indexingStage != null ->
        stringResource(R.string.offline_maps_indexing_paused, region.indexingProgressPercent ?: 0)
    region.lifecycle == OfflineMapLifecycle.PAUSED ->
        stringResource(R.string.offline_maps_download_paused, downloadProgressPercent(region))
    region.lifecycle == OfflineMapLifecycle.FAILED &&
        region.error == OfflineMapError.CHECKSUM_MISMATCH ->
        stringResource(R.string.offline_maps_checksum_invalid)
    region.lifecycle == OfflineMapLifecycle.FAILED &&
        region.error == OfflineMapError.INSUFFICIENT_STORAGE ->
        stringResource(R.string.offline_maps_storage_insufficient)
    region.lifecycle == OfflineMapLifecycle.FAILED ->
        stringResource(R.string.offline_maps_failed)
    else -> stringResource(
        R.string.offline_maps_available,
        region.version.orEmpty(),
        formatBytes(region.sizeBytes ?: 0L),
    )
}

/**
 * A null stage gets the generic indexing label. A missing percent is shown as 0 for every stage.
 */
@Composable
private fun indexingStatusLabel(region: OfflineRegionUiState): String {
    val progress = region.indexingProgressPercent ?: 0
    return when (region.indexingStage) {
        null -> stringResource(R.string.offline_maps_indexing, progress)
        OfflineIndexingStage.PREPARING_NODES ->
            stringResource(R.string.offline_maps_indexing_nodes, progress)
        OfflineIndexingStage.BUILDING_ROADS ->
            stringResource(R.string.offline_maps_indexing_roads, progress)
        OfflineIndexingStage.FINALIZING ->
            stringResource(R.string.offline_maps_indexing_finalizing, progress)
    }
}

// One fraction per active lifecycle phase, so downloads, installs, and indexing
// each render against their own byte or percentage denominator.
internal fun activeProgressFraction(region: OfflineRegionUiState): Float? =
    when (region.lifecycle) {
        // A queued region gets an empty bar rather than no bar, which marks it as pending.
        OfflineMapLifecycle.QUEUED -> 0f
        // Verifying has no counter of its own, so its bar keeps the download byte fraction.
        OfflineMapLifecycle.DOWNLOADING,
        OfflineMapLifecycle.VERIFYING,
        -> downloadProgressFraction(region)

        OfflineMapLifecycle.INSTALLING -> installationProgressFraction(region)
        OfflineMapLifecycle.INDEXING -> indexingProgressFraction(region)
        // Paused progress follows the phase where work stopped.
        OfflineMapLifecycle.PAUSED -> when {
            region.installationProgressPercent != null ->
                installationProgressFraction(region)
            region.indexingStage != null -> indexingProgressFraction(region)
            else -> downloadProgressFraction(region)
        }
        else -> null
    }

// Zero when the total is unknown or not positive.
private fun downloadProgressFraction(region: OfflineRegionUiState): Float =
    region.totalBytes
        ?.takeIf { it > 0L }
        ?.let { (region.downloadedBytes.toDouble() / it).toFloat() }
        ?.coerceIn(0f, 1f)
        ?: 0f

/**
 * Truncates rather than rounds: 1 of 3 GiB gives 0.333 and so 33, and 99.9 percent shows as 99.
 * The label reaches 100 only when downloadedBytes is at least totalBytes.
 */
private fun downloadProgressPercent(region: OfflineRegionUiState): Int =
    (downloadProgressFraction(region) * 100).toInt().coerceIn(0, 100)

/**
 * Converts a 0–100 percent to a fraction and clamps it, so 150 becomes 1.0 and a negative value
 * becomes 0; null counts as 0.
 */
private fun indexingProgressFraction(region: OfflineRegionUiState): Float =
    ((region.indexingProgressPercent ?: 0) / 100f).coerceIn(0f, 1f)

/**
 * Same conversion and clamping as indexing, applied to the installation percent.
 */
private fun installationProgressFraction(region: OfflineRegionUiState): Float =
    ((region.installationProgressPercent ?: 0) / 100f).coerceIn(0f, 1f)

/**
 * A pure function of its inputs, so ordering and the merging of legacy regions can be tested
 * without Android UI. loading and error pass through unchanged.
 */
fun offlineMapsUiState(
    catalog: OfflineCatalog,
    statuses: Map<String, OfflineMapStatus>,
    preferences: UserPreferences,
    loading: Boolean,
    error: Boolean,
    displayLocale: Locale = Locale.getDefault(),
    currentCountryCode: String = displayLocale.country,
): OfflineMapsUiState {
    // associateBy keeps the last package for a repeated id, so each id is listed once.
    val packagesById = catalog.packages.associateBy { it.id }
    // A package with no status entry gets a default OfflineMapStatus for its id. sizeBytes and
    // downloadSizeBytes both take the package size.
    val available = packagesById.values.map { regionPackage ->
        val status = statuses[regionPackage.id] ?: OfflineMapStatus(
            regionId = regionPackage.id,
        )
        OfflineRegionUiState(
            id = regionPackage.id,
            name = localizedPackageName(regionPackage, displayLocale),
            flag = packageFlags(regionPackage),
            version = regionPackage.releaseId,
            installedVersion = status.installedVersion,
            sizeBytes = regionPackage.size,
            downloadSizeBytes = regionPackage.size,
            lifecycle = status.lifecycle,
            downloadedBytes = status.downloadedBytes,
            totalBytes = status.totalBytes,
            installationProgressPercent = status.installationProgressPercent,
            indexingProgressPercent = status.indexingProgressPercent,
            indexingStage = status.indexingStage,
            error = status.error,
        )
    }
    // Installed regions with no catalog package are always shown as INSTALLED, whatever lifecycle
    // is stored. They are named by their raw id and have no flag or version, so their card shows
    // the up-to-date label with delete and sync.
    val legacyInstalled = statuses.values
        .filter { it.installedVersion != null && it.regionId !in packagesById }
        .map {
            OfflineRegionUiState(
                id = it.regionId,
                name = it.regionId,
                flag = null,
                version = null,
                installedVersion = it.installedVersion,
                sizeBytes = it.totalBytes,
                downloadSizeBytes = null,
                lifecycle = OfflineMapLifecycle.INSTALLED,
                downloadedBytes = it.downloadedBytes,
                totalBytes = it.totalBytes,
                installationProgressPercent = null,
                indexingProgressPercent = null,
                indexingStage = null,
                error = null,
            )
        }
    // Order: preferred countries first, then the current country, then by name.
    val currentCode = currentCountryCode.uppercase(Locale.ROOT)
    // indexOfOrNull upper-cases the package code but not this list, so preferred codes match only
    // if they are stored in upper case.
    val preferredCodes = preferences.speechLanguage.preferredCountryCodes
    // Only catalog packages have codes; legacy installed regions get an empty list, which puts
    // them after preferred regions and among the "other" regions.
    fun codesOf(region: OfflineRegionUiState): List<String> = packagesById[region.id]?.iso3166_1.orEmpty()
    // The best rank is the lowest index any of the package's codes has in the preferred list. With
    // preferred [DE, AT] and package codes [CH, AT] the rank is 1. A package with no match gets
    // Int.MAX_VALUE and sorts after every preferred one.
    fun countryRank(region: OfflineRegionUiState): Int = codesOf(region).mapNotNull { preferredCodes.indexOfOrNull(it) }.minOrNull() ?: Int.MAX_VALUE
    // False only when the package lists the current country. Since false sorts before true,
    // current-country packages come ahead of the rest within the same rank.
    fun isOther(region: OfflineRegionUiState): Boolean {
        val codes = codesOf(region)
        return codes.isEmpty() || currentCode !in codes
    }
    // With no preferred codes and current country FR, a package containing FR comes first, then
    // the rest in order of name, lower-cased in the display locale.
    val regions = (available + legacyInstalled).sortedWith(
        compareBy<OfflineRegionUiState> { countryRank(it) }
            .thenBy { isOther(it) }
            .thenBy { it.name.lowercase(displayLocale) },
    )
    // Update preferences come straight from UserPreferences; this function does not change them.
    return OfflineMapsUiState(
        regions = regions,
        automaticUpdatesEnabled = preferences.offlineAutomaticUpdatesEnabled,
        networkPolicy = preferences.offlineUpdateNetworkPolicy,
        loading = loading,
        error = error,
    )
}

// Localized country names for the package's ISO 3166-1 codes, joined with " / ".
// Falls back to the package name when any code can't be resolved.
fun localizedPackageName(
    offlinePackage: OfflinePackage,
    locale: Locale,
): String {
    // Locale.Builder.setRegion throws IllformedLocaleException for a code that is not a
    // well-formed region. A display name that is blank or equal to the code itself counts as
    // unresolved and is dropped.
    val names = offlinePackage.iso3166_1.mapNotNull { code ->
        val display = Locale.Builder().setRegion(code).build().getDisplayCountry(locale)
        display.takeIf { it.isNotBlank() && it != code }
    }
    // All or nothing: if even one code fails to resolve, the catalog name replaces the whole
    // joined list rather than showing a partial one.
    return if (names.size == offlinePackage.iso3166_1.size) names.joinToString(" / ") else offlinePackage.name
}

// Flag for a single region; multi-country packs show consecutive flags.
fun packageFlags(offlinePackage: OfflinePackage): String? = offlinePackage.iso3166_1
    .mapNotNull { countryFlagEmoji(it) }
    .takeIf { it.isNotEmpty() }
    ?.joinToString(" ")

// Index of the upper-cased value, or null when it isn't in the list.
private fun List<String>.indexOfOrNull(value: String): Int? = indexOf(value.uppercase(Locale.ROOT)).takeIf { it >= 0 }

/**
 * Picks the largest unit the value reaches and shows one decimal, e.g. 1,572,864 bytes becomes
 * "1.5 MB"; below 1024 it prints whole bytes, e.g. "1023 B". String.format uses the default
 * locale, so the decimal separator follows the device locale.
 */
internal fun formatBytes(bytes: Long): String = when {
    bytes >= GIBIBYTE -> String.format("%.1f GB", bytes.toDouble() / GIBIBYTE)
    bytes >= MEBIBYTE -> String.format("%.1f MB", bytes.toDouble() / MEBIBYTE)
    bytes >= KIBIBYTE -> String.format("%.1f KB", bytes.toDouble() / KIBIBYTE)
    else -> "$bytes B"
}
