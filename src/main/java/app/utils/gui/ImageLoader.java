package app.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Shared images: class-path pictures, colour swatches and a swatch with an icon drawn over it. Each
 * image is made once and kept for the life of the display, so callers must not dispose them.
 */
public final class ImageLoader {
    private static final Map<Object, Image> CACHE = new HashMap<>();

    private ImageLoader() {
    }

    /** Loads a class-path image, e.g. "t3/eldanex/icons/windows/256.png". */
    public static synchronized Image load(String path) {
        return CACHE.computeIfAbsent(path, key -> {
            try (InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IllegalArgumentException("Image not found on the class path: " + path);
                }
                return new Image(Display.getDefault(), in);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read image " + path, e);
            }
        });
    }

    /** A rectangle filled with the colour. */
    public static synchronized Image createColorImage(Color color, int width, int height) {
        return CACHE.computeIfAbsent(List.of("color", color.getRGB(), width, height), key -> {
            Image image = new Image(Display.getDefault(), width, height);
            GC gc = new GC(image);
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
            gc.dispose();
            return image;
        });
    }

    /** A colour rectangle with a darker one-pixel border, for tree labels. */
    public static synchronized Image createSwatch(Color color, int width, int height) {
        return CACHE.computeIfAbsent(List.of("swatch", color.getRGB(), width, height), key -> {
            Image image = new Image(Display.getDefault(), width, height);
            GC gc = new GC(image);
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
            gc.setForeground(ColorFactory.adjustBrightness(color, -60));
            gc.drawRectangle(0, 0, width - 1, height - 1);
            gc.dispose();
            return image;
        });
    }

    /**
     * The icon drawn over the right end of the base image on a transparent background; without a
     * base, the icon itself.
     */
    public static synchronized Image overlay(Image base, Image icon) {
        if (base == null) {
            return icon;
        }
        if (icon == null) {
            return base;
        }
        return CACHE.computeIfAbsent(List.of("overlay", base, icon), key -> {
            Rectangle b = base.getBounds();
            Rectangle i = icon.getBounds();
            ImageData data = new ImageData(Math.max(b.width, i.width), Math.max(b.height, i.height), 24,
                    new PaletteData(0xFF0000, 0xFF00, 0xFF));
            data.alphaData = new byte[data.width * data.height];
            Image result = new Image(Display.getDefault(), data);
            GC gc = new GC(result);
            gc.setAdvanced(true);
            gc.drawImage(base, 0, 0);
            gc.drawImage(icon, b.width - i.width > 0 ? b.width - i.width : 0, 0);
            gc.dispose();
            return result;
        });
    }
}
