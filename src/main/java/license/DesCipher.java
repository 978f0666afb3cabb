/*
 * Decrypts bytes with DES in CBC mode with PKCS7 padding and decodes the plain bytes as UTF-8. The
 * same byte array serves as both key and IV. A failure in setup or decryption is printed and
 * returns null, so callers must handle null.
 */
package license;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

  static String decryptDes(byte[] cipherBytes, byte[] iv)
  {
    Cipher cipher;
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(iv, "DES");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey secretKey = keyFactory.generateSecret(keySpec);

      cipher =
        Cipher.getInstance("DES/CBC/PKCS7Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
    }
    catch (Exception e)
    {
      e.printStackTrace(); return null; }
    // A padding or key mismatch lands in the second catch and also yields null.
    try { byte[] result = cipher.doFinal(cipherBytes);

      return new String(result, "UTF8");
    }
    catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }
}
