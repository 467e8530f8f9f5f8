/*
 * Callback that receives the position of a tapped search tag.
 */
package com.raldenor.cakerecipes.interfaces

interface SearchTagItemClickListener {
    fun onSearchTagClick(position: Int)
}
