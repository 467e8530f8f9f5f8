package com.raldenor.cakerecipes.activities

import java.io.IOException
import java.net.URL

// Yields Unit when reading fails
internal suspend fun readUrlText(url: URL?): Any? {
    return try {
        // A null url yields null rather than Unit.
        url?.readText()
    } catch (e: IOException) {
    }
}
