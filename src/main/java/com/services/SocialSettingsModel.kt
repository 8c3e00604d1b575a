/*
 * Filled from soc_settings; with no SerializedName, Gson reads the JSON key tabBarPriority.
 */
package com.services

data class SocialSettingsModel(
    var tabBarPriority: TabBarPriorityModel = TabBarPriorityModel()
)
