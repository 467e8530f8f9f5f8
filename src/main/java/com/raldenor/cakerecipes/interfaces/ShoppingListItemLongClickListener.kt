/*
 * Callback that receives the position of a long-pressed shopping list item.
 */
package com.raldenor.cakerecipes.interfaces

interface ShoppingListItemLongClickListener {
    fun onShoppingListLongClick(position: Int)
}
