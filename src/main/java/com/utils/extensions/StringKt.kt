/*
 * Turns text with {{label[id]}} markers into a SpannableString in which each marker becomes its
 * label, clickable and underlined, and a click passes id to the callback. Each pass finds the next
 * opening braces, replaces the marker with its inner text, attaches the spans, and then cuts the
 * bracketed identifier out of the visible text. A marker that cannot be parsed is left as it was.
 */
@file:JvmName("StringKt")
package com.utils.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View

fun String.createSpannableString(onClickCallback: ((identifier: String) -> Unit)? = null): SpannableString {
    val result: SpannableStringBuilder = SpannableStringBuilder(this)

    var indexOfOpening = result.indexOf("{{")

    while (indexOfOpening != -1) {
        val indexOfClosing = result.indexOf("}}", indexOfOpening)
        if (indexOfClosing != -1) {
            try {
                // displayText still contains the bracketed identifier here; for {{Terms[t]}} it is
                // Terms[t], so the spans first cover 8 characters and shrink to the 5 of Terms
                // when the identifier is removed below.
                val displayText = result.subSequence(indexOfOpening + 2, indexOfClosing).toString()
                val matchTextWithIdentifiers = result.subSequence(indexOfOpening, indexOfClosing + 2).toString()
                val startIdentifierIndex = matchTextWithIdentifiers.indexOf("[")
                val endIdentifierIndex = matchTextWithIdentifiers.indexOf("]")

                // The identifier is the text between the first [ and the first ] inside the
                // marker; a missing or misordered bracket makes substring throw, and the catch
                // leaves that marker untouched.
                val identifier = matchTextWithIdentifiers.substring(startIdentifierIndex + 1, endIdentifierIndex)

                val link = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClickCallback?.invoke(identifier)
                    }
                }

                result.replace(indexOfOpening, indexOfClosing + 2, displayText)
                result.setSpan(link, indexOfOpening, indexOfOpening + displayText.length, 0)

                result.setSpan(
                    link,
                    indexOfOpening,
                    indexOfOpening + displayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                result.setSpan(
                    UnderlineSpan(),
                    indexOfOpening,
                    indexOfOpening + displayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val i = result.indexOf("[$identifier]")
                result.replace(i, i + ("[$identifier]").length, "")

            } catch (e: Exception) {
            }
        }

        // Every character, the plain text around markers included, is colored white.
        result.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0, result.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        // Searching from one past the previous opening moves on past the replaced text, and a
        // marker left unparsed is skipped rather than retried endlessly.
        indexOfOpening = result.indexOf("{{", startIndex = indexOfOpening + 1)
    }

    return SpannableString(result)
}
