/*
 * Wraps a DomainError in a throwable exception so callers can recover the error value.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DomainError

class LocationSourceException(val error: DomainError) :
    Exception("Location source operation failed")
