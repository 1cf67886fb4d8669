package com.galreto.nextlimit.core.model

/**
 * Selects how terse spoken announcements should be: [NORMAL] or the shorter [CONCISE].
 */
public enum class SpeechStyle {
    /**
     * NORMAL is declared first, so it has ordinal 0 and sorts before CONCISE.
     */
    NORMAL,
    CONCISE,
}
