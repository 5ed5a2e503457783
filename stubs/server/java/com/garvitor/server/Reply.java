// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * An HTTP answer. Success bodies are the payload itself (no envelope), as the app's WhCallback
 * expects; errors carry {"message": ...}; 423 carries {message, data} for WhErrorContinueCallback.
 */
public class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Set for downloads: sent as Content-Disposition file name. */
    public final String fileName;

    private Reply(int status, String contentType, byte[] body, String fileName) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.fileName = fileName;
    }

    /** 200 with the payload as JSON (object, list, bean or JSON text). */
    public static Reply ok(Object payload) {
        return json(200, payload);
    }

    /** 200 with an empty JSON object, for calls whose answer the app ignores. */
    public static Reply ok() {
        return json(200, new JSONObject());
    }

    /** Error with {"message": message}; the app shows the message. */
    public static Reply error(int status, String message) {
        JSONObject o = new JSONObject(true);
        o.put("message", message);
        return json(status, o);
    }

    /** 423 {message, data} read by WhErrorContinueCallback.onWhErrorContinue. */
    public static Reply locked(String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("message", message);
        o.put("data", data);
        return json(423, o);
    }

    /** 200 with file bytes. */
    public static Reply file(byte[] bytes, String contentType, String fileName) {
        return new Reply(200, contentType == null ? "application/octet-stream" : contentType, bytes, fileName);
    }

    /** Throwable error reply, to leave a handler from any depth: throw Reply.fail(400, "..."). */
    public static Fail fail(int status, String message) {
        return new Fail(error(status, message));
    }

    public static class Fail extends RuntimeException {
        public final Reply reply;

        public Fail(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }

    /** The app's page shape {currentPage, totalPage, results}; page starts at 1. */
    public static JSONObject page(List<?> rows, int page, int size) {
        int p = Math.max(page, 1);
        int total = (rows.size() + size - 1) / size;
        int from = Math.min((p - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        JSONObject o = new JSONObject(true);
        o.put("currentPage", p);
        o.put("totalPage", total);
        o.put("results", new ArrayList<Object>(rows.subList(from, to)));
        return o;
    }

    /** Empty page. */
    public static JSONObject emptyPage(int page) {
        return page(Collections.emptyList(), page, 10);
    }

    private static Reply json(int status, Object payload) {
        String text = payload instanceof String ? (String) payload
                : JSON.toJSONString(payload, SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** 200 with a plain HTML page (for the app's web view): the title and the body markup as given. */
    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return file(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", null);
    }

    /** A PNG of width x height pixels all of one colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF (Helvetica, A4) with the given lines; characters outside ASCII become '?'. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder esc = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch == '(' || ch == ')' || ch == '\\') {
                    esc.append('\\').append(ch);
                } else {
                    esc.append(ch >= 32 && ch < 127 ? ch : '?');
                }
            }
            text.append('(').append(esc).append(") Tj T*\n");
        }
        text.append("ET");
        String content = text.toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder doc = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = doc.length();
            doc.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = doc.length();
        doc.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            doc.append(String.format("%010d 00000 n \n", offset));
        }
        doc.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return doc.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
