package ru.talsalor.other.util

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Book content cipher: the key is the item's key written in hex, the data is a 16-byte IV followed
 * by AES/CBC/PKCS5Padding ciphertext.
 */
object EncryptionUtil {

    private const val IV_LENGTH = 16

    fun decrypt(hexPassword: String?, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(hexToBytes(hexPassword ?: ""), "AES"),
            IvParameterSpec(data, 0, IV_LENGTH)
        )
        return cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
    }

    private fun hexToBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
