/*
 * Holds the old and new APK versions for comparing during an update check.
 */
package com.rennemex.hangzhou.cooperative.mode

data class VersionInfo(
        var oldApk: ApkVersion,
        var newApk: ApkVersion)
