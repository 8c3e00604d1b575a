package com.model.session

/**
 * The signed-in session; data is null until a social login or a restored session fills it.
 */
class SessionUser {
    var data: SessionUserData? = null
}
