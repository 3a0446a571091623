/*
 * Shows a crypto icon from bundled app assets in an ImageView, or a text label when no asset
 * loads. loadInto tries each candidate path in order and takes a decoded asset from a shared LRU
 * cache or decodes it from assets: SVG by extension, otherwise a bitmap. It then sets the view,
 * the fallback's visibility and optionally the parent's badge background. Raster icons are sampled
 * once at decode time to decide whether they need a contrast plate, and that result is cached with
 * the bitmap.
 */
package com.example.kriptohaber.ui.market

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.caverock.androidsvg.SVG
import com.example.kriptohaber.R

internal object AssetCryptoIconLoader {
    /**
     * Keyed by asset path. With LruCache's default sizing it holds up to 384 entries, not bytes.
     * Only successful decodes are stored, so a failing path is retried on every call.
     */
    private val assetCache = LruCache<String, LoadedAsset>(384)

    /**
     * When decorateParent is false, no branch touches the parent's background.
     */
    fun loadInto(
        imageView: ImageView,
        fallbackView: TextView?,
        iconSpec: CryptoIconResolver.IconSpec?,
        decorateParent: Boolean = true
    ) {
        // A null spec hides both the image and the fallback, unlike the failed-load case below,
        // which shows the fallback text.
        if (iconSpec == null) {
            imageView.setImageDrawable(null)
            imageView.isVisible = false
            imageView.setLayerType(View.LAYER_TYPE_NONE, null)
            fallbackView?.isVisible = false
            if (decorateParent) {
                applyParentBackground(imageView, requiresContrastPlate = false)
            }
            return
        }

        // Set before loading so the label is already correct if every path fails.
        fallbackView?.text = iconSpec.fallbackText

        // The first path that yields an asset wins, and later paths are never tried. A cache hit
        // skips decoding entirely.
        val loadedAsset = iconSpec.assetPaths.firstNotNullOfOrNull { assetPath ->
            assetCache.get(assetPath) ?: decodeAsset(imageView, assetPath)?.also { decoded ->
                assetCache.put(assetPath, decoded)
            }
        }

        // Every branch sets the layer type, drawable and both visibilities, because the view may
        // still hold state from an earlier call, such as a software layer left by a vector icon.
        when (loadedAsset) {
            is LoadedAsset.Raster -> {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null)
                imageView.setImageBitmap(loadedAsset.bitmap)
                imageView.isVisible = true
                fallbackView?.isVisible = false
                if (decorateParent) {
                    applyParentBackground(imageView, loadedAsset.requiresContrastPlate)
                }
            }

            is LoadedAsset.Vector -> {
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                imageView.setImageDrawable(PictureDrawable(loadedAsset.picture))
                imageView.isVisible = true
                fallbackView?.isVisible = false
                if (decorateParent) {
                    applyParentBackground(imageView, requiresContrastPlate = false)
                }
            }

            // No path decoded: the image is cleared and hidden and the fallback label takes its
            // place.
            null -> {
                imageView.setImageDrawable(null)
                imageView.isVisible = false
                imageView.setLayerType(View.LAYER_TYPE_NONE, null)
                fallbackView?.isVisible = true
                if (decorateParent) {
                    applyParentBackground(imageView, requiresContrastPlate = false)
                }
            }
        }
    }

    /**
     * Chosen by extension only, case-insensitively, so "BTC.SVG" is parsed as SVG and anything
     * else goes through BitmapFactory.
     */
    private fun decodeAsset(imageView: ImageView, assetPath: String): LoadedAsset? {
        return when {
            assetPath.lowercase().endsWith(".svg") -> decodeSvg(imageView, assetPath)
            else -> decodeRaster(imageView, assetPath)
        }
    }

    private fun decodeRaster(imageView: ImageView, assetPath: String): LoadedAsset? {
        // A missing asset or read error becomes null here, and BitmapFactory returns null for
        // undecodable data. Either way the caller moves on to the next path.
        val bitmap = runCatching {
            imageView.context.assets.open(assetPath).use { input ->
                BitmapFactory.decodeStream(input)
            }
        }.getOrNull()
        // The contrast check runs only on a cache miss.
        return bitmap?.let {
            LoadedAsset.Raster(
                bitmap = it,
                requiresContrastPlate = shouldUseContrastPlate(it)
            )
        }
    }

    private fun decodeSvg(imageView: ImageView, assetPath: String): LoadedAsset? {
        // Errors are swallowed the same way. The SVG is rendered to a Picture once, and that
        // picture is what gets cached.
        val picture = runCatching {
            imageView.context.assets.open(assetPath).use { input ->
                SVG.getFromInputStream(input).renderToPicture()
            }
        }.getOrNull()
        return picture?.let(LoadedAsset::Vector)
    }

    /**
     * Returns true only for icons whose visible pixels are dark on average and that cover under
     * 90% of the sampled grid.
     */
    private fun shouldUseContrastPlate(bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) {
            return false
        }

        // Keeps about 20 samples along the shorter side. For example, a 100x60 bitmap uses step 3,
        // giving 34 columns by 20 rows, or 680 samples. A short side under 40 px uses step 1.
        val step = maxOf(1, minOf(width, height) / 20)
        var sampledPixels = 0
        var visiblePixels = 0
        var brightnessTotal = 0L
        var y = 0
        while (y < height) {
            var x = 0
            while (x < width) {
                sampledPixels++
                val pixel = bitmap.getPixel(x, y)
                // Pixels with alpha below 24 count as transparent and add nothing to brightness.
                val alpha = pixel ushr 24 and 0xFF
                if (alpha >= 24) {
                    visiblePixels++
                    val red = pixel ushr 16 and 0xFF
                    val green = pixel ushr 8 and 0xFF
                    val blue = pixel and 0xFF
                    // A weighted channel sum in integer math, kept within 0..255. Pure white gives
                    // 255*10000/10000 = 255, and pure black gives 0.
                    brightnessTotal += (red * 2126 + green * 7152 + blue * 722) / 10_000
                }
                x += step
            }
            y += step
        }

        // A fully transparent sample leaves visiblePixels at 0, and returning here avoids dividing
        // by zero.
        if (sampledPixels == 0 || visiblePixels == 0) {
            return false
        }

        val averageBrightness = brightnessTotal.toDouble() / visiblePixels
        val visibilityRatio = visiblePixels.toDouble() / sampledPixels.toDouble()
        // For example, a black glyph covering 40% of the samples has brightness 0 and ratio 0.4,
        // so it gets the plate. A fully opaque dark square has ratio 1.0, so it does not.
        return averageBrightness < 92.0 && visibilityRatio < 0.9
    }

    private fun applyParentBackground(
        imageView: ImageView,
        requiresContrastPlate: Boolean
    ) {
        // A detached view, or one whose parent is not a View, is left alone.
        val parent = imageView.parent as? View ?: return
        parent.setBackgroundResource(
            if (requiresContrastPlate) {
                R.drawable.market_symbol_badge_bg_contrast
            } else {
                R.drawable.market_symbol_badge_bg
            }
        )
    }

    /**
     * Rasters carry the contrast decision made at decode time, while vectors never request a
     * plate.
     */
    private sealed interface LoadedAsset {
        data class Raster(
            val bitmap: Bitmap,
            val requiresContrastPlate: Boolean
        ) : LoadedAsset

        data class Vector(
            val picture: Picture
        ) : LoadedAsset
    }
}
