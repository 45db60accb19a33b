/*
 * Encrypts and decrypts strings with AES/GCM under one 256-bit key. The key is created on the
 * first getInstance call and saved Base64-encoded in private shared preferences, so later runs
 * reuse it. getInstance must be called before encrypt or decrypt, and it caches the helper in a
 * static field. Each encryption prepends a fresh 12-byte IV to the cipher text and its 16-byte
 * tag, and decryption splits the decoded bytes back at that offset.
 */
package daltara.max.appollution.modules.login

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the saved credentials with AES/GCM under a key kept in the app's private storage.
 * The result is Base64 of the IV followed by the cipher text.
 */
class UserValidationHelper private constructor(private val key: SecretKey) {

    fun encrypt(context: Context, plainText: String): String {
        // A new random IV is needed on every call, because GCM must not reuse an IV under the same
        // key.
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // For a 5-byte text this gives 12 IV bytes + 5 + 16 tag bytes = 33 bytes, which Base64
        // turns into 44 characters.
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Returns null when the text was not made by encrypt with this key.
     */
    fun decrypt(context: Context, cipherText: String): String? = try {
        val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first 12 bytes are the IV, and the rest is checked against the tag and decrypted.
        // Input that is tampered with, too short or not Base64 throws, and the catch below turns
        // that into null.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
        String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128
        private const val PREF_NAME = "user_validation"
        private const val KEY_SECRET = "secret"
        private var instance: UserValidationHelper? = null

        @Synchronized
        fun getInstance(context: Context): UserValidationHelper {
            // Later calls return the cached helper, and @Synchronized keeps two threads from each
            // generating and saving a key.
            instance?.let { return it }
            val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val saved = preferences.getString(KEY_SECRET, null)
            val key = if (saved != null) {
                SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES")
            } else {
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                    // apply() writes in the background, while the new key is used at once from
                    // memory.
                    preferences.edit().putString(KEY_SECRET, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
                }
            }
            return UserValidationHelper(key).also { instance = it }
        }
    }
}
