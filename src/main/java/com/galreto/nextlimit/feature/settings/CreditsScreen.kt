/*
 * Renders a scrollable credits page listing two authors with e-mail links and a development studio
 * with a description and a website link. CreditsRoute only forwards its arguments to
 * CreditsScreen, which stacks a header and two CreditSection blocks, each a section header above a
 * card. Each link row is a CreditLink whose tap passes a fixed URI string to the caller's
 * onOpenUri, so the caller decides how mail or the browser is opened. Apart from its scroll
 * position, the screen holds no state of its own.
 */
package com.galreto.nextlimit.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import com.galreto.nextlimit.core.designsystem.NextLimitSpacing
import com.galreto.nextlimit.core.designsystem.NextLimitTypography
import com.galreto.nextlimit.core.designsystem.PremiumCard
import com.galreto.nextlimit.core.designsystem.SectionHeader
import com.galreto.nextlimit.core.designsystem.SettingsRow

/**
 * These names are shown as row titles and as the studio heading. The plain e-mail constants below
 * are only the visible subtitles, while the mailto forms are what is actually sent to onOpenUri.
 */
const val THOMAS_BOURDIN = "Alex Martin"
const val GERAUD_BOURDIN = "Sam Martin"
const val PARTITECH = "Sample Studio"
const val THOMAS_EMAIL = "alex@martin.example"
const val GERAUD_EMAIL = "sam@martin.example"
const val THOMAS_MAILTO = "mailto:alex@martin.example"
const val GERAUD_MAILTO = "mailto:sam@martin.example"
/**
 * The full URL is what a tap opens, while the shorter display form is only shown as the row title.
 */
const val PARTITECH_URL = "https://www.studio.example/"
const val PARTITECH_DISPLAY_URL = "www.studio.example"

/**
 * Entry point for navigation that adds nothing of its own and passes every argument straight
 * through.
 */
@Composable
fun CreditsRoute(
    onBackClick: () -> Unit,
    onOpenUri: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    CreditsScreen(
        onBackClick = onBackClick,
        onOpenUri = onOpenUri,
        modifier = modifier,
    )
}

@Composable
fun CreditsScreen(
    onBackClick: () -> Unit,
    onOpenUri: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Insets padding comes before verticalScroll, so the scrolling viewport stays clear of system
    // bars and cutouts. The horizontal padding comes after it, so it applies to the content inside
    // the scroll.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = NextLimitSpacing.space24),
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space20),
        horizontalAlignment = Alignment.Start,
    ) {
        SettingsScreenHeader(
            title = stringResource(R.string.credits_title),
            onBackClick = onBackClick,
        )

        CreditSection(title = stringResource(R.string.credits_authors_title)) {
            CreditLink(
                title = THOMAS_BOURDIN,
                subtitle = THOMAS_EMAIL,
                actionLabel = stringResource(R.string.credits_email_action),
                onClick = remember(onOpenUri) { { onOpenUri(THOMAS_MAILTO) } },
            )
            CreditLink(
                title = GERAUD_BOURDIN,
                subtitle = GERAUD_EMAIL,
                actionLabel = stringResource(R.string.credits_email_action),
                onClick = remember(onOpenUri) { { onOpenUri(GERAUD_MAILTO) } },
            )
        }

        CreditSection(title = stringResource(R.string.credits_development_studio_title)) {
            // This nested column spaces the three studio texts at space8 as one group, separate
            // from the link row that follows them in the card.
            Column(
                verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
            ) {
                Text(
                    text = PARTITECH,
                    style = NextLimitTypography.roadName,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.credits_partitech_tagline),
                    style = NextLimitTypography.body,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.credits_partitech_description),
                    style = NextLimitTypography.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // No subtitle is given here, so this row shows only the display URL as its title.
            CreditLink(
                title = PARTITECH_DISPLAY_URL,
                actionLabel = stringResource(R.string.credits_website_action),
                onClick = remember(onOpenUri) { { onOpenUri(PARTITECH_URL) } },
            )
        }
    }
}

/**
 * The content lambda runs in ColumnScope and is handed unchanged to PremiumCard as the card body.
 */
@Composable
private fun CreditSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(NextLimitSpacing.space8),
    ) {
        SectionHeader(title = title)
        PremiumCard(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/**
 * subtitle defaults to null, which the website row relies on. The action label is drawn as
 * trailing text in the primary colour.
 */
@Composable
private fun CreditLink(
    title: String,
    actionLabel: String,
    onClick: () -> Unit,
    subtitle: String? = null,
) {
    SettingsRow(
        title = title,
        description = subtitle,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { role = Role.Button },
        trailingContent = {
            Text(
                text = actionLabel,
                style = NextLimitTypography.caption,
                color = MaterialTheme.colorScheme.primary,
            )
        },
    )
}
