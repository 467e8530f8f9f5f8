/*
 * Keeps the app's local data in one SQLite database with five tables: cached responses keyed by
 * URL with a timestamp, shopping-list items with a status number, favorites keyed by recipe id,
 * past search terms, and recipes the user enters. Each public method gets writableDatabase, runs
 * one statement or query, and returns plain values, strings or lists of strings. Most methods
 * close the database before returning, while the count methods close only their cursor. Several
 * columns are UNIQUE, so callers can use the count methods to choose between adding and updating.
 * User recipes come back as JSON text rather than as objects.
 */
package com.raldenor.cakerecipes.other

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

/**
 * Passing DATABASE_VERSION to SQLiteOpenHelper means that raising it makes the helper call
 * onUpgrade once on devices that already have the database.
 */
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

	/**
	 * These names build every SQL string below, so renaming a column here changes the schema for
	 * new installs only, because onCreate never alters a table that already exists.
	 */
	companion object {
		private const val DATABASE_VERSION = 1
		private const val DATABASE_NAME = "recipes"
		private const val TABLE_DATA_RESPONSES = "dataResponses"
		private const val TABLE_SHOPPING_LIST = "shoppingList"
		private const val TABLE_FAVORITES = "favorites"
		private const val TABLE_SEARCHES = "searches"
		private const val TABLE_YOUR_RECIPES = "yourRecipes"
		private const val KEY_ID = "id"
		private const val KEY_CREATEDTIME = "createdTime"
		private const val KEY_DATAURL = "dataUrl"
		/**
		 * Used as a column in both dataResponses and favorites, so a change here affects both
		 * tables.
		 */
		private const val KEY_DATARESPONSE = "dataResponse"
		private const val KEY_ITEM = "item"
		private const val KEY_ITEM_STATUS = "status"
		private const val KEY_RECIPE_ID = "recipeId"
		private const val KEY_SEARCH_TERM = "searchText"
		private const val KEY_NAME = "name"
		private const val KEY_IMAGE_URL = "imageurl"
		private const val KEY_CATEGORIES = "categories"
		private const val KEY_INGREDIENTS = "ingredients"
		private const val KEY_DIRECTIONS = "directions"
		private const val KEY_DURATION = "duration"
		private const val KEY_SERVINGS = "servings"
		private const val KEY_CALORIES = "calories"
		private const val KEY_NUTRI_PERCENTAGE = "nutripercentage"
		private const val KEY_NUTRI_FACTS = "nutrifacts"
		private const val KEY_AUTHOR = "author"
	}

	/**
	 * In every table, id is INTEGER PRIMARY KEY and so aliases SQLite's rowid. New rows normally
	 * get the largest id so far, which is why the list queries sort by id to get insertion order.
	 */
	override fun onCreate(db: SQLiteDatabase) {
		// Because dataUrl is UNIQUE, the table holds at most one cached response per URL.
		val createDataResponsesTable = ("CREATE TABLE IF NOT EXISTS $TABLE_DATA_RESPONSES($KEY_ID INTEGER PRIMARY KEY,$KEY_CREATEDTIME INTEGER,"
										+ "$KEY_DATAURL TEXT UNIQUE,$KEY_DATARESPONSE TEXT)")
		db.execSQL(createDataResponsesTable)
		// Because item is UNIQUE, the text itself identifies a row, which is how the status,
		// delete and count methods find it. New items start with status 0.
		val createShoppingListTable = ("CREATE TABLE IF NOT EXISTS $TABLE_SHOPPING_LIST($KEY_ID INTEGER PRIMARY KEY,$KEY_ITEM TEXT UNIQUE,"
									   + "$KEY_ITEM_STATUS INTEGER DEFAULT 0)")
		db.execSQL(createShoppingListTable)
		val createFavorites = ("CREATE TABLE IF NOT EXISTS $TABLE_FAVORITES($KEY_ID INTEGER PRIMARY KEY,"
							   + "$KEY_RECIPE_ID TEXT UNIQUE,$KEY_DATARESPONSE TEXT)")
		db.execSQL(createFavorites)
		// The UNIQUE search text keeps each term in the history only once.
		val createSearches = ("CREATE TABLE IF NOT EXISTS $TABLE_SEARCHES($KEY_ID INTEGER PRIMARY KEY,$KEY_SEARCH_TERM TEXT UNIQUE)")
		db.execSQL(createSearches)
		// No column here is UNIQUE, so saving the same recipe twice creates two rows with
		// different ids.
		val createYourRecipes = ("CREATE TABLE IF NOT EXISTS $TABLE_YOUR_RECIPES($KEY_ID INTEGER PRIMARY KEY," +
								 "$KEY_NAME TEXT,$KEY_IMAGE_URL TEXT,$KEY_CATEGORIES TEXT," +
								 "$KEY_INGREDIENTS TEXT,$KEY_DIRECTIONS TEXT,$KEY_DURATION TEXT,$KEY_SERVINGS TEXT," +
								 "$KEY_CALORIES TEXT,$KEY_NUTRI_PERCENTAGE TEXT,$KEY_NUTRI_FACTS TEXT,$KEY_AUTHOR TEXT)")
		db.execSQL(createYourRecipes)
	}

	/**
	 * Every CREATE statement uses IF NOT EXISTS, so this adds only tables that are missing and
	 * leaves existing tables and rows as they are.
	 */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		onCreate(db)
	}

	/**
	 * SQLiteDatabase.insert reports a constraint failure by returning -1, so adding a URL that
	 * already exists stores nothing. Use updateData for a URL that countDataResponse reports as
	 * present.
	 */
	fun addData(createdTime: Long, dataUrl: String, dataResponse: String) {
		val db: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_CREATEDTIME, createdTime)
		values.put(KEY_DATAURL, dataUrl)
		values.put(KEY_DATARESPONSE, dataResponse)
		db.insert(TABLE_DATA_RESPONSES, null, values)
		db.close()
	}

	/**
	 * Matches the row by URL and replaces both its timestamp and its response. If the URL has no
	 * row yet, nothing changes.
	 */
	fun updateData(createdTime: Long, dataUrl: String, dataResponse: String) {
		val database: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_CREATEDTIME, createdTime)
		values.put(KEY_DATARESPONSE, dataResponse)
		database.update(TABLE_DATA_RESPONSES, values, "$KEY_DATAURL = ?", arrayOf(dataUrl))
		database.close()
	}

	/**
	 * COUNT(*) always yields exactly one row, so getInt(0) has a value to read even when nothing
	 * matches. Because of the UNIQUE column, the result is 0 or 1.
	 */
	fun countDataResponse(dataUrl: String): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_DATA_RESPONSES WHERE $KEY_DATAURL=?", arrayOf(dataUrl))
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	/**
	 * Returns an empty string when no row has this URL.
	 */
	fun getDataResponse(dataUrl: String): String {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_DATARESPONSE FROM $TABLE_DATA_RESPONSES WHERE $KEY_DATAURL=?", arrayOf(dataUrl))
		var resString = ""
		if (cursor.moveToFirst()) {
			resString = cursor.getString(0)
		}
		cursor.close()
		db.close()
		return resString
	}

	/**
	 * Returns 0 when the URL has no row, so a missing entry reads like a timestamp of zero.
	 */
	fun getCreatedTime(dataUrl: String): Long {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_CREATEDTIME FROM $TABLE_DATA_RESPONSES WHERE $KEY_DATAURL=?", arrayOf(dataUrl))
		var createdTime = 0L
		if (cursor.moveToFirst()) {
			createdTime = cursor.getLong(0)
		}
		cursor.close()
		db.close()
		return createdTime
	}

	/**
	 * Only the item text is set, so status takes its default of 0. A duplicate item is rejected by
	 * the UNIQUE constraint and not stored.
	 */
	fun addShoppingList(item: String) {
		val db: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_ITEM, item)
		db.insert(TABLE_SHOPPING_LIST, null, values)
		db.close()
	}

	/**
	 * This is the only shopping-list method that finds its row by id instead of by item text.
	 */
	fun updateShoppingList(id: Int, item: String) {
		val database: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_ITEM, item)
		database.update(TABLE_SHOPPING_LIST, values, "$KEY_ID = ?", arrayOf(id.toString()))
		database.close()
	}

	/**
	 * Stores whatever integer the caller passes. If no row has this item text, nothing is updated.
	 */
	fun updateStatusShoppingList(item: String, status: Int) {
		val database: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_ITEM_STATUS, status)
		database.update(TABLE_SHOPPING_LIST, values, "$KEY_ITEM = ?", arrayOf(item))
		database.close()
	}

	/**
	 * Returns 0 both for a missing item and for an item whose status is still the default, so the
	 * two cases cannot be told apart here.
	 */
	fun getStatusShoppingList(item: String): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_ITEM_STATUS from $TABLE_SHOPPING_LIST WHERE $KEY_ITEM=?", arrayOf(item))
		var status = 0
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0)
		}
		cursor.close()
		db.close()
		return status
	}

	fun deleteShoppingList(item: String) {
		val database: SQLiteDatabase = this.writableDatabase
		val query = "DELETE FROM $TABLE_SHOPPING_LIST WHERE $KEY_ITEM = ?"
		database.execSQL(query, arrayOf(item))
		database.close()
	}

	/**
	 * Returns 0 or 1 because item is UNIQUE.
	 */
	fun countShoppingList(item: String): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_SHOPPING_LIST WHERE $KEY_ITEM=?", arrayOf(item))
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	/**
	 * Sorts by ascending id, so the earliest-added item comes first.
	 */
	fun getShoppingList(): ArrayList<String> {
		val arrayList = ArrayList<String>()
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_ITEM from $TABLE_SHOPPING_LIST ORDER BY $KEY_ID ASC", null)
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(cursor.getString(0))
			} while (cursor.moveToNext())
		}
		cursor.close()
		db.close()
		return arrayList
	}

	/**
	 * Stores the whole response string next to the recipe id. A second add for the same id is not
	 * stored because of the UNIQUE constraint.
	 */
	fun addFavorite(recipeId: String, dataResponse: String) {
		val db: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_RECIPE_ID, recipeId)
		values.put(KEY_DATARESPONSE, dataResponse)
		db.insert(TABLE_FAVORITES, null, values)
		db.close()
	}

	fun deleteFavorite(recipeId: String) {
		val database: SQLiteDatabase = this.writableDatabase
		val query = "DELETE FROM $TABLE_FAVORITES WHERE $KEY_RECIPE_ID = ?"
		database.execSQL(query, arrayOf(recipeId))
		database.close()
	}

	/**
	 * Returns 0 or 1 because recipeId is UNIQUE.
	 */
	fun countFavorite(recipeId: String): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_FAVORITES WHERE $KEY_RECIPE_ID=?", arrayOf(recipeId))
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	fun countAllFavorites(): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_FAVORITES", null)
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	/**
	 * Sorts by descending id, so the most recently added favorite comes first.
	 */
	fun getFavorites(): ArrayList<String> {
		val arrayList = ArrayList<String>()
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_DATARESPONSE from $TABLE_FAVORITES ORDER BY $KEY_ID DESC", null)
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(cursor.getString(0))
			} while (cursor.moveToNext())
		}
		cursor.close()
		db.close()
		return arrayList
	}

	/**
	 * A term that already exists is not inserted again and keeps its old id, so it stays in its
	 * old place in getSearches unless it is deleted and added again.
	 */
	fun addSearch(search: String) {
		val db: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_SEARCH_TERM, search)
		db.insert(TABLE_SEARCHES, null, values)
		db.close()
	}

	fun countSearch(search: String): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_SEARCHES WHERE $KEY_SEARCH_TERM = ?", arrayOf(search))
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	/**
	 * Returns the total number of stored terms, which can be compared with a limit before calling
	 * deleteOldestSearch.
	 */
	fun countAllSearch(): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_SEARCHES", null)
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	fun deleteSelectedSearch(search: String) {
		val database: SQLiteDatabase = this.writableDatabase
		val query = "DELETE FROM $TABLE_SEARCHES WHERE $KEY_SEARCH_TERM = ?"
		database.execSQL(query, arrayOf(search))
		database.close()
	}

	/**
	 * The subquery picks the smallest id. For example, with ids 3, 7 and 9, row 3 is deleted. On
	 * an empty table the subquery yields NULL, and id = NULL matches no row, so nothing is
	 * deleted.
	 */
	fun deleteOldestSearch() {
		val database: SQLiteDatabase = this.writableDatabase
		val query = "DELETE FROM $TABLE_SEARCHES WHERE $KEY_ID = (SELECT $KEY_ID FROM $TABLE_SEARCHES ORDER BY $KEY_ID ASC LIMIT 1)"
		database.execSQL(query)
		database.close()
	}

	/**
	 * Sorts by descending id, so the newest term comes first, which is the opposite order from
	 * getShoppingList.
	 */
	fun getSearches(): ArrayList<String> {
		val arrayList = ArrayList<String>()
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT $KEY_SEARCH_TERM from $TABLE_SEARCHES ORDER BY $KEY_ID DESC", null)
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(cursor.getString(0))
			} while (cursor.moveToNext())
		}
		cursor.close()
		db.close()
		return arrayList
	}

	/**
	 * Every argument is stored as TEXT exactly as given. Each call adds a new row with a new id.
	 */
	fun addYourRecipe(name: String, imageurl: String, categories: String, ingredients: String, directions: String, duration: String,
					  servings: String, calories: String, nutripercentage: String, nutrifacts: String, author: String
	) {
		val db: SQLiteDatabase = this.writableDatabase
		val values = ContentValues()
		values.put(KEY_NAME, name)
		values.put(KEY_IMAGE_URL, imageurl)
		values.put(KEY_CATEGORIES, categories)
		values.put(KEY_INGREDIENTS, ingredients)
		values.put(KEY_DIRECTIONS, directions)
		values.put(KEY_DURATION, duration)
		values.put(KEY_SERVINGS, servings)
		values.put(KEY_CALORIES, calories)
		values.put(KEY_NUTRI_PERCENTAGE, nutripercentage)
		values.put(KEY_NUTRI_FACTS, nutrifacts)
		values.put(KEY_AUTHOR, author)
		db.insert(TABLE_YOUR_RECIPES, null, values)
		db.close()
	}

	fun countYourRecipes(): Int {
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_YOUR_RECIPES", null)
		cursor.moveToFirst()
		val count: Int = cursor.getInt(0)
		cursor.close()
		return count
	}

	/**
	 * Each row becomes its own JSON string shaped like {"data":[{...}],"relatedRecipes":[]}, and
	 * the list is ordered newest first. The name column is written under the key "recipeName", and
	 * id is read with getString, so an id of 5 appears as "5".
	 */
	fun getYourRecipes(): ArrayList<String> {
		val arrayList = ArrayList<String>()
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery(
			"SELECT $KEY_ID,$KEY_NAME,$KEY_IMAGE_URL,$KEY_CATEGORIES,$KEY_INGREDIENTS,$KEY_DIRECTIONS,$KEY_DURATION,$KEY_SERVINGS," +
			"$KEY_CALORIES,$KEY_NUTRI_PERCENTAGE,$KEY_NUTRI_FACTS,$KEY_AUTHOR from $TABLE_YOUR_RECIPES ORDER BY id DESC", null)
		if (cursor.moveToFirst()) {
			do {
				val item = mapOf(
					"id" to cursor.getString(0),
					"recipeName" to cursor.getString(1),
					"imageurl" to cursor.getString(2),
					"categories" to cursor.getString(3),
					"ingredients" to cursor.getString(4),
					"directions" to cursor.getString(5),
					"duration" to cursor.getString(6),
					"servings" to cursor.getString(7),
					"calories" to cursor.getString(8),
					"nutripercentage" to cursor.getString(9),
					"nutrifacts" to cursor.getString(10),
					"author" to cursor.getString(11),
				)

				val arrayRecipe = listOf(item)
				// JSONObject turns the nested Kotlin map and lists into a JSON object and arrays
				// before toString serialises them.
				val jsonObj: String = JSONObject(mapOf("data" to arrayRecipe, "relatedRecipes" to listOf<Any>())).toString()
				arrayList.add(jsonObj)
			} while (cursor.moveToNext())
		}
		cursor.close()
		db.close()
		return arrayList
	}

	/**
	 * Uses the same row-to-JSON shape as getYourRecipes but filters by id. Because id is the
	 * primary key, the list has one element, or is empty when no recipe has that id.
	 */
	fun getYourRecipe(id: Int): ArrayList<String> {
		val arrayList = ArrayList<String>()
		val db: SQLiteDatabase = this.writableDatabase
		val cursor: Cursor = db.rawQuery(
			"SELECT $KEY_ID,$KEY_NAME,$KEY_IMAGE_URL,$KEY_CATEGORIES,$KEY_INGREDIENTS,$KEY_DIRECTIONS,$KEY_DURATION,$KEY_SERVINGS," +
			"$KEY_CALORIES,$KEY_NUTRI_PERCENTAGE,$KEY_NUTRI_FACTS,$KEY_AUTHOR from $TABLE_YOUR_RECIPES WHERE $KEY_ID = ? ORDER BY id DESC",
			arrayOf(id.toString()))
		if (cursor.moveToFirst()) {
			do {
				val item = mapOf(
					"id" to cursor.getString(0),
					"recipeName" to cursor.getString(1),
					"imageurl" to cursor.getString(2),
					"categories" to cursor.getString(3),
					"ingredients" to cursor.getString(4),
					"directions" to cursor.getString(5),
					"duration" to cursor.getString(6),
					"servings" to cursor.getString(7),
					"calories" to cursor.getString(8),
					"nutripercentage" to cursor.getString(9),
					"nutrifacts" to cursor.getString(10),
					"author" to cursor.getString(11),
				)

				val arrayRecipe = listOf(item)
				val jsonObj: String = JSONObject(mapOf("data" to arrayRecipe, "relatedRecipes" to listOf<Any>())).toString()
				arrayList.add(jsonObj)
			} while (cursor.moveToNext())
		}
		cursor.close()
		db.close()
		return arrayList
	}

	/**
	 * The Int is bound as an argument to the statement. An id with no row deletes nothing.
	 */
	fun deleteYourRecipe(id: Int) {
		val database: SQLiteDatabase = this.writableDatabase
		val query = "DELETE FROM $TABLE_YOUR_RECIPES WHERE $KEY_ID = ?"
		database.execSQL(query, arrayOf<Any>(id))
		database.close()
	}
}
