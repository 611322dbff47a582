/*
 * Paints a corner page fold over the paging state BaseReadView keeps in offset, touchY and page.
 * onDraw turns that state into a fold point, cuts the view rectangle along the fold line with
 * clip, and draws the turning page outside the cut and the following page inside it. It then
 * reflects the same polygon over the fold line and fills it with the flap paint. Every polygon
 * goes into the one shared path through toPath, so each path must be drawn before the next toPath
 * call.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;

import java.util.Arrays;

/**
 * Read mode 2: the page folds over from its corner. The fold line is the perpendicular bisector of
 * the corner and the (moving) fold point; beyond it the next page shows, and the folded flap is
 * that region mirrored over the line.
 */
public class EmulationReadView extends BaseReadView {
    private final Path path = new Path();
    private final Paint flap = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EmulationReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context, book, listener);
        flap.setColor(0xF0DDDDDD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (offset == 0) {
            drawPage(canvas, page, 0, 0);
            return;
        }
        // Turning on, the current page folds away; turning back, the previous page unfolds.
        int cur = offset < 0 ? page : page - 1;
        // The fold starts at the top corner when the finger is in the upper half of the view, and
        // at the bottom corner otherwise.
        float cy = touchY < h / 2f ? 0 : h;
        // Example: w=1000, h=1000, offset=-100, touchY=900 gives cy=1000, tx=800, ty=980, so the
        // fold point's y moves only a fifth of the way from the corner toward the finger.
        float tx = offset < 0 ? w + 2 * offset : 2 * offset - w, ty = cy + (touchY - cy) * 0.2f;
        // m is the midpoint of the corner (w,cy) and the fold point, and n points from the fold
        // point to the corner, so the fold line runs through m at right angles to n.
        float mx = (tx + w) / 2, my = (ty + cy) / 2, nx = w - tx, ny = cy - ty;
        float[] turned = clip(new float[]{0, 0, w, 0, w, h, 0, h}, mx, my, nx, ny);
        toPath(turned);
        canvas.save();
        // DIFFERENCE keeps everything except the turned region, and save/restore keeps each clip
        // from reaching the next draw.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        drawPage(canvas, cur, 0, 0);
        canvas.restore();
        canvas.save();
        canvas.clipPath(path);
        drawPage(canvas, cur + 1, 0, 0);
        canvas.restore();
        float nn = nx * nx + ny * ny;
        for (int i = 0; i < turned.length; i += 2) {
            // Reflection over the fold line: each vertex moves back along n by twice its signed
            // distance to the line, and dividing by nn removes n's length.
            float d = 2 * ((turned[i] - mx) * nx + (turned[i + 1] - my) * ny) / nn;
            turned[i] -= d * nx;
            turned[i + 1] -= d * ny;
        }
        toPath(turned);
        canvas.drawPath(path, flap);
    }

    /** The part of a convex polygon on the side of (mx,my) that the normal (nx,ny) points to. */
    private static float[] clip(float[] poly, float mx, float my, float nx, float ny) {
        // Cutting a convex polygon with one line adds at most two vertices, which is four extra
        // floats; k counts the floats written.
        float[] out = new float[poly.length + 4];
        int k = 0;
        for (int i = 0; i < poly.length; i += 2) {
            float ax = poly[i], ay = poly[i + 1], bx = poly[(i + 2) % poly.length], by = poly[(i + 3) % poly.length];
            float da = (ax - mx) * nx + (ay - my) * ny, db = (bx - mx) * nx + (by - my) * ny;
            if (da >= 0) {
                out[k++] = ax;
                out[k++] = ay;
            }
            // An intersection is added only on a strict sign change, so a vertex lying on the line
            // (da=0) is kept once, not twice.
            if (da * db < 0) {
                float t = da / (da - db);
                out[k++] = ax + t * (bx - ax);
                out[k++] = ay + t * (by - ay);
            }
        }
        return Arrays.copyOf(out, k);
    }

    private void toPath(float[] poly) {
        path.reset();
        for (int i = 0; i < poly.length; i += 2) {
            if (i == 0) {
                path.moveTo(poly[i], poly[i + 1]);
            } else {
                path.lineTo(poly[i], poly[i + 1]);
            }
        }
        path.close();
    }
}
