/*
 * Runs ML Kit face detection on a bitmap and reports one outcome through a callback, either a list
 * of scaled face rectangles or an error code. detectFace starts the asynchronous detector and a
 * 700 ms timer, and a local state shared by the listeners and the timer lets only the first of
 * success, failure or timeout reach the callback. On success each Face is turned into a map by
 * createDictionaryFromFaceRects, and the detector is closed whenever the task completes.
 */
package com.utils

import android.graphics.Bitmap
import android.os.Handler
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceDetector {
    interface FaceDetectionInterface {
        /**
         * Receives one map per face with keys X, Y, W and H; an empty list means the image was
         * processed but no face was found.
         */
        fun detected(faces: ArrayList<HashMap<String, Int>>)
        fun failed(code: Int)
    }

    companion object {
        /**
         * Переводит рамки лиц в словари X/Y/W/H с учётом масштаба
         */
        fun createDictionaryFromFaceRects(faces: List<Face>, scale: Float): ArrayList<HashMap<String, Int>> {
            // Pixel bounds are multiplied by scale. For example, left 100 and right 300 with
            // scale 0.5 give X 50 and W 100. Decimals are truncated.
            val list: ArrayList<HashMap<String, Int>> = ArrayList()
            for (face in faces) {
                val bounds = face.boundingBox
                val map = hashMapOf<String, Int>()
                map["X"] = (bounds.left * scale).toInt()
                map["Y"] = (bounds.top * scale).toInt()
                map["W"] = (bounds.right * scale - bounds.left * scale).toInt()
                map["H"] = (bounds.bottom * scale - bounds.top * scale).toInt()
                list.add(map)
            }
            return list
        }

        /**
         * Для запуска процесса определения лица
         */
        fun detectFace(bitmap: Bitmap, scale: Float, complete: FaceDetectionInterface) {
            val options = FaceDetectorOptions.Builder()
                .setContourMode(1)
                .build()
            val detector = FaceDetection.getClient(options)
            val image = InputImage.fromBitmap(bitmap, 0)
            // Stays Initial until an outcome is delivered; success and failure set SuccessProcess,
            // the timer sets TimeOut, and any listener that finds a state other than Initial stays
            // silent.
            var processState:  FaceDetectionStates = FaceDetectionStates.Initial
            detector.process(image)
                .addOnSuccessListener {
                    faces ->
                    val list: ArrayList<HashMap<String, Int>> = createDictionaryFromFaceRects(faces, scale)
                    if (processState == FaceDetectionStates.Initial) {
                        complete.detected(list)
                        processState = FaceDetectionStates.SuccessProcess
                    }
                }
                .addOnFailureListener {
                    e ->
                    try {
                        // ML Kit failures carry their own error code; any other exception makes
                        // this cast throw and is reported as 998 below.
                        val errorCode = (e as MlKitException).errorCode
                        if (processState == FaceDetectionStates.Initial) {
                            complete.failed(errorCode)
                            processState = FaceDetectionStates.SuccessProcess
                        }
                    }
                    catch (e2: Exception) {
                        if (processState == FaceDetectionStates.Initial) {
                            complete.failed(998)
                            processState = FaceDetectionStates.SuccessProcess
                        }
                    }
                }
                .addOnCompleteListener { detector.close() }
            // Handler() binds to the calling thread's Looper, so detectFace needs a thread that
            // has one. If no outcome arrives within 700 ms, 999 is reported and a later success or
            // failure is dropped, though the detector task keeps running until it completes.
            Handler().postDelayed(
                {
                    if (processState == FaceDetectionStates.SuccessProcess) return@postDelayed
                    complete.failed(999)
                    processState = FaceDetectionStates.TimeOut
                },
                700
            )
        }
    }
}
