// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): find, findViewById on a View or a Dialog.
package org.jetbrains.anko

import android.app.Dialog
import android.view.View

fun <T : View> View.find(id: Int): T = findViewById(id)

fun <T : View> Dialog.find(id: Int): T = findViewById(id)
