/*
 * Reports whether the device looks rooted, checking three signals in order. The first is build
 * tags containing test-keys, the second an su file at one of eight fixed paths, and the third
 * output from running which su. One shared RootChecker is exposed as instance, and @JvmField makes
 * it a plain static field for Java callers. isDeviceRooted catches exceptions, prints them and
 * answers false instead of throwing.
 */
package app.security.root

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object RootDetector {

    @JvmField
    val instance = RootChecker()

    class RootChecker {
        // Returns true on test-keys build tags, an su binary at a known path, or a "which su"
        // that prints a path; false on any exception.
        fun isDeviceRooted(): Boolean {
            try {
                // Build.TAGS can be null, hence the guard. test-keys marks an image signed with
                // public test keys instead of release keys.
                if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                    return true
                }
                val paths = arrayOf(
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
                )
                var suExists: Boolean
                try {
                    // find stops at the first path that exists, so one hit is enough.
                    suExists = paths.find { File(it).exists() } != null
                } catch (e: IOException) {
                    suExists = false
                    e.printStackTrace()
                }
                // which su runs only when no su file was found. If /system/xbin/su exists, the
                // answer is true without starting a process.
                if (!suExists && !checkWhichSu()) {
                    return false
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        // Returns true when the "which su" command prints a path for su
        fun checkWhichSu(): Boolean {
            val result = ArrayList<String>()
            val process = try {
                // The argument array runs which directly, without a shell. If /system/xbin/which
                // is missing, exec throws and the check answers false.
                Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            } catch (e: Exception) {
                return false
            }
            try {
                BufferedReader(InputStreamReader(process.getInputStream())).use { reader ->
                    var line: String? = null
                    // Only standard output is read; which prints su's resolved path when found, so
                    // any line counts as a hit.
                    while (reader.readLine().also({ line = it }) != null) {
                        result.add(line!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The finally block destroys the child process whether reading succeeded or threw.
                process.destroy()
            }
            // Lines read before a read error still count, so a single partial line answers true.
            return result.isNotEmpty()
        }
    }
}
