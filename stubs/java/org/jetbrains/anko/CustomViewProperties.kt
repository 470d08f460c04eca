// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): the write-only view properties (colours, colour
// resources, images).
package org.jetbrains.anko

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    get() = noGetter()
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

/**
 * Reading textColor returns currentTextColor in this stub, unlike Anko, where its getter is a
 * compile error and throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = noGetter()
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

var ImageView.imageResource: Int
    get() = noGetter()
    set(resId) = setImageResource(resId)

var ImageView.imageBitmap: Bitmap?
    get() = noGetter()
    set(bitmap) = setImageBitmap(bitmap)
