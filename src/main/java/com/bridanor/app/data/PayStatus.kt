package com.bridanor.app.data

/** Label status pembayaran siswa. */
enum class PayStatus(val label: String) {
    /**
     * LUNAS means paid reaches duesAmount, and SEBAGIAN means some but less.
     */
    LUNAS("LUNAS"),
    SEBAGIAN("SEBAGIAN"),
    BELUM("BELUM BAYAR")
}
