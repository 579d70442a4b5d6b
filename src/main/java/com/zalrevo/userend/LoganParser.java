package com.zalrevo.userend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Logan 日志解密。
 * 日志由若干块组成：0x01，4 字节大端长度，该长度的 AES/CBC/NoPadding 密文（明文为 gzip 数据，末尾补齐的字节数即补齐字节的值），
 * 其后可能有一个 0x00。逐块解密、去补齐、解压后写出明文。
 */
public class LoganParser {
    private static final byte BLOCK_START = 1;
    private static final byte BLOCK_END = 0;

    private final byte[] key;
    private final byte[] iv;

    /**
     * @param key 16 字节 AES key
     * @param iv  16 字节 AES iv
     */
    public LoganParser(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * 解密 is 中的日志写到 os，结束后关闭两个流。无法解密的块（如写了一半的最后一块）跳过。
     */
    public void parse(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] content = readAll(is);
            int i = 0;
            while (i < content.length) {
                if (content[i] != BLOCK_START || i + 5 > content.length) {
                    i++;
                    continue;
                }
                int length = (content[i + 1] & 0xFF) << 24 | (content[i + 2] & 0xFF) << 16
                        | (content[i + 3] & 0xFF) << 8 | (content[i + 4] & 0xFF);
                int start = i + 5;
                if (length <= 0 || start + length > content.length) {
                    i++;
                    continue;
                }
                byte[] block = null;
                try {
                    block = decryptBlock(content, start, length);
                } catch (GeneralSecurityException | IOException e) {
                    // 该块无法解密，跳过
                }
                if (block != null) {
                    os.write(block);
                }
                i = start + length;
                if (i < content.length && content[i] == BLOCK_END) {
                    i++;
                }
            }
            os.flush();
        } finally {
            is.close();
            os.close();
        }
    }

    private byte[] decryptBlock(byte[] content, int start, int length) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(content, start, length);
        // 去掉补齐：最后一个字节是补齐的字节数
        int padding = plain.length > 0 ? plain[plain.length - 1] & 0xFF : 0;
        int plainLength = padding >= 1 && padding <= 16 && padding <= plain.length ? plain.length - padding : plain.length;
        return readAll(new GZIPInputStream(new ByteArrayInputStream(plain, 0, plainLength)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
