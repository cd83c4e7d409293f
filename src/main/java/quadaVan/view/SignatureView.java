package quadaVan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pad to sign on with a finger: each stroke is kept (with the pen width it was drawn with) so
 * that it can be undone and redone, and the strokes can be exported as a picture.
 */
public class SignatureView extends View {

    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke current;
    /** The pen width in dp. */
    private float penWidth = 6;
    private float lastX, lastY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The pen width (dp) of the strokes drawn from now on. */
    public void setPointSmose(float width) {
        penWidth = width;
    }

    /** Whether anything is drawn. */
    public boolean isDataModified() {
        return !strokes.isEmpty();
    }

    /** The box around the strokes drawn, pen width included, in the view's pixels. */
    public Rect computeBounds(Rect bounds) {
        RectF all = null;
        for (Stroke stroke : strokes) {
            RectF box = new RectF();
            stroke.path.computeBounds(box, true);
            float half = px(stroke.width) / 2;
            box.inset(-half, -half);
            if (all == null) {
                all = box;
            } else {
                all.union(box);
            }
        }
        Rect result = bounds == null ? new Rect() : bounds;
        if (all != null) {
            all.roundOut(result);
            result.intersect(0, 0, getWidth(), getHeight());
        } else {
            result.setEmpty();
        }
        return result;
    }

    /**
     * The strokes on a transparent picture, in the view's coordinates scaled so that the bounds
     * become width x height: the bounds' part lies at (bounds.left, bounds.top) times that scale.
     */
    public Bitmap exportBitmap(Rect bounds, int width, int height) {
        float scaleX = bounds.width() == 0 ? 1 : (float) width / bounds.width();
        float scaleY = bounds.height() == 0 ? 1 : (float) height / bounds.height();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(bounds.right * scaleX)),
                Math.max(1, (int) Math.ceil(bounds.bottom * scaleY)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        drawStrokes(canvas);
        return bitmap;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            paint.setStrokeWidth(px(stroke.width));
            canvas.drawPath(stroke.path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(penWidth);
                current.path.moveTo(x, y);
                // A tap leaves a dot.
                current.path.lineTo(x + 0.1f, y);
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current = null;
                }
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
