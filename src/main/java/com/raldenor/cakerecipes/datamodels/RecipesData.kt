/*
 * Holds either a recipe summary or a native ad. One constructor sets the id, name, duration and
 * calories, and the other sets only nativeAd and leaves the rest null.
 */
package com.raldenor.cakerecipes.datamodels

import com.google.android.gms.ads.nativead.NativeAd

class RecipesData {

    var nativeAd: NativeAd? = null
    var id: String? = null
    var recipeName: String? = null
    var duration: String? = null
    var calories: String? = null

    constructor(id: String, recipeName: String, duration: String, calories: String) {
        this.id = id
        this.recipeName = recipeName
        this.duration = duration
        this.calories = calories
    }

    constructor(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

}
