package com.lanritia

import com.model.commonModels.UserData

/**
 * The registration reply: the new user's identity.
 */
class RegistrationData : UserData()
