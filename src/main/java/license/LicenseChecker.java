/*
 * Works out the license level from a stored key and counts down the trial period. hashToken maps a
 * string to a fixed-length code over CodeAlphabet, and getSeed applies it to AppConfig.version.
 * validateKey compares a key against values derived from the seed and keyTokens. loadLicenseLevel
 * and writeKey read and write that key in a file under the base directory, with its name built by
 * decodeName. getRemainingDays checks a stored trial start against its stored hash and combines it
 * with three static start times.
 */
package license;

import android.support.v4.media.session.u;

import d.a.a.a.b.codes.CodeAlphabet;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.Base64Codec;
import app.geo.units.GeoFormat;
import app.settings2.UserProfile;
import app.util.TextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;

public class LicenseChecker {

  public String hashToken(String toHash, int numOfDigits, int offset)
  {
    char[] key = CodeAlphabet.alphabet;

    // getSeed passes null when the version lookup fails, so null gets a fixed result instead of
    // throwing.
    if (toHash == null) {
      return "ERROR";
    }
    // maskValue is alphabetLength^numOfDigits, the number of distinct codes the output can hold.
    long maskValue = (long)Math.pow(key.length, numOfDigits);
    long hashCode = 0L;
    int blockIndex = 0;
    long rotateShift = 1L;
    for (int i = 0; i < toHash.length(); i++) {
      char ch = toHash.charAt(i);
      // Java's % keeps the sign, so characters below offset give negative codes.
      int code = (ch - offset) % 63;

      hashCode += rotateShift * code;
      // Within each block of 10 characters, the k-th character is weighted by 32^k, and the weight
      // resets per block. For example, "AB" with offset 33 gives 32 + 33·32 = 1088.
      rotateShift <<= 5;
      if (++blockIndex >= 10) { blockIndex = 0; rotateShift = 1L;
      }
    }

    hashCode = Math.abs(hashCode % maskValue);

    StringBuilder result = new StringBuilder();

    // Digits are emitted least significant first, one alphabet character each.
    for (int i = 0; i < numOfDigits; i++) {
      int idx = (int)(hashCode % key.length);
      result.append(key[idx]);
      hashCode /= key.length;
    }

    return result.toString();
  }

  public String getSeed() {
    String baseVal;
    try
    {
      baseVal = AppConfig.version;
    } catch (Exception e) {
      baseVal = null;
    }

    return hashToken(baseVal, 12, 33);
  }

  public int validateKey(String userKey) {
    if (userKey == null) {
      return -1;
    }
    // Indices are tried from highest to lowest, and the first match is returned as the level.
    int search = keyTokens.length - 1;
    while (search >= 0)
    {
      boolean match = false;

      // For indices below 5, the expected key is a 4-character hash of an 8-character hash,
      // followed by that 8-character hash: 12 characters in all.
      if (search < 5) {
        String baseSig = getSeed();

        String expectedA = null;
        if ((search >= 0) && (search < keyTokens.length)) {
          String midA = hashToken(baseSig + keyTokens[search], 8, 53);
          String midB = hashToken(midA, 4, 13);
          expectedA = midB + midA;
        }

        match = expectedA.equals(userKey);
      }
      else
      {
        String signature = getSeed();

        char[] alphaChars = CodeAlphabet.alphabet;
        try {
          // Each key character contributes 5 entries, so 16 characters fill the 80-entry stream.
          boolean[] binaryStream = new boolean[80];
          int writePos = 0;
          for (int pos = 0; pos < userKey.length(); pos++) {
            char userChar = userKey.charAt(pos);
            int charValue = 0;
            for (int i = 0; i < alphaChars.length; i++) {
              if (userChar == alphaChars[i]) break;
              charValue++;
            }
            // characters outside the alphabet count as 0
            if (charValue == alphaChars.length) {
              charValue = 0;
            }
            boolean[] chunk = u.r(charValue, 5);
            u.g(chunk, binaryStream, writePos);
            writePos += 5;
          }

          binaryStream = u.q(u.t(binaryStream));

          boolean[] encodedHalf = new boolean[64];
          boolean[] decodedHalf = new boolean[16];
          u.h(binaryStream, encodedHalf, 0, 0, 35);
          u.h(binaryStream, decodedHalf, 35, 0, 16);
          u.h(binaryStream, encodedHalf, 51, 35, 29);

          byte[] decodedBytes = u.t(decodedHalf);

          byte[] cipherBytes = u.t(encodedHalf);

          byte[] key;
          // Only indices 5 and 6 have a key array. It is cloned so that patching bytes 1 and 3
          // never changes the shared arrays.
          if (search == 5) {
            key = GeoFormat.dataKeyA.clone();
          }
          else if (search == 6) {
            key = GeoFormat.dataKeyB.clone();
          }
          else {
            key = null;
          }
          if (key != null) {
            key[1] = decodedBytes[0];
            key[3] = decodedBytes[1];

            String baseText = DesCipher.decryptDes(cipherBytes, key);
            // "=" is appended before Base64 decoding. The result is read in 5-entry blocks, each
            // mapped back to an alphabet character.
            boolean[] decodedText = u.q(Base64Codec.decode(baseText + "="));

            String textString = "";
            for (int i = 0; i < decodedText.length; i += 5) {
              boolean[] block = u.p(decodedText, i, 5);
              int value = u.s(block);
              textString = textString + alphaChars[value];
            }

            // The key matches when the seed begins with the recovered text.
            match = signature.startsWith(textString);
          }
        } catch (Exception e) {
          e.printStackTrace();
          match = false;
        }
      }

      if (match) {
        return search;
      }

      search--;
    }

    // With no match, editions 4 to 6 from AppConfig still count as their own level. Every other
    // case yields -1.
    int edition = AppConfig.edition;
    if ((edition >= 4) && (edition <= 6)) {
      return edition;
    }
    return -1;
  }

  public LicenseChecker()
  {
    String n = AppConfig.appName;
    String s = AppConfig.appName;
    hashToken("65GV-OCE3", 8, 33);
  }

  public static void setTrialStartB(long timeBegin) {
    trialStartB = timeBegin;
  }

  public static void setTrialStartC(long timeBegin)
  {
    trialStartC = timeBegin;
  }

  public static void setTrialStartA(long timeBegin)
  {
    trialStartA = timeBegin;
  }

  public int loadLicenseLevel()
  {
    StringBuilder path = new StringBuilder();
    TextBuilder.appendBaseDir(path);
    path.append(File.separatorChar);
    // The file name is the two decoded names joined, placed directly under the base directory.
    path.append(decodeName(this.encodedNameA)).append(decodeName(this.encodedNameB));
    String fileName = path.toString();

    // A missing file gets the same edition fallback as validateKey.
    if (!TextBuilder.fileExists(fileName))
    {
      int ed = AppConfig.edition;
      if ((ed >= 4) && (ed <= 6)) {
        return ed;
      }

      return -1;
    }
    String keyText;
    try
    {
      FileReader fr = new FileReader(fileName);
      LineNumberReader lnr = new LineNumberReader(fr);

      keyText = lnr.readLine();
      lnr.close();
      fr.close();
    } catch (Exception e) {
      return -1; }
    // An empty file gives -1. Otherwise the trimmed key is saved as the settings' extra text
    // before it is validated.
    if (keyText == null) return -1;
    keyText = keyText.trim();
    AppCore.getInstance().getAppSettings().setExtraText(keyText);

    return validateKey(keyText);
  }

  String decodeName(int[] encodedName)
  {
    String result = "";

    char[] alphabet = CodeAlphabet.alphabet;

    // Values below the alphabet length select a lowercased alphabet character. Larger values are
    // used as a raw char code.
    for (int encodedValue : encodedName) {
      if (encodedValue < alphabet.length) {
        result = result + Character.toLowerCase(alphabet[encodedValue]);
      } else {
        result = result + (char) encodedValue;
      }
    }
    return result;
  }

  String[] keyTokens = { "gth347hfs", "54zh734hd", "8sdh2hdjd", "jhksi8372", "j85fj578h", "njwsjiej2", "itebnxkeh" };
  int[] encodedNameA = { 24, 105, 31, 10, 20, 31, 10, 15, 25 };

  int[] encodedNameB = { 46, 12, 1, 116 };

  /**
   * Trial starts set by the static setters, in milliseconds. 0 means not set.
   */
  static long trialStartA = 0L;
  static long trialStartB = 0L;
  static long trialStartC = 0L;
  /**
   * Overwrites the key file with the key and a newline. Write failures are silently ignored.
   */
  public void writeKey(String key)
  {
    String fileName = AppCore.getInstance().getBaseDir() + File.separatorChar + decodeName(this.encodedNameA) + decodeName(this.encodedNameB);
    try
    {
      FileOutputStream fos = new FileOutputStream(fileName);
      OutputStreamWriter osr = new OutputStreamWriter(fos);
      osr.write(key + "\n");
      osr.close();
      fos.close();
    }
    catch (Exception e) {
    }
  }

  public int getRemainingDays() {
    UserProfile store = AppCore.getInstance().getUserProfile();

    long trialStart = store.getExtendedLong("coeffAKCal", 865778L);
    String sigVal = store.getExtendedString("coeffBScheme", "JHFJHRNZ");
    // The two defaults show that nothing was stored yet. Except in edition 4, the first call
    // stores the current time with its hash and grants the full 14 days.
    if ((trialStart == 865778L) && (sigVal.equals("JHFJHRNZ")) && (AppConfig.edition != 4)) {
      trialStart = u.Y();
      String restored = hashToken(String.valueOf(trialStart), 8, 33);
      store.setExtendedParameter("coeffAKCal", String.valueOf(trialStart));
      store.setExtendedParameter("coeffBScheme", restored);

      return 14;
    }

    String testSig = hashToken(String.valueOf(trialStart), 8, 33);
    // A stored start whose hash does not match the stored signature gives -1.
    if (!sigVal.equals(testSig)) {
      return -1;
    }

    // Whole elapsed days are subtracted. For example, 3.5 days elapsed gives 14 − 3 = 11.
    int remaining = 14 - (int)((u.Y() - trialStart) / 86400000L);

    // More than 18 days left means the start lies over 4 days in the future, which gives -1.
    if (remaining > 18) { remaining = -1;
    }

    int extraA = 14;
    if (trialStartA != 0L) extraA = 14 - (int)((u.Y() - trialStartA) / 86400000L);

    int extraB = 14;
    if (trialStartB != 0L) extraB = 14 - (int)((u.Y() - trialStartB) / 86400000L);

    int extraC = 14;
    if (trialStartC != 0L) extraC = 14 - (int)((u.Y() - trialStartC) / 86400000L);

    // The smallest of the four counts wins. For example, 11 stored and 9 from trialStartA give 9.
    remaining = Math.min(remaining, extraA);
    remaining = Math.min(remaining, extraB);
    remaining = Math.min(remaining, extraC);

    return remaining;
  }
}
