package com.talvatix.solvanlib

/**
 * Cuts a line into pieces by script, so that each piece can go to the speech engine of its
 * language. Spaces, digits and punctuation stay with the piece they follow; the pieces joined
 * give the line back.
 */
class SolvanTextSplitter {

    companion object {
        /**
         * Only the Tamil block and the ASCII letters count as scripts; every other character is
         * neutral.
         */
        val patternOnlyTamil = Regex("[\\u0B80-\\u0BFF]")
        val patternOnlyEnglish = Regex("[A-Za-z]")
    }

    /**
     * An empty line gives an empty list, and no piece is ever empty. "hi வணக்கம் 2" gives "hi "
     * and "வணக்கம் 2".
     */
    fun splitLineByScript(line: String, localeCountry: String): List<String>? {
        val pieces = mutableListOf<String>()
        val current = StringBuilder()
        var currentScript: Regex? = null
        for (ch in line) {
            val s = ch.toString()
            val script = when {
                patternOnlyTamil.matches(s) -> patternOnlyTamil
                patternOnlyEnglish.matches(s) -> patternOnlyEnglish
                else -> null
            }
            // Neutral characters never start a piece; leading ones join the first script's piece.
            if (script != null && currentScript != null && script !== currentScript) {
                pieces.add(current.toString())
                current.setLength(0)
            }
            if (script != null) {
                currentScript = script
            }
            current.append(ch)
        }
        if (current.isNotEmpty()) {
            pieces.add(current.toString())
        }
        return pieces
    }
}
