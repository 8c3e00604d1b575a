package com.model.uimodels.countryModel

/**
 * A country chosen for the search filter.
 */
class CountryModel {
    var countryCode: String = ""
}
