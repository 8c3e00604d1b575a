package com.services

/**
 * The remote config's badFilterForGoodUser section; its fields are not read.
 */
class VideochatUserIgnoreFilterModel
