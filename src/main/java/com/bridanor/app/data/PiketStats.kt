/*
 * Tallies piket vs tidak; percent is 0 when nothing is recorded.
 */
package com.bridanor.app.data

data class PiketStats(val total: Int, val piket: Int, val tidak: Int) {
    val recorded get() = piket + tidak
    val percent get() = if (recorded == 0) 0f else piket * 100f / recorded
}
