/*
 * Receives a thread and its throwable, with Thread.UncaughtExceptionHandler's signature.
 */
package com.chat.ruletka

interface ExceptionListener {
    fun uncaughtException(thread: Thread, throwable: Throwable)
}
