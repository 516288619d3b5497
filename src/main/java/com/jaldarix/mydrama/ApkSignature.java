/*
 * Computes SHA-1 fingerprints of the certificates that signed the running app and returns them to
 * the Unity side as uppercase hex strings. getApkSignature picks the certificate set by API level,
 * the array overload digests each non-null certificate through the single-certificate overload,
 * and fromBytes turns each digest into text. toByteArray reverses fromBytes.
 */
package com.jaldarix.mydrama;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ApkSignature {
    /**
     * Maps a 4-bit value from 0 to 15 to its uppercase hex character.
     */
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String[] getApkSignature() {
        Activity activity = UnityPlayer.currentActivity;
        final PackageManager packageManager = activity.getPackageManager();

        try {
            // SDK Level 28 부터는 PackageInfo.signingInfo.getSigningCertificateHistory() 를 사용해야 한다.
            // hasMultipleSigners() 함수의 결과에 따라 선택하도록 한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    // With several signers the current signer set is used; with one signer the
                    // rotation history is used, which can hold more than one certificate if the
                    // key was rotated.
                    return signatureDigest(packageInfo.signingInfo.getApkContentsSigners()).toArray(new String[0]);
                } else {
                    return signatureDigest(packageInfo.signingInfo.getSigningCertificateHistory()).toArray(new String[0]);
                }
            } else {

                // Before API 28 the certificates come from the older signatures field.
                PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                return signatureDigest(packageInfo.signatures).toArray(new String[0]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package yields an empty array instead of null, so callers can always
            // iterate.
            return new String[0];
        }
    }

    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            // A SHA-1 digest is 20 bytes, so each fingerprint is 40 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            return ApkSignature.fromBytes(digest);

        } catch (NoSuchAlgorithmException e) {
            // Without SHA-1 support the result is null, and the array overload adds that null to
            // its list as it is.
            return null;
        }
    }

    private static List<String> signatureDigest(Signature[] sigs) {
        List<String> result = new ArrayList<String>();

        for (Signature sig : sigs) {
            // Null certificates are skipped, so the list can be shorter than the input array.
            if (sig != null) {
                result.add(signatureDigest(sig));
            }
        }

        return result;
    }

    public static final String fromBytes(byte[] data) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The shift is signed, so the mask is needed: byte 0xA7 shifts to -6, and -6 & 0xf
            // gives 10, which maps to 'A'; the low nibble 7 gives '7'.
            stringBuilder.append(DIGITS[(data[i] >> 4) & 0xf]);
            stringBuilder.append(DIGITS[data[i] & 0xf]);
        }
        return stringBuilder.toString();
    }

    public static final byte[] toByteArray(String str) {
        // Two hex characters make one byte, so odd lengths are rejected.
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }
        final int len = str.length();
        final byte[] data = new byte[len >> 1];
        for (int i = 0; i < len; i+=2) {
            // For "1F": 1 << 4 plus 15 gives 31, stored at index 0.
            data[i>>1] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i+1), 16));
        }
        return data;
    }

}
