package com.jalrono.bus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.math.BigDecimal;

/**
 * Selection is held as two doubles normalized to 0..1. The setters keep 0 <= normalizedMin <=
 * normalizedMax <= 1, and values convert back to T only on read.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    public static final int HIGHLIGHT_COLOR = Color.argb(255, 51, 181, 229);

    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    /**
     * All sizes come from the normal thumb. The pressed bitmap is drawn at the same offsets.
     */
    private final float thumbWidth = thumbNormal.getWidth();
    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * thumbNormal.getHeight();
    /**
     * onDraw uses this as the track's full height. A 40 px thumb gives halfThumbHeight 20 and a 6
     * px track.
     */
    private final float trackHeight = 0.3f * halfThumbHeight;
    /**
     * Inset by half a thumb so thumbs at 0 and 1 stay fully inside the view.
     */
    private final float thumbPadding = halfThumbWidth;
    private final T minValue;
    private final T maxValue;
    private final double absoluteMin;
    private final double absoluteMax;
    private final NumberType numberType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    // 255 marks an invalid pointer id
    private int activePointerId = 255;
    private int touchSlop;
    private float touchX;
    private boolean isDragging;

    /**
     * Creates a new RangeSeekBar.
     *
     * @param context
     * @throws IllegalArgumentException
     *             Will be thrown if min/max value type is not one of Long,
     *             Double, Integer, Float, Short, Byte or BigDecimal.
     */
    public RangeSeekBar(T minValue, T maxValue, Context context) throws IllegalArgumentException {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        // The return type follows minValue alone. An unsupported type throws here, before any
        // state is used.
        absoluteMin = minValue.doubleValue();
        absoluteMax = maxValue.doubleValue();
        numberType = NumberType.typeOf(minValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }

    private final void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is false.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the currently-selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Sets the currently-selected min value.
     *
     * @param value
     *            New value for min.
     */
    public void setSelectedMinValue(T value) {
        // A zero-width range has no position to map to, so min pins to 0 and max to 1.
        if (absoluteMax - absoluteMin == 0.0D) {
            setNormalizedMinValue(0.0D);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Returns the currently-selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Sets the currently selected max value.
     *
     * @param value
     *            New value for Max.
     */
    public void setSelectedMaxValue(T value) {
        if (absoluteMax - absoluteMin == 0.0D) {
            setNormalizedMaxValue(1.0D);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex;
        final int action = event.getAction();
        // ACTION_MASK strips the pointer-index bits carried by multi-touch actions.
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
            activePointerId = event.getPointerId(event.getPointerCount() - 1);
            pointerIndex = event.findPointerIndex(activePointerId);
            touchX = event.getX(pointerIndex);
            pressedThumb = getPressedThumb(touchX);

            // Only handle thumb presses.
            if (pressedThumb == null)
                return super.onTouchEvent(event);

            setPressed(true);
            invalidate();
            startDragging();

            trackTouchEvent(event);

            // This keeps a scrolling parent from taking over the gesture once a thumb is held.
            disallowParentIntercept();
            break;

        case MotionEvent.ACTION_MOVE:
            if (pressedThumb != null) {
                if (isDragging) {
                    trackTouchEvent(event);
                } else {
                    // Start dragging once the touch has moved beyond the slop
                    pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float xDiff = Math.abs(x - touchX);
                    // Only horizontal travel counts. touchSlop is in pixels, already scaled for
                    // density.
                    if (xDiff > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDragging();
                        trackTouchEvent(event);
                        disallowParentIntercept();
                    }
                }

                // When enabled, this fires on every move while a thumb is held, even before
                // dragging starts.
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (isDragging) {
                trackTouchEvent(event);
                stopDragging();
                setPressed(false);
            } else {
                // A tap that never passed the slop still moves the held thumb to the touch
                // position.
                startDragging();
                trackTouchEvent(event);
                stopDragging();
            }
            pressedThumb = null;
            invalidate();
            // This fires even when no thumb was held, with unchanged values.
            if (listener != null)
                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            break;

        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = event.getPointerCount() - 1;
            touchX = event.getX(index);
            // The newest pointer becomes the active one.
            activePointerId = event.getPointerId(index);
            invalidate();
        } break;

        case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(event);
            invalidate();
            break;

        case MotionEvent.ACTION_CANCEL:
            if (isDragging) {
                stopDragging();
                setPressed(false);
            }
            invalidate();
            break;
        } // switch

        return true;
    }

    private final void onPointerUp(MotionEvent event) {
        // This is the index of the pointer leaving, not the active pointer.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private final void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);

        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void startDragging() {
        isDragging = true;
    }

    void stopDragging() {
        isDragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 px is used only when the width is unspecified. Height never exceeds the thumb's
        // height.
        int width = 200;
        int height = thumbNormal.getHeight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final RectF rect = new RectF(thumbPadding, (getHeight() - trackHeight) * 0.5f,
                getWidth() - thumbPadding, (getHeight() + trackHeight) * 0.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        canvas.drawRect(rect, paint);
        // draw seek bar active range line
        rect.left = normalizedToScreen(normalizedMin);
        rect.right = normalizedToScreen(normalizedMax);
        paint.setColor(HIGHLIGHT_COLOR);
        canvas.drawRect(rect, paint);
        // draw minThumb
        drawThumb(normalizedToScreen(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        // draw maxThumb
        drawThumb(normalizedToScreen(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        // Only normalized positions are saved, so a restored bar keeps fractions, not values.
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // This assigns directly, skipping the clamping setters and invalidate.
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the thumb
     *
     * @param value
     *            x-coordinate in screen space of the thumb's center
     * @param pressed
     *            is the thumb currently in "pressed" state?
     * @param canvas
     */
    private void drawThumb(float value, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, value - halfThumbWidth,
                0.5f * getHeight() - halfThumbHeight, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX
     *            The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(float touchX) {
        final boolean minHit = isThumbHit(touchX, normalizedMin);
        final boolean maxHit = isThumbHit(touchX, normalizedMax);
        Thumb closestThumb = null;
        if (minHit && maxHit) {
            // When both thumbs overlap, a touch in the right half takes MIN and one in the left
            // half takes MAX. At the right edge only MIN can move (left), and at the left edge
            // only MAX can move (right). The clamps would stall the other thumb.
            if (touchX / (float) getWidth() > 0.5f) {
                closestThumb = Thumb.MIN;
            } else {
                closestThumb = Thumb.MAX;
            }
        } else if (minHit) {
            closestThumb = Thumb.MIN;
        } else if (maxHit) {
            closestThumb = Thumb.MAX;
        }
        return closestThumb;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb
     * x-coordinate.
     *
     * @param touchX
     *            The x-coordinate in screen space to check.
     * @param normalizedX
     *            The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isThumbHit(float touchX, double normalizedX) {
        // The hit zone is one thumb width wide, horizontal only.
        return Math.abs(touchX - normalizedToScreen(normalizedX)) <= halfThumbWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get
     * invalidated when calling this method.
     *
     * @param value
     *            The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // With normalizedMax 0.6, a value of 0.8 gives 0.6 and -0.2 gives 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get
     * invalidated when calling this method.
     *
     * @param value
     *            The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // For an Integer bar from 0 to 100, 0.555 gives 55.5, truncated to 55.
        return (T) numberType.toNumber(absoluteMin + (absoluteMax - absoluteMin) * normalized);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value
     *            The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0.0 == absoluteMax - absoluteMin) {
            // prevent division by zero, simply return 0.
            return 0.0d;
        }
        // Values outside the range map below 0 or above 1. The setters clamp them.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord
     *            The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // Width 240 and padding 20 put 0.5 at 20 + 0.5 * 200 = 120.
        return (float) (thumbPadding + normalizedCoord * (getWidth() - 2 * thumbPadding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord
     *            The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than two paddings has no track, so every touch maps to 0.
        if (width <= 2 * thumbPadding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - thumbPadding) / (width - 2 * thumbPadding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Callback listener interface to notify about the changed values of the RangeSeekBar.
     *
     * @param <T>
     *            The Number type the RangeSeekBar has been declared with.
     */
    public static interface OnRangeSeekBarChangeListener<T> {
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Thumb constants (min and max).
     */
    private static enum Thumb {
        MIN, MAX;
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType typeOf(E number) throws IllegalArgumentException {
            if (number instanceof Long) {
                return LONG;
            } else if (number instanceof Double) {
                return DOUBLE;
            } else if (number instanceof Integer) {
                return INTEGER;
            } else if (number instanceof Float) {
                return FLOAT;
            } else if (number instanceof Short) {
                return SHORT;
            } else if (number instanceof Byte) {
                return BYTE;
            } else if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            } else {
                throw new IllegalArgumentException("Number class '" + number.getClass().getName()
                        + "' is not supported");
            }
        }

        public Number toNumber(double value) {
            switch (this) {
            case LONG:
                // Narrowing casts truncate toward zero. Short and byte wrap past their range, so
                // 200.0 as a byte becomes -56.
                return new Long((long) value);
            case DOUBLE:
                return value;
            case INTEGER:
                return new Integer((int) value);
            case FLOAT:
                return new Float(value);
            case SHORT:
                return new Short((short) value);
            case BYTE:
                return new Byte((byte) value);
            case BIG_DECIMAL:
                // The exact binary value is kept, so 0.1 yields a long decimal expansion.
                return new BigDecimal(value);
            }
            // This is reached for none of the listed constants. Java needs a return or throw after
            // the switch.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
} // class
