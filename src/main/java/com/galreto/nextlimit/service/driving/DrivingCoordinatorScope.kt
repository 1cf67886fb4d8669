/*
 * Dagger qualifier annotation, retained in class files but not at runtime.
 */
package com.galreto.nextlimit.service.driving

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class DrivingCoordinatorScope
