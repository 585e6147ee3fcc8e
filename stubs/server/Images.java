// Stand-in for the app's real server, which cannot be had here: part of the small replacement
// server in stubs/server. It is not the real service.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Random;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Placeholder images, drawn with java.awt (headless) from fixed random seeds, so every start
 * gives the same bytes.
 *
 * A page is 600x900 px of paper with one block of dark irregular strokes per character, laid out
 * like a stele rubbing: columns from right to left, each read top to bottom, 4 columns of 6 cells
 * of 150 px. A character image is the crop of its cell, scaled by 1.2 and saved as JPEG, so
 * that BRISK features of the crop match those of the page without being identical (the app's
 * locate step drops every match when the best distance is 0).
 */
final class Images {
    static final int PAGE_W = 600, PAGE_H = 900, CELL = 150, COLS = 4, ROWS = 6;
    static final int PER_PAGE = COLS * ROWS;
    static final int CHAR_SIZE = 180;

    private Images() {
    }

    /** {x, y, w, h} of the i-th character's cell on its page. */
    static int[] cell(int i) {
        int col = COLS - 1 - i / ROWS, row = i % ROWS;
        return new int[] {col * CELL, row * CELL, CELL, CELL};
    }

    /** The page image of page waid holding the given number of characters. */
    static BufferedImage page(String waid, int chars) {
        BufferedImage img = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(238, 230, 210));
        g.fillRect(0, 0, PAGE_W, PAGE_H);
        for (int i = 0; i < Math.min(chars, PER_PAGE); i++) {
            int[] c = cell(i);
            Random r = new Random(waid.hashCode() * 31L + i);
            drawGlyph(g, r, c[0] + 18, c[1] + 18, CELL - 36);
            wear(img, g, r, c);
        }
        g.dispose();
        return img;
    }

    /** Dark brush-like strokes, dots and blobs inside the square (x, y, size). */
    private static void drawGlyph(Graphics2D g, Random r, int x, int y, int size) {
        int strokes = 6 + r.nextInt(4);
        for (int s = 0; s < strokes; s++) {
            int ink = 20 + r.nextInt(30);
            g.setColor(new Color(ink, ink, ink + 5));
            g.setStroke(new BasicStroke(6 + r.nextInt(9), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(new QuadCurve2D.Double(x + r.nextInt(size), y + r.nextInt(size),
                    x + r.nextInt(size), y + r.nextInt(size), x + r.nextInt(size), y + r.nextInt(size)));
        }
        int dots = 1 + r.nextInt(3);
        for (int d = 0; d < dots; d++) {
            int w = 10 + r.nextInt(14), h = 8 + r.nextInt(12);
            g.fill(new Ellipse2D.Double(x + r.nextInt(size - w), y + r.nextInt(size - h), w, h));
        }
        Polygon blob = new Polygon();
        int cx = x + 15 + r.nextInt(size - 30), cy = y + 15 + r.nextInt(size - 30);
        for (int k = 0; k < 6; k++) {
            double a = Math.PI * 2 * k / 6;
            int rad = 6 + r.nextInt(12);
            blob.addPoint(cx + (int) (Math.cos(a) * rad), cy + (int) (Math.sin(a) * rad));
        }
        g.fill(blob);
        g.setStroke(new BasicStroke(4 + r.nextInt(3), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        int hx = x + r.nextInt(size), hy = y + r.nextInt(size);
        g.drawPolyline(new int[] {hx, hx + r.nextInt(30) - 15, hx + r.nextInt(40) - 20},
                new int[] {hy, hy + 15 + r.nextInt(20), hy + r.nextInt(10)}, 3);
    }

    /** Paper-coloured specks on the ink, as on a worn rubbing; they give BRISK many corners. */
    private static void wear(BufferedImage img, Graphics2D g, Random r, int[] c) {
        g.setColor(new Color(238, 230, 210));
        for (int k = 0; k < 90; k++) {
            int x = c[0] + 10 + r.nextInt(c[2] - 20), y = c[1] + 10 + r.nextInt(c[3] - 20);
            if ((img.getRGB(x, y) & 0xff) < 128) {
                int w = 2 + r.nextInt(4), h = 2 + r.nextInt(4);
                g.fill(new Ellipse2D.Double(x - w / 2.0, y - h / 2.0, w, h));
            }
        }
    }

    /** The character image: the cell {x, y, w, h} of the page, scaled to CHAR_SIZE, as JPEG. */
    static byte[] glyph(BufferedImage page, int[] rect) {
        BufferedImage out = new BufferedImage(CHAR_SIZE, CHAR_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(page, 0, 0, CHAR_SIZE, CHAR_SIZE, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], null);
        g.dispose();
        return jpeg(out, 0.92f);
    }

    /** A plain 200x200 placeholder (avatars and the like), its colour taken from key. */
    static byte[] solid(String key) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(key.hashCode());
        g.setColor(new Color(90 + r.nextInt(120), 90 + r.nextInt(120), 90 + r.nextInt(120)));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        return png(img);
    }

    /**
     * thum 0 is the original; 2 is 60 % and 1 is 36 % of its size. Bytes ImageIO cannot read (voice,
     * unknown formats) are returned as they are.
     */
    static byte[] thumb(byte[] original, int thum) {
        if (thum != 1 && thum != 2) {
            return original;
        }
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(original));
            if (src == null) {
                return original;
            }
            double f = thum == 2 ? 0.6 : 0.36;
            int w = Math.max(1, (int) Math.round(src.getWidth() * f));
            int h = Math.max(1, (int) Math.round(src.getHeight() * f));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return type(original, "").equals("image/png") ? png(out) : jpeg(out, 0.9f);
        } catch (IOException | RuntimeException e) {
            return original;
        }
    }

    /** Content type from the leading bytes, else the fallback (or octet-stream). */
    static String type(byte[] b, String fallback) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return fallback == null || fallback.isEmpty() ? "application/octet-stream" : fallback;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] jpeg(BufferedImage img, float quality) {
        try {
            Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
            ImageWriter w = it.next();
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (var ios = ImageIO.createImageOutputStream(out)) {
                w.setOutput(ios);
                w.write(null, new IIOImage(img, null, null), p);
            } finally {
                w.dispose();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
