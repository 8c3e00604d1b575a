package strings

/**
 * The text with its first letter in upper case.
 */
fun capitalize(text: String): String = text.replaceFirstChar { it.titlecase() }
