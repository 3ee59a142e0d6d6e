/*
 * Part of the school-server stand-in (see SchoolServer): files. The generic upload
 * (/file/common/file/upload, a multipart POST with part "file", replying the new file's uuid as a
 * BasicObject<String>) and the existence check by md5 (/uploader/existByFiles: fileMd5 and source as
 * comma lists, replying one FileExistBean per md5 in the same order, with fileUuid "" for a file the
 * server does not hold). Each upload is kept as a new stored file (state key "storedFiles": fileUuid, md5,
 * path), served at its path; other areas store the files they generate through store(), and draw their
 * placeholder pictures with picture().
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

class FileArea implements SchoolServer.Area {

    static final String KEY = "storedFiles";

    @Override
    public void register(SchoolServer server) {
        server.route("/uploader/existByFiles", call -> {
            String md5s = call.param("fileMd5");
            if (md5s == null) return SchoolServer.Call.fail("060111", "缺少必要参数");
            JsonArray list = new JsonArray();
            for (String md5 : md5s.split(",", -1)) {
                JsonObject file = find(call.state, "md5", md5.trim());
                JsonObject bean = new JsonObject();
                bean.addProperty("fileUuid", file == null ? "" : file.get("fileUuid").getAsString());
                list.add(bean);
            }
            return SchoolServer.Call.ok(list);
        });

        server.route("/file/common/file/upload", call -> {
            String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytes = type == null ? null : filePart(readAll(call.exchange.getRequestBody()), type, "file");
            if (bytes == null || bytes.length == 0) return SchoolServer.Call.fail("060111", "缺少必要参数");
            return SchoolServer.Call.ok(new com.google.gson.JsonPrimitive(store(server, bytes, ".png").get("fileUuid").getAsString()));
        });
    }

    /** Stores bytes as a new file and serves them; returns the stored entry {fileUuid, md5, path}. */
    static JsonObject store(SchoolServer server, byte[] bytes, String suffix) throws Exception {
        JsonObject state = server.getState();
        String md5 = md5(bytes);
        if (!state.has(KEY)) state.add(KEY, new JsonArray());
        String uuid = UUID.randomUUID().toString().replace("-", "");
        JsonObject file = new JsonObject();
        file.addProperty("fileUuid", uuid);
        file.addProperty("md5", md5);
        file.addProperty("path", "/file/common/file/get/" + uuid + suffix);
        state.getAsJsonArray(KEY).add(file);
        server.putFile(file.get("path").getAsString(), bytes);
        return file;
    }

    /** The MD5 of the bytes as 32 lowercase hex digits. */
    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    static JsonObject find(JsonObject state, String key, String value) {
        if (value == null || value.isEmpty() || !state.has(KEY)) return null;
        for (JsonElement e : state.getAsJsonArray(KEY)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A PNG of a handed-in picture: lines of "handwriting" on white, different for each name. */
    static byte[] picture(String name) {
        BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 320);
        g.setColor(new Color(40, 40, 90));
        g.setStroke(new BasicStroke(3));
        Random random = new Random(name.hashCode());
        for (int y = 50; y < 300; y += 50) {
            int x = 30, last = y;
            while (x < 440) {
                int nx = x + 10 + random.nextInt(20), ny = y + random.nextInt(21) - 10;
                g.drawLine(x, last, nx, ny);
                x = nx;
                last = ny;
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The content of the multipart/form-data part with this name, or null. */
    private static byte[] filePart(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + name + "\"")) {
                int end = next - 2; // the CRLF before the next boundary
                byte[] part = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
