package com.utils

/**
 * Which of a face detection's result, error or timeout came first (FaceDetector).
 */
enum class FaceDetectionStates {
    Initial, SuccessProcess, TimeOut
}
