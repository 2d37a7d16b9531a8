package com.eltenix.core.utils

import java.io.File

/**
 * Small file helpers.
 */
object IOUtils {

    /**
     * The whole file as UTF-8 text, unchanged.
     */
    fun loadString(file: File): String = file.readText(Charsets.UTF_8)
}
