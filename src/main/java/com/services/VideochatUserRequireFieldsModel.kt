/*
 * Holds flags for which checks a videochat user must pass and whether a rating view is shown;
 * isNeedCheck is true when any of the four check flags is set.
 */
package com.services

data class VideochatUserRequireFieldsModel(var isRequireCheckVPN: Boolean = false,
                                           var isRequireCheckGeoLocation: Boolean = false,
                                           var isRequireCheckSex: Boolean = false,
                                           var isRequireCheckAge: Boolean = false,
                                           var isRequireShowRatingView: Boolean = false){

  fun isNeedCheck(): Boolean {
    return isRequireCheckVPN ||
        isRequireCheckAge ||
        isRequireCheckSex ||
        isRequireCheckGeoLocation
  }

  /**
   * Leaves isRequireShowRatingView unchanged.
   */
  fun reset(){
    isRequireCheckVPN = false
    isRequireCheckGeoLocation = false
    isRequireCheckSex = false
    isRequireCheckAge = false
  }
}
