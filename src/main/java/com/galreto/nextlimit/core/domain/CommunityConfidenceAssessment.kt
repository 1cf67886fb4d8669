/*
 * Pairs the confidence score that CommunityConfidenceService computes from community evidence with
 * the report status it derives.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CommunityReportStatus
import com.galreto.nextlimit.core.model.ProviderConfidence

public data class CommunityConfidenceAssessment(
    val confidence: ProviderConfidence,
    val status: CommunityReportStatus,
)
