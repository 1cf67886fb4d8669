package com.galreto.nextlimit.service.driving

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * BINARY retention keeps the qualifier in class files but not visible to runtime reflection.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class DrivingCoordinatorScope
