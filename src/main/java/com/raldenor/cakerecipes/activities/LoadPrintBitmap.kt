/*
 * Builds a printable HTML page for a recipe and loads it into a WebView. The image is fetched
 * through Glide on the caller's thread. A coroutine on the main dispatcher then embeds it as an
 * inline base64 image, on Android Q and later only. It appends each cleaned ingredient and
 * direction and loads the page. The WebView is handed to the activity only after its content has
 * been loaded.
 */
package com.raldenor.cakerecipes.activities

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raldenor.cakerecipes.objects.textCleaner
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

internal suspend fun loadPrintBitmap(
    scope: CoroutineScope,
    webView: WebView,
    imageurl: String,
    ingredientsDataList: JSONArray,
    directionsDataList: JSONArray,
    recipename: String,
    activity: DetailActivity
) {
    // Blocks the calling thread until Glide finishes loading, so this must run off the main
    // thread; a failed load leaves the bitmap null.
    var bitmap: Bitmap? = null
    try {
        bitmap = Glide.with(webView).asBitmap().diskCacheStrategy(
            DiskCacheStrategy.ALL
        ).load(imageurl).submit().get()
    } catch (e: Exception) {
    }
    // WebView must be used from the main thread, hence the switch to Dispatchers.Main before
    // building and loading the page.
    scope.launch(Dispatchers.Main) {
        var htmlForImage = ""
        // Below Q the image markup stays empty, so the printed page has only the title,
        // ingredients and directions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val baos = ByteArrayOutputStream()
                // A null bitmap writes no bytes, so the data URI then carries an empty payload.
                bitmap?.compress(
                    Bitmap.CompressFormat.JPEG, 90, baos
                )
                val imageBytes: ByteArray = baos.toByteArray()
                val imageString: String =
                    "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
                htmlForImage =
                    "<style>\n" + "img {\n" + "  max-width: 100%;\n" + "  height: auto;\n" + "}\n" + "</style><img src=\"" + imageString + "\" width=\"500\"><br><br>"
            } catch (e: Exception) {
                // The page is printed without the image
            }
        }
        var htmlForIngredients: String = ""
        // Each entry is passed through textCleaner and followed by two line breaks; an empty array
        // leaves the section empty.
        for (i in 0 until ingredientsDataList.length()) {
            htmlForIngredients += textCleaner(ingredientsDataList.get(i).toString()) + "<br><br>"
        }
        var htmlForDirections: String = ""
        for (i in 0 until directionsDataList.length()) {
            htmlForDirections += textCleaner(directionsDataList.get(i).toString()) + "<br><br>"
        }
        val dataForWebView: String =
            """
            <html><body>
            <center>
            <h2><u>
            $recipename
            </u>
            </h2>
            <br>
            $htmlForImage
            <h3>
            INGREDIENTS REQUIRED
            </h3>
            </center>
            $htmlForIngredients
            <br>
            <h3><center>
            DIRECTIONS TO PREPARE
            </h3></center>
            $htmlForDirections
            </body></html>
            """.trimIndent()
        // The HTML is loaded from the string itself with no base URL, so relative links would not
        // resolve.
        webView.loadDataWithBaseURL(null, dataForWebView, "text/HTML", "UTF-8", null)
        // This is stored on the activity only once the page has loaded.
        activity.mWebView = webView
    }
}
