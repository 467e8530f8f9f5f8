/*
 * Holds a category's id and name as mutable strings.
 */
package com.raldenor.cakerecipes.datamodels

class CategoriesData (var categoryid: String, var categoryname: String)
