package com.raldenor.cakerecipes.activities

import java.io.IOException
import java.net.URL

// Yields Unit when reading fails
internal suspend fun loadDataFromServerResult(url: URL?): Any? {
    return try {
        // A null url yields null.
        url?.readText()
    } catch (e: IOException) {
    }
}
