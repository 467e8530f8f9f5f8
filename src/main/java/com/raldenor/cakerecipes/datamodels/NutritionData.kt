/*
 * Holds one nutrient's name, amount, percent and color, all as strings.
 */
package com.raldenor.cakerecipes.datamodels

class NutritionData(var nutritionName: String, var nutritionAmount: String, var nutritionPercent: String, var nutritionColor: String)
