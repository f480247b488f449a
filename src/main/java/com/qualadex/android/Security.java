package com.qualadex.android;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data comes from the store: the store signs each purchase's JSON with the
 * app's private key, and the app checks that signature with its public key.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Checks the signature of the purchase data.
     *
     * @param base64PublicKey the app's public key, base64 X.509 as the store gives it
     * @param signedData      the purchase JSON
     * @param signature       the base64 signature of the JSON
     * @return true when the signature matches the JSON under the key
     * @throws GeneralSecurityException when the key or the signature cannot be read
     * @throws IllegalArgumentException when the key or the signature is not base64
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws GeneralSecurityException {
        PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(publicKey);
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        boolean verified = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        Debug.v("verified: %b", verified);
        return verified;
    }
}
