// Stand-in for ML Kit (not served here; no model runs): a "face detector" by a plain rule. The one
// face it finds is the bounding box of the picture's non-dark pixels (any channel above 40); a
// picture that is dark all over has none. The result is a completed Task, as a finished detection.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Rect bounds = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                if ((p >> 16 & 0xFF) <= 40 && (p >> 8 & 0xFF) <= 40 && (p & 0xFF) <= 40) continue;
                if (bounds == null) bounds = new Rect(x, y, x + 1, y + 1);
                else bounds.union(x, y, x + 1, y + 1);
            }
        }
        List<Face> faces = new ArrayList<>();
        if (bounds != null) faces.add(new Face(bounds));
        return Tasks.forResult(faces);
    }

    public void close() {
    }
}
