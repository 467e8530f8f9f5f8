/*
 * Pairs a search type with its search text, both mutable strings.
 */
package com.raldenor.cakerecipes.datamodels

class SearchData (var type: String, var search: String)
