/*
 * Draws one of a fixed set of named line icons as a custom Android view, picking the shape with a
 * string switch in onDraw. The constructor stores the icon name and colour once, and onDraw maps a
 * 24-unit design grid onto the view, resets the shared paint, and then draws the chosen shape. The
 * polyline helper serves most shapes and shares the same Path and Paint, so a shape that builds
 * its own path must draw it before calling polyline. Names that match no case fall back to a plain
 * envelope.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.rallavia.gurumail.MainActivity;

public final class IconView extends View {
    public final String iconName;
    public final int iconColor;
    /**
     * A single paint is reused by every shape. onDraw resets its colour, style, width, cap and
     * join on each pass, but text size, typeface and alignment set by the text icons stay on it.
     * Since iconName is final, each pass takes the same branch and sets them again.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path shared by the shape cases and polyline. polyline resets it, so any path built
     * by hand must already have been drawn before polyline runs.
     */
    public final Path path = new Path();

    public IconView(MainActivity activity, String iconName, int color) {
        super(activity);
        this.iconName = iconName;
        this.iconColor = color;
        // Screen readers skip this view, so the icon adds no description of its own.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    // Draws connected line segments through the given x/y coordinate pairs.
    public final void polyline(Canvas canvas, float... values) {
        // values must hold an even count of at least two numbers. An odd count throws
        // ArrayIndexOutOfBoundsException at index + 1, and fewer than two fails on the first
        // moveTo. For example, 4,7,12,13,20,7 strokes 4,7 to 12,13 to 20,7, which is the envelope
        // flap. The path is left open, so the first and last points are not joined.
        path.reset();
        path.moveTo(values[0], values[1]);
        for (int index = 2; index < values.length; index += 2) {
            path.lineTo(values[index], values[index + 1]);
        }
        canvas.drawPath(path, strokePaint);
    }

    // Icons are drawn on a 24x24 grid, scaled and centred in the view.
    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 26 rather than 24 leaves one grid unit of margin on each side. For a 52 by
        // 40 view, scale is 40/26 ≈ 1.54, so the icon is about 36.9 px. Translation is then about
        // 7.5 px horizontally and 1.5 px vertically, which centres it. A zero-sized view gets
        // scale 0 and draws nothing visible.
        float scale = Math.min(getWidth(), getHeight()) / 26f;
        // Paired with the restore at the end, so the translate and scale, and any nested
        // transform, do not leak into later drawing on this canvas.
        canvas.save();
        canvas.translate((getWidth() - 24f * scale) / 2f, (getHeight() - 24f * scale) / 2f);
        canvas.scale(scale, scale);
        // Style is reset to STROKE on every pass because several cases switch the paint to FILL
        // partway through. Without the reset, the next draw of "unread" would fill its envelope.
        strokePaint.setColor(iconColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width is in grid units and is scaled with the canvas, so lines thicken as the view
        // grows.
        strokePaint.setStrokeWidth(1.9f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Envelope body shared by the mail group, "read", "copy_address" and the fallback.
        RectF envelope = new RectF(3, 5, 21, 19);
        // Arrow cases do not fall through. A null iconName makes the string switch throw
        // NullPointerException.
        switch (iconName) {
        case "mail", "unread", "inbox", "unified" -> {
            canvas.drawRoundRect(envelope, 2, 2, strokePaint);
            polyline(canvas, 4, 7, 12, 13, 20, 7);
            // The unread marker is a solid dot over the envelope's top-right corner.
            if ("unread".equals(iconName)) { strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(19, 4, 2.1f, strokePaint); }
        }
        case "sticker" -> {
            path.reset();
            // Ten vertices at 36° steps start at the top (-90°) and alternate between radius 9.5
            // and 8.1, which gives a nearly round five-point badge. At i=0 the point is (12, 2.5).
            // At i=1 the angle is -54° and the radius 8.1, giving about (16.76, 5.45).
            for (int i = 0; i < 10; i++) { double angle = -Math.PI/2 + i * Math.PI/5; float radius = (i % 2 == 0) ? 9.5f : 8.1f; float x = 12 + (float)Math.cos(angle)*radius, y = 12 + (float)Math.sin(angle)*radius; if(i==0) path.moveTo(x,y); else path.lineTo(x,y); }
            path.close(); canvas.drawPath(path, strokePaint);
            path.reset();
            // The same loop with radii 4 and 1.8 gives a small, sharp star that is filled inside
            // the badge.
            for (int i = 0; i < 10; i++) { double angle = -Math.PI/2 + i * Math.PI/5; float radius = (i % 2 == 0) ? 4 : 1.8f; float x = 12 + (float)Math.cos(angle)*radius, y = 12 + (float)Math.sin(angle)*radius; if(i==0) path.moveTo(x,y); else path.lineTo(x,y); }
            path.close(); strokePaint.setStyle(Paint.Style.FILL); canvas.drawPath(path, strokePaint);
        }
        // The closed cloud outline is drawn first, then the arrow shaft and head, because polyline
        // resets the path.
        case "backup" -> { path.reset(); path.moveTo(6,18); path.cubicTo(2,18,3,12,7,12); path.cubicTo(7,6,16,5,18,11); path.cubicTo(23,11,23,18,19,18); path.close(); canvas.drawPath(path, strokePaint); polyline(canvas,12,20,12,12,9,15); polyline(canvas,12,12,15,15); }
        case "outline" -> { canvas.drawRoundRect(new RectF(4,4,20,20),2,2,strokePaint); polyline(canvas,8,8,16,8,16,16,8,16,8,8); }
        case "search" -> { canvas.drawCircle(10,10,6.5f,strokePaint); polyline(canvas,15,15,21,21); }
        // The eyes are stroked circles of radius 0.8. The 1.9 stroke covers their centres, so they
        // render as dots.
        case "reaction" -> { canvas.drawCircle(12,12,9,strokePaint); canvas.drawCircle(9,10,.8f,strokePaint); canvas.drawCircle(15,10,.8f,strokePaint); path.reset(); path.moveTo(8,14); path.quadTo(12,19,16,14); canvas.drawPath(path, strokePaint); }
        case "archive" -> { canvas.drawRoundRect(new RectF(4,9,20,20),2,2,strokePaint); canvas.drawRoundRect(new RectF(3,5,21,10),1.5f,1.5f,strokePaint); polyline(canvas,9,13,15,13); }
        case "more" -> { strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(5,12,1.5f,strokePaint); canvas.drawCircle(12,12,1.5f,strokePaint); canvas.drawCircle(19,12,1.5f,strokePaint); }
        case "contact" -> { path.reset(); path.moveTo(4,5); path.lineTo(20,5); path.lineTo(20,17); path.lineTo(10,17); path.lineTo(5,21); path.lineTo(6,17); path.close(); canvas.drawPath(path, strokePaint); strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(9,11,1,strokePaint); canvas.drawCircle(12,11,1,strokePaint); canvas.drawCircle(15,11,1,strokePaint); }
        case "read" -> { canvas.drawRoundRect(envelope, 2, 2, strokePaint); polyline(canvas, 4, 7, 12, 13, 20, 7); canvas.drawCircle(19, 18, 3, strokePaint); }
        case "send" -> { strokePaint.setStyle(Paint.Style.FILL); path.reset(); path.moveTo(2,3); path.lineTo(23,12); path.lineTo(2,21); path.lineTo(5,13); path.lineTo(15,12); path.lineTo(5,11); path.close(); canvas.drawPath(path, strokePaint); }
        // Both names share one arm, which branches on the name: reply is a filled curved arrow and
        // forward is an open stroked outline.
        case "reply", "forward" -> {
            if ("reply".equals(iconName)) {
                strokePaint.setStyle(Paint.Style.FILL); path.reset(); path.moveTo(10,4); path.lineTo(2,12); path.lineTo(10,20); path.lineTo(10,16); path.cubicTo(15,16,18,17,22,21); path.cubicTo(21,14,17,10,10,9); path.close(); canvas.drawPath(path, strokePaint);
            } else {
                polyline(canvas, 3, 12, 11, 12, 11, 7, 21, 14, 11, 21, 11, 16, 5, 16);
            }
        }
        case "star" -> {
            path.reset();
            // Alternating radii 9 and 4 give a classic five-point star, filled. The first vertex
            // is (12, 3).
            for (int i = 0; i < 10; i++) { double angle = -Math.PI/2 + i * Math.PI/5; float radius = (i % 2 == 0) ? 9 : 4; float x = 12 + (float)Math.cos(angle)*radius, y = 12 + (float)Math.sin(angle)*radius; if(i==0) path.moveTo(x,y); else path.lineTo(x,y); }
            path.close(); strokePaint.setStyle(Paint.Style.FILL); canvas.drawPath(path, strokePaint);
        }
        case "important" -> {
            strokePaint.setStyle(Paint.Style.FILL); path.reset();
            // A five-point star built from fixed grid coordinates rather than the radius loop,
            // filled.
            path.moveTo(12,2); path.lineTo(15,9); path.lineTo(22,9); path.lineTo(17,14); path.lineTo(19,22); path.lineTo(12,18); path.lineTo(5,22); path.lineTo(7,14); path.lineTo(2,9); path.lineTo(9,9); path.close(); canvas.drawPath(path, strokePaint);
        }
        case "calendar" -> { canvas.drawRoundRect(new RectF(3,5,21,21), 2, 2, strokePaint); polyline(canvas,3,9,21,9); polyline(canvas,8,3,8,7); polyline(canvas,16,3,16,7); canvas.drawCircle(8,13,.8f,strokePaint); canvas.drawCircle(13,13,.8f,strokePaint); canvas.drawCircle(17,13,.8f,strokePaint); }
        case "image" -> { canvas.drawRoundRect(new RectF(3,4,21,20), 2,2,strokePaint); canvas.drawCircle(16,8,1.5f,strokePaint); polyline(canvas,5,17,10,12,13,15,16,12,20,17); }
        case "trash" -> { polyline(canvas,4,6,20,6); polyline(canvas,9,3.5f,15,3.5f); canvas.drawRoundRect(new RectF(6.5f,8,17.5f,21),2,2,strokePaint); polyline(canvas,10,11,10,18); polyline(canvas,14,11,14,18); }
        case "block_contact" -> { strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(8,7,3,strokePaint); path.reset(); path.moveTo(2.5f,19); path.cubicTo(2.5f,13,13.5f,13,13.5f,19); path.close(); canvas.drawPath(path, strokePaint); strokePaint.setStyle(Paint.Style.STROKE); canvas.drawCircle(17,16,5,strokePaint); polyline(canvas,13.5f,19.5f,20.5f,12.5f); }
        case "copy_address" -> { canvas.drawRoundRect(envelope,2,2,strokePaint); polyline(canvas,4,7,12,13,20,7); canvas.drawCircle(18,18,4,strokePaint); polyline(canvas,18,16,18,18); strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(18,20,.8f,strokePaint); }
        case "copy_body" -> { canvas.drawRoundRect(new RectF(5,3,19,21),2,2,strokePaint); polyline(canvas,8,8,16,8); polyline(canvas,8,12,16,12); polyline(canvas,8,16,14,16); canvas.drawRoundRect(new RectF(10,10,22,22),2,2,strokePaint); polyline(canvas,13,14,19,14); polyline(canvas,13,17,18,17); }
        case "quick_reply" -> { canvas.drawRoundRect(new RectF(2.5f,4,21.5f,17),3,3,strokePaint); polyline(canvas,7,17,6,21,11,17); strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(8,10,1,strokePaint); canvas.drawCircle(12,10,1,strokePaint); canvas.drawCircle(16,10,1,strokePaint); }
        // The inner save and restore rotate only the two rounded links and their bar by -42° about
        // the grid centre. This returns the canvas to the scaled grid before the outer restore.
        case "link" -> { canvas.save(); canvas.rotate(-42,12,12); canvas.drawRoundRect(new RectF(3,8,14,16),4,4,strokePaint); canvas.drawRoundRect(new RectF(10,8,21,16),4,4,strokePaint); polyline(canvas,8,12,16,12); canvas.restore(); }
        case "news", "draft" -> { path.reset(); path.moveTo(6,3); path.lineTo(15,3); path.lineTo(19,7); path.lineTo(19,21); path.lineTo(6,21); path.close(); canvas.drawPath(path, strokePaint); polyline(canvas,15,3,15,7,19,7); polyline(canvas,9,12,16,12); polyline(canvas,9,16,16,16); }
        case "back" -> { polyline(canvas,19,12,5,12,11,6); polyline(canvas,5,12,11,18); }
        case "up" -> { canvas.drawCircle(12,12,9,strokePaint); polyline(canvas,12,18,12,7); polyline(canvas,7.5f,11.5f,12,7,16.5f,11.5f); }
        case "add" -> { canvas.drawCircle(12,12,9,strokePaint); polyline(canvas,12,7,12,17); polyline(canvas,7,12,17,12); }
        case "deselect" -> canvas.drawRoundRect(new RectF(3.5f,3.5f,20.5f,20.5f),3,3,strokePaint);
        case "select" -> { canvas.drawRoundRect(new RectF(3.5f,3.5f,20.5f,20.5f),3,3,strokePaint); polyline(canvas,7,12,10.5f,15.5f,17,8.5f); }
        case "close" -> { polyline(canvas,6,6,18,18); polyline(canvas,18,6,6,18); }
        // Arc angles are measured clockwise from 3 o'clock. Starting at 42° and sweeping 286°
        // leaves a 74° gap at the upper right, where the polyline adds the arrowhead.
        case "refresh" -> { canvas.drawArc(new RectF(4,4,20,20),42,286,false,strokePaint); polyline(canvas,17,3,21,4,20,8); }
        case "compose" -> { canvas.drawRoundRect(new RectF(4,4,17,20),2,2,strokePaint); polyline(canvas,8,8,13,8); polyline(canvas,8,12,12,12); polyline(canvas,14,18,21,11,18,8,11,15,10,19); }
        // Eight ticks at 45° steps run from radius 9 to 11. For i=0 the tick goes from (21,12) to
        // (23,12). Each tick is its own polyline call, so the path is reset every time.
        case "settings" -> { canvas.drawCircle(12,12,8,strokePaint); canvas.drawCircle(12,12,3,strokePaint); for(int i=0;i<8;i++){double angle=i*Math.PI/4; polyline(canvas,12+(float)Math.cos(angle)*9,12+(float)Math.sin(angle)*9,12+(float)Math.cos(angle)*11,12+(float)Math.sin(angle)*11);} }
        case "account" -> { canvas.drawCircle(12,8,3.5f,strokePaint); path.reset(); path.moveTo(4,21); path.cubicTo(4,12,20,12,20,21); canvas.drawPath(path, strokePaint); }
        case "folder" -> { path.reset(); path.moveTo(3,7); path.lineTo(9,7); path.lineTo(11,9); path.lineTo(21,9); path.lineTo(20,19); path.lineTo(4,19); path.close(); strokePaint.setStyle(Paint.Style.STROKE); canvas.drawPath(path, strokePaint); polyline(canvas,4,10,20,10); }
        case "restore" -> { path.reset(); path.moveTo(8,6); path.cubicTo(15,3,21,8,20,14); path.cubicTo(19,20,12,22,7,18); canvas.drawPath(path, strokePaint); polyline(canvas,8,3,4,7,9,8); }
        case "notification" -> { path.reset(); path.moveTo(6,17); path.lineTo(7,15); path.lineTo(7,10); path.cubicTo(7,3,17,3,17,10); path.lineTo(17,15); path.lineTo(19,17); path.close(); canvas.drawPath(path, strokePaint); canvas.drawCircle(12,20,1.2f,strokePaint); }
        // Text size 16 is in grid units. CENTER alignment makes x=12 the horizontal middle, and
        // y=18 is the baseline, not the top.
        case "help" -> { canvas.drawCircle(12,12,9,strokePaint); strokePaint.setStyle(Paint.Style.FILL); strokePaint.setTextSize(16); strokePaint.setTypeface(Typeface.DEFAULT_BOLD); strokePaint.setTextAlign(Paint.Align.CENTER); canvas.drawText("?",12,18,strokePaint); }
        // Same as "help" but with a slightly smaller glyph and a baseline one unit higher.
        case "guide" -> { canvas.drawCircle(12,12,9,strokePaint); strokePaint.setStyle(Paint.Style.FILL); strokePaint.setTextAlign(Paint.Align.CENTER); strokePaint.setTextSize(15); strokePaint.setTypeface(Typeface.DEFAULT_BOLD); canvas.drawText("?",12,17,strokePaint); }
        case "gemini" -> { strokePaint.setStyle(Paint.Style.FILL); path.reset(); path.moveTo(12,2); path.cubicTo(13,8,16,11,22,12); path.cubicTo(16,13,13,16,12,22); path.cubicTo(11,16,8,13,2,12); path.cubicTo(8,11,11,8,12,2); path.close(); canvas.drawPath(path, strokePaint); }
        case "home" -> { path.reset(); path.moveTo(3,11); path.lineTo(12,4); path.lineTo(21,11); path.lineTo(19,11); path.lineTo(19,20); path.lineTo(5,20); path.lineTo(5,11); path.close(); canvas.drawPath(path, strokePaint); polyline(canvas,10,20,10,14,14,14,14,20); }
        case "language" -> {
            canvas.drawCircle(12,12,9,strokePaint);
            canvas.drawOval(new RectF(8,3,16,21),strokePaint); polyline(canvas,4,9,20,9); polyline(canvas,4,15,20,15);
        }
        case "typography" -> {
            // Only the style is set back to STROKE afterwards. The bold typeface and 7-unit size
            // remain on the paint.
            strokePaint.setStyle(Paint.Style.FILL); strokePaint.setTypeface(Typeface.create("sans-serif",Typeface.BOLD)); strokePaint.setTextSize(10); canvas.drawText("A",3,17,strokePaint); strokePaint.setTextSize(7); canvas.drawText("a",13,17,strokePaint); strokePaint.setStyle(Paint.Style.STROKE);
        }
        // The palette outline is one closed path drawn before the three filled paint dots, and the
        // style is switched back to STROKE afterwards.
        case "palette" -> { path.reset(); path.moveTo(12,3); path.cubicTo(3,3,2,9,3,14); path.cubicTo(4,20,9,22,15,20); path.cubicTo(18,19,17,16,15,15); path.cubicTo(13,13,15,11,19,11); path.cubicTo(23,10,21,4,12,3); path.close(); canvas.drawPath(path, strokePaint); strokePaint.setStyle(Paint.Style.FILL); canvas.drawCircle(8,8,1,strokePaint); canvas.drawCircle(12,6.5f,1,strokePaint); canvas.drawCircle(16,8,1,strokePaint); strokePaint.setStyle(Paint.Style.STROKE); }
        case "schedule" -> { canvas.drawCircle(12,12,9,strokePaint); polyline(canvas,12,6,12,12,16,14); }
        case "chat" -> { canvas.drawRoundRect(new RectF(2.5f,4,16.5f,16),3,3,strokePaint); polyline(canvas,6,16,5,20,10,16); canvas.drawRoundRect(new RectF(9,9,22,20),3,3,strokePaint); polyline(canvas,14,20,13,22,18,20); }
        case "gesture" -> { canvas.drawRoundRect(new RectF(10,3,14,15),2,2,strokePaint); path.reset(); path.moveTo(10,11); path.lineTo(7,9); path.cubicTo(5,8,4,11,6,13); path.lineTo(10,20); path.cubicTo(11,22,17,22,18,19); path.lineTo(19,13); path.cubicTo(20,10,17,9,16,12); path.lineTo(14,14); canvas.drawPath(path, strokePaint); }
        case "spam" -> { canvas.drawCircle(12,12,9,strokePaint); polyline(canvas,6,6,18,18); }
        // Any unmatched name, including an empty string, gets an envelope with corner radius 3 and
        // a flap one unit lower than the mail icon.
        default -> { canvas.drawRoundRect(envelope,3,3,strokePaint); polyline(canvas,4,8,12,14,20,8); }
        }
        // Undoes the centring translate and grid scale applied before the switch.
        canvas.restore();
    }

}
