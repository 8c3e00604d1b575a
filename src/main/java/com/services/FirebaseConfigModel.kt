/*
 * Bundles twelve nested settings models into one mutable data class, each property defaulting to a
 * new instance of its model, so an argument-free construction yields a fully populated object with
 * no null sections.
 */
package com.services

/**
 * Because every parameter has a default, Kotlin gives this class a no-argument constructor; copy()
 * is shallow, so a copy shares the same nested model instances with the original.
 */
data class FirebaseConfigModel(
    var socialSettings: SocialSettingsModel = SocialSettingsModel(),
    var reconnection: ReconnectionModel = ReconnectionModel(),
    var videochatFeatures: VideochatFeaturesModel = VideochatFeaturesModel(),
    var unbanConditions: UnbanConditionsModel = UnbanConditionsModel(),
    var urlConfig: URLConfigModel = URLConfigModel(),
    var servers: TurnServersModel = TurnServersModel(),
    var ratingModel: RatingModel = RatingModel(),
    var bitrate: BitrateModel = BitrateModel(),
    var translation: TranslationSettingsModel = TranslationSettingsModel(),
    var socialPermissions: SocialPermissionsModel = SocialPermissionsModel(),
    var videochatUserIgnoreFilter: VideochatUserIgnoreFilterModel = VideochatUserIgnoreFilterModel(),
    var testOptions: TestOptions = TestOptions()
)
