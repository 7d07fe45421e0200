/*
 * Part of the replacement of the app's backend for this machine: the pictures. It turns the app's upload
 * encoding back into image files (AES, as the app's AESUtils, over the hex of the gzipped image), keeps them
 * in memory and serves them, with thumbnails, at URLs of the form the app's lists read: a custom image is
 * <37-character prefix><file> and its thumbnail <prefix>thumb/<file>; a default avatar's URL holds
 * "default" and has a 39-character prefix. New users get a plain solid-colour default avatar.
 */
package backend;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

final class Images {

    // The same algorithm and key as the app's AESUtils (AES/ECB/PKCS5Padding, hex text).
    private static final byte[] KEY = "LanmefenPingKr16".getBytes(StandardCharsets.UTF_8);
    private static final int THUMB_SIDE = 200;

    private final String customPath;
    private final String defaultPath;
    private final String customPrefix;
    /** The default avatar of users, and the one shown for anonymous authors. */
    final String avatar;
    final String anonymous;
    // path of the original -> {original, thumbnail}
    private final Map<String, byte[][]> files = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger();

    Images(String base) {
        customPath = pad("/Upload/pictures", 37 - base.length());
        defaultPath = pad("/default/avatars", 39 - base.length());
        customPrefix = base + customPath;
        avatar = base + defaultPath + "1.png";
        anonymous = base + defaultPath + "0.png";
        byte[] blue = png(0x5B8DB8);
        byte[] grey = png(0x9E9E9E);
        files.put(defaultPath + "1.png", new byte[][]{blue, blue});
        files.put(defaultPath + "0.png", new byte[][]{grey, grey});
    }

    /** A path of exactly the given length (base URL included, it makes the app's prefix) ending in '/'. */
    private static String pad(String stem, int length) {
        if (length < 11) {
            throw new IllegalStateException("backend: base URL too long for the app's image URLs");
        }
        StringBuilder sb = new StringBuilder(stem);
        while (sb.length() < length - 1) {
            sb.append('0');
        }
        return sb.substring(0, length - 1) + "/";
    }

    boolean serves(String path) {
        return path.startsWith(customPath) || path.startsWith(defaultPath);
    }

    /** The image at a served path; "thumb/" in it asks for the thumbnail. */
    byte[] get(String path) {
        int t = path.indexOf("/thumb/");
        boolean thumb = t >= 0;
        if (thumb) {
            path = path.substring(0, t) + path.substring(t + "/thumb".length());
        }
        byte[][] file = files.get(path);
        return file == null ? null : file[thumb ? 1 : 0];
    }

    /** Decodes an uploaded picture, keeps it and returns its URL; null if it is no jpg/png/gif. */
    String store(String uploaded) {
        byte[] image = decode(uploaded);
        String ext = image == null ? null : extension(image);
        if (ext == null) {
            return null;
        }
        String name = "p" + next.incrementAndGet() + "." + ext;
        files.put(customPath + name, new byte[][]{image, thumbnail(image)});
        return customPrefix + name;
    }

    // hex -> AES-decrypt -> hex of gzip -> gunzip
    private static byte[] decode(String value) {
        try {
            String hex = new String(aes(Cipher.DECRYPT_MODE, unhex(value.trim())), StandardCharsets.UTF_8);
            byte[] bytes = unhex(hex.trim());
            while (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
                bytes = BackendServer.readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            }
            return bytes;
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** AESUtils.encrypt of the app: upper-case hex of AES over the UTF-8 text. */
    static String encrypt(String plain) {
        try {
            byte[] cipher = aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5Utils.getMD5LITTLE of the app: lower-case hex MD5 of the UTF-8 text. */
    static String md5(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(input);
    }

    private static byte[] unhex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    private static String extension(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        return null;
    }

    static String type(byte[] image) {
        String ext = extension(image);
        return ext == null ? "application/octet-stream" : "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
    }

    // A smaller JPEG of at most THUMB_SIDE pixels a side; the image itself if small or unreadable.
    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null || Math.max(src.getWidth(), src.getHeight()) <= THUMB_SIDE) {
                return image;
            }
            int side = Math.max(src.getWidth(), src.getHeight());
            int w = Math.max(1, src.getWidth() * THUMB_SIDE / side);
            int h = Math.max(1, src.getHeight() * THUMB_SIDE / side);
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(thumb, "jpg", out) ? out.toByteArray() : image;
        } catch (IOException | RuntimeException e) {
            return image;
        }
    }

    private static byte[] png(int rgb) {
        int side = 96;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[side * side];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, side, side, pixels, 0, side);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
