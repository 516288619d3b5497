/*
 * Checks which certificate digests ApkSignature reports and its hex helpers. A single signer
 * reports the whole signing history in order, while several signers report only the current
 * signers. Hex encoding gives upper-case pairs, decoding accepts either case, and odd-length input
 * is rejected.
 */
package com.jaldarix.mydrama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ApkSignatureTest {
    /**
     * Expected upper-case hex digests, one for each certificate whose hex value ends the
     * constant's name.
     */
    private static final String SHA1_3082 = "569493294998A3A5F470F112FC44D3BA4C1E62CB";
    private static final String SHA1_0102 = "0CA623E2855F2C75C842AD302FE820E41B4D197D";
    private static final String SHA1_ABCD = "32825EB98DE842EE3E4DF005A07B7D65522A46A0";

    /**
     * Builds a fresh activity on each call and overwrites the static UnityPlayer.currentActivity,
     * so each test sees only its own signers.
     */
    private static void signWith(Signature[] signers, Signature[] history) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SigningInfo si = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(si).setSignatures(signers);
        shadowOf(si).setPastSigningCertificates(history);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = si;
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void oneSignerGivesTheSigningHistory() {
        signWith(new Signature[]{new Signature("0102")}, new Signature[]{new Signature("3082"), new Signature("0102")});
        // With one signer, history {3082, 0102} yields its two digests in that same order.
        assertArrayEquals(new String[]{SHA1_3082, SHA1_0102}, ApkSignature.getApkSignature());
    }

    @Test
    public void severalSignersGiveTheContentsSigners() {
        signWith(new Signature[]{new Signature("0102"), new Signature("abcd")}, new Signature[]{new Signature("3082")});
        // With two signers, the past certificate 3082 is ignored and the signers' digests come
        // back in signer order.
        assertArrayEquals(new String[]{SHA1_0102, SHA1_ABCD}, ApkSignature.getApkSignature());
    }

    @Test
    public void hexRules() {
        byte[] bytes = {0x00, 0x7f, (byte) 0x80, (byte) 0xff};
        // Each byte becomes two digits, so 0x00 gives "00" and the negative byte 0x80 gives "80".
        assertEquals("007F80FF", ApkSignature.fromBytes(bytes));
        assertArrayEquals(bytes, ApkSignature.toByteArray("007f80FF"));
        // Three hex digits cannot form whole bytes.
        assertThrows(IllegalArgumentException.class, () -> ApkSignature.toByteArray("ABC"));
    }
}
