/*
 * Plain holder with no JSON keys; instances start selected unless isSelected is passed.
 */
package com.solnevia.readperson.main.tab_fragment.model

data class YBSemesterM(var name:String?, var isSelected:Boolean = true)
