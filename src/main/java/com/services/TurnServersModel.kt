/*
 * Wraps one optional adminTurn string that is null by default and can be reassigned.
 */
package com.services

data class TurnServersModel (var adminTurn: String? = null)
