/*
 * Carries one optional isPlanB flag, left null unless a caller sets it.
 */
package com.services

data class TestOptions(var isPlanB: Boolean? = null)
