/*
 * Hashes text for password checks: GebruikerRealm and Gebruiker.changePassword both pass passwords
 * through this method.
 */
package nl.b3p.pzh.rwbp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes MD5 hashes as lower-case hex strings.
 */
public class MD5Hasher {

    public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x pads with a leading zero and reads a negative byte as unsigned, so each byte
            // gives two digits and every result is 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
