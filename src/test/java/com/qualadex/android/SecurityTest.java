/*
 * Signs a purchase JSON with a freshly generated RSA key pair, then checks that
 * Security.verifyPurchase accepts it under the matching public key and refuses the same signature
 * once the JSON changes.
 */
package com.qualadex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void acceptsSignedPurchaseAndRefusesTamperedOne() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"monthly\",\"purchaseToken\":\"token\"}";
        // SHA1withRSA over the UTF-8 bytes; both the signature and the X.509-encoded public key
        // are Base64 without line breaks.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, json, signature));
        // Replacing the product id changes the signed bytes, so the unchanged signature no longer
        // matches.
        assertFalse(Security.verifyPurchase(publicKey, json.replace("monthly", "yearly"), signature));
    }
}
