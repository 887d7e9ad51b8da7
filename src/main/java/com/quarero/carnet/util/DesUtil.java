/*
 * Encrypts and decrypts strings with DES or AES, with the password used directly as key bytes. The
 * public methods turn text and password into UTF-8 bytes, call a private cipher helper, and
 * Base64-encode the result, or Base64-decode it first when decrypting. Each call builds a fresh
 * key and Cipher, so no state is shared between calls. The DES pair and the AES pair each read
 * back only what their own pair wrote.
 */
package com.quarero.carnet.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具
 * 支持 des 与 aes 两种方式，结果以base64传输。
 */

public class DesUtil {
    /**
     * Given with no mode or padding, so the provider's default DES transformation is used for both
     * encrypt and decrypt.
     */
    private final static String DES = "DES";
    /*** 编码 */
    private static final String ENCODE = "utf-8";

    /**
     * base64 加密
     *
     * @param data     需要加密的字符串,utf-8,格式
     * @param password 密匙
     * @return base64 加密后的字符串
     * @throws Exception
     */
    public static String encryptByBase64(String data, String password)
            throws Exception {
        // Base64.DEFAULT output contains line breaks, which Base64.decode in decryptByBase64
        // accepts; a null data or password throws here.
        return Base64.encodeToString(encrypt(data.getBytes(ENCODE),
                password.getBytes(ENCODE)), Base64.DEFAULT);
    }

    /**
     * base64 解密
     *
     * @param data     需要解密的字符串,base64编码
     * @param password 密匙
     * @return utf-8格式解密后的字符串
     * @throws Exception
     */
    public static String decryptByBase64(String data, String password)
            throws Exception {
        // Null data returns null instead of throwing, but a null password still throws.
        if (data == null)
            return null;
        byte[] buf = Base64.decode(data, Base64.DEFAULT);
        // A wrong key or damaged input makes doFinal throw, and the exception goes to the caller.
        byte[] result = decrypt(buf, password.getBytes(ENCODE));
        return new String(result, ENCODE);
    }

    ///////////////////////////////////////////

    /**
     * 加密
     *
     * @param data 需要加密数据
     * @param key  密匙
     * @return des加密后的字节数组
     * @throws Exception
     */
    private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        // DESKeySpec uses only the first 8 key bytes, so two passwords with the same first 8 UTF-8
        // bytes give the same key; shorter keys fail with InvalidKeyException.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(DES);

        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        //正式执行加密操作
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param data 需要解密数据
     * @param key  密匙
     * @return des解密后的字节数组
     * @throws Exception
     */
    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);

        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        // 正式执行解密操作
        return cipher.doFinal(data);
    }


    ///////////////////////////////////////////
    //aes 加解密
    private final static String AES = "AES";
    /**
     * ECB mode uses no IV, so the Base64 text and the password are all that decryption needs.
     */
    private static final String AES_ECB_PKCS7 = "AES/ECB/PKCS7Padding";

    /**
     * base64通过AES解密
     *
     * @param data     需要解密的数据，格式为base64
     * @param password 秘钥,格式为utf-8
     * @return 解密后的字符串
     * @throws Exception 解密失败抛出异常
     */
    public static String decryptByBase64AES(String data, String password)
            throws Exception {
        // Null data returns null, like decryptByBase64; a wrong key or bad padding throws from
        // doFinal.
        if (data == null)
            return null;
        byte[] buf = Base64.decode(data, Base64.DEFAULT);
        byte[] result = decryptAES(buf, password.getBytes(ENCODE));
        return new String(result, ENCODE);
    }

    /**
     * base64通过AES加密
     *
     * @param data     需要加密的数据，格式为utf-8
     * @param password 秘钥,格式为utf-8
     * @return 加密后的字符串，格式为base64
     * @throws Exception 加密失败抛出异常
     */
    public static String encryptByBase64AES(String data, String password)
            throws Exception {
        // Line-broken Base64 output, as in the DES version; null data throws.
        return Base64.encodeToString(encryptAES(data.getBytes(ENCODE),
                password.getBytes(ENCODE)), Base64.DEFAULT);
    }

    /**
     * SecretKeySpec accepts any length, but Cipher.init rejects keys that are not 16, 24 or 32
     * bytes, so the UTF-8 password must be one of those lengths.
     */
    private static byte[] encryptAES(byte[] data, byte[] key) throws Exception {
        // 密匙
        SecretKeySpec securekey = new SecretKeySpec(key, AES);
        // 算法
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS7);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        //正式执行加密操作
        return cipher.doFinal(data);
    }


    /**
     * Must use the same AES_ECB_PKCS7 transformation and key bytes that encryptAES used.
     */
    private static byte[] decryptAES(byte[] data, byte[] key) throws Exception {
        // 密匙
        SecretKeySpec securekey = new SecretKeySpec(key, AES);
        // 算法
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS7);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        //正式执行解密操作
        return cipher.doFinal(data);
    }

}
