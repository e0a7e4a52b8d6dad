/*
 * Encrypts and decrypts strings under a key chosen by a key-type string, and createKey makes such
 * a key. Both crypto methods pass on java.security and javax.crypto checked exceptions, so callers
 * must handle failed cipher setup or bad data.
 */
package com.prirera.interact.interfaces;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface IKeystoreService {
    void createKey(String keyType);

    String encrypt(String keyType, String dataString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    String decrypt(String keyType, String dataString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
