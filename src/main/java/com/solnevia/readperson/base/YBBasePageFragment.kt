package com.solnevia.readperson.base

/**
 * Base page for fragments held in a FragmentPagerAdapter with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT:
 * only the shown page is resumed, so onResume tells that this page has become the shown one.
 */
abstract class YBBasePageFragment : YBBaseFragment() {

    override fun onResume() {
        super.onResume()
        willAppear()
    }

    /**
     * Called each time the page becomes the shown one.
     */
    open fun willAppear() {}
}
