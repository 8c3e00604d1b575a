/*
 * Four HTTP request verbs, listed as plain constants with no extra data.
 */
package com.telbelia.socialNetwork;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
