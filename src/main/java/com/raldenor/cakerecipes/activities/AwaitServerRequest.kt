/*
 * Suspends until the deferred server request completes, discarding its result.
 */
package com.raldenor.cakerecipes.activities

import kotlinx.coroutines.Deferred

internal suspend fun awaitServerRequest(result: Deferred<Any?>) {
    result.await()
}
