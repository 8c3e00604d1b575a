/*
 * Maps the two sexes to a server code, a text name and an avatar drawable, turns a server code
 * back into a value, and steps from one value to the next.
 */
package com.utils

import androidx.annotation.DrawableRes
import com.chat.ruletka.R

/**
 * Enum - представление М и Ж с разными значениями для свойств.
 */
enum class VideoChatSex(val serverType: Int, val string: String, @DrawableRes val imageDrawable: Int)
{
    FEMALE(2, "female", R.drawable.avatar_female),
    MALE(1, "male", R.drawable.avatar_male);

    companion object {
        fun init(serverType: Int): VideoChatSex {
            // Only code 2 gives FEMALE; every other code, unknown ones included, gives MALE.
            return if (serverType == 2) FEMALE else MALE
        }

        fun nextSexFor(currentSex: VideoChatSex): VideoChatSex {
            val allValues: Array<VideoChatSex> = values()
            val currentIndex = allValues.indexOf(currentSex)
            // Wraps from the last declared value to the first, so with FEMALE then MALE the result
            // simply alternates.
            return if (currentIndex == allValues.size - 1) allValues.first()
            else allValues[currentIndex + 1]
        }
    }
}
