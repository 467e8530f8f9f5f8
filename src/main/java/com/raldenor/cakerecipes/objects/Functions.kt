package com.raldenor.cakerecipes.objects

import org.apache.commons.text.StringEscapeUtils

/**
 * Decodes HTML 4 entities, e.g. "&amp;" becomes "&"; other text passes through unchanged.
 */
fun textCleaner(text: String): String {
    return StringEscapeUtils.unescapeHtml4(text)
}
