/*
 * Checks how Token decides emptiness and equality, and that InteractiveCredentials survives Java
 * serialization together with its tokens and profile.
 */
package com.melnelor.dasc.sso.support.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ModelTest {

    @Test
    public void tokenEmptinessAndEquality() {
        assertTrue(Token.empty().isEmpty());
        // isEmpty does not test for an empty token string: Token("") is not empty, and only
        // Token.empty() is.
        assertFalse(new Token("").isEmpty());
        // The third constructor argument is left out of equals and hashCode, while the second one
        // counts, as the assert at the end of this test shows.
        assertEquals(new Token("t", "s", "raw"), new Token("t", "s", "other raw"));
        assertEquals(new Token("t", "s", "raw").hashCode(), new Token("t", "s", "other raw").hashCode());
        assertNotEquals(new Token("t", "s"), new Token("t", "other"));
    }

    @Test
    public void credentialsSurviveSerialization() throws Exception {
        InteractiveCredentials credentials = new InteractiveCredentials("remote");
        credentials.setUserCredential(new Token("alice"));
        credentials.setAccessToken(new Token("access", "secret"));
        credentials.setRefreshToken(new Token("refresh"));
        credentials.setUserProfile(new UserProfile("alice"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it before its bytes are read back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(credentials);
        }
        // Each field compared below must come through serialization, so Token and UserProfile have
        // to be serializable too.
        InteractiveCredentials copy = (InteractiveCredentials) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("remote", copy.getProviderType());
        assertEquals(credentials.getUserCredential(), copy.getUserCredential());
        assertEquals(credentials.getAccessToken(), copy.getAccessToken());
        assertEquals(credentials.getRefreshToken(), copy.getRefreshToken());
        assertEquals("alice", copy.getUserProfile().getId());
    }
}
