/*
 * Kinds of settings save failure, with UPDATE_FAILED as the only case.
 */
package com.galreto.nextlimit.feature.settings

enum class SettingsSaveError {
    UPDATE_FAILED,
}
