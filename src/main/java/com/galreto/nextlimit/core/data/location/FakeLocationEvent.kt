package com.galreto.nextlimit.core.data.location

import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.VehicleLocation

/** Évènement de scénario, daté par un décalage positif en millisecondes. */
sealed interface FakeLocationEvent {
    /**
     * Offset from the scenario start. Every subtype rejects negative values at construction.
     */
    val offsetMillis: Long

    /** Position émise par le scénario. */
    data class Position(
        override val offsetMillis: Long,
        val location: VehicleLocation,
    ) : FakeLocationEvent {
        init {
            // A negative offset throws IllegalArgumentException here, before any event can be
            // replayed.
            require(offsetMillis >= 0) { "offsetMillis must not be negative" }
        }
    }

    /** Localisation indisponible. */
    data class Unavailable(
        override val offsetMillis: Long,
    ) : FakeLocationEvent {
        init {
            require(offsetMillis >= 0) { "offsetMillis must not be negative" }
        }
    }

    /** Erreur injectable de test. */
    data class Failure(
        override val offsetMillis: Long,
        val error: DomainError,
    ) : FakeLocationEvent {
        init {
            require(offsetMillis >= 0) { "offsetMillis must not be negative" }
        }
    }
}
