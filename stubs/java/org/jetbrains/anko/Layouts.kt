// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): the wrapContent layout size.
package org.jetbrains.anko

import android.view.ViewGroup

const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT
