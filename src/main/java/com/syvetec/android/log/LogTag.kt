/*
 * Named log scenes; each scene string is the tag printers use.
 */
package com.syvetec.android.log

enum class LogTag(var scene: String) {
    Default("CspDefault"),
    GRN("GRN"),
    GRNOffline("GRNOffline"),
    H5("H5"),
    OpenApi("OpenApi"),
    Router("CspRouter")
}
