// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): support.v4's Fragment.startActivity, here on the
// androidx Fragment the app uses.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
