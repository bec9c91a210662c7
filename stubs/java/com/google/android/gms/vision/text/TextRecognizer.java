/*
 * Stand-in for Mobile Vision's TextRecognizer (Google Play services, not served). It hands the
 * frame's pixels to Tesseract (tess4j, with Debian's tessdata or TESSDATA_PREFIX) and returns the
 * text blocks that Tesseract reads.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

public class TextRecognizer {
    private final String dataPath;

    private TextRecognizer(String dataPath) {
        this.dataPath = dataPath;
    }

    public boolean isOperational() {
        return new File(dataPath, "eng.traineddata").isFile();
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null || !isOperational()) {
            return blocks;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(dataPath);
        tesseract.setLanguage("eng");
        List<Word> words = tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK);
        for (Word block : words) {
            String text = block.getText().trim();
            if (!text.isEmpty()) {
                blocks.append(blocks.size(), new TextBlock(text));
            }
        }
        return blocks;
    }

    /** Tesseract is made anew for each frame, so there is nothing held to let go of. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            String prefix = System.getenv("TESSDATA_PREFIX");
            return new TextRecognizer(prefix != null ? prefix : "/usr/share/tesseract-ocr/5/tessdata");
        }
    }
}
