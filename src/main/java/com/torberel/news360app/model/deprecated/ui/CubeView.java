/*
 * A FrameLayout that shows one side view at a time and swaps to a neighbouring side with a 3D flip
 * around the X axis, like turning a cube. A CubeViewListener supplies the side count and the side
 * views. reloadData attaches the side at currentSideIndex. A rotation, started by a vertical swipe
 * or by rotate, fetches the next or previous side and animates both with paired
 * CubeFlipAnimations; when both finish, the new side is kept and the old one detached. The drag
 * start and end points are kept in shared fields, read both by the swipe decision and by the
 * drag-following static transformation.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class CubeView extends FrameLayout implements Animation.AnimationListener {

    public static final float MIN_END_ANLGE = 0f;

    public static final float MAX_START_ANLGE = 90f;

    public static final String TAG = "Cube";

    /**
     * Static, and overwritten by each constructor with the device's scaled touch slop in pixels; a
     * vertical drag must exceed it to count as a swipe.
     */
    public static float MIN_SCROLL_LENGTH;

    /**
     * The two shared animations are never started; getChildStaticTransformation reconfigures them
     * on every call to compute per-frame transforms while a drag is followed.
     */
    private static final CubeFlipAnimation staticInAnimation = new CubeFlipAnimation(0, 0, 0, true, true, null);

    private static final CubeFlipAnimation staticOutAnimation = new CubeFlipAnimation(0, 0, 0, false, true, null);

    private View currentSide;

    private int sideCount;

    private int currentSideIndex;

    private View nextSide;

    private CubeViewListener listener;

    /**
     * When true, the end of the rotation makes nextSide the current side; otherwise nextSide is
     * discarded.
     */
    private boolean switchOnAnimationEnd;

    /**
     * Each rotation starts two animations, so this rises to 2 and the rotation finishes only when
     * it falls back to 0; while it is non-zero, touches are not handled as rotation gestures.
     */
    private AtomicInteger runningAnimationsCount = new AtomicInteger(0);

    private RotationState rotationState = RotationState.Initial;

    /**
     * The from values are set on ACTION_DOWN and the to values on move or release; toY greater
     * than fromY (finger moving down) means clockwise.
     */
    private float fromPositionX, toPositionX;
    private float fromPositionY, toPositionY;

    /**
     * The Y at which a redraw was last requested, used to skip moves of a pixel or less.
     */
    private float lastDrawnY;

    public CubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setClickable(true);
        // Static child transformations are turned on only for the drag-following mode; with the
        // default hook returning false, getChildStaticTransformation is not used.
        setStaticTransformationsEnabled(isInteractiveRotationEnabled());
        MIN_SCROLL_LENGTH = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    View getCurrentSide() {
        return currentSide;
    }

    /**
     * Only stores the index; the shown side changes at the next reloadData.
     */
    public void setCurrentSideIndex(int currentSideIndex) {
        this.currentSideIndex = currentSideIndex;
    }

    public int getCurrentSideIndex() {
        return currentSideIndex;
    }

    public void removeAllSides() {
        if (currentSide != null) {
            detachSide(currentSide);
            currentSide = null;
        }

        if (nextSide != null) {
            detachSide(nextSide);
            nextSide = null;
        }
    }

    public void reloadData() {
        // Finishing first ensures that no pending animation end later swaps in a side from before
        // the reload.
        finishRotationImmediately();
        removeAllSides();

        if (listener != null) {
            sideCount = listener.getCubeSideCount(this);
            currentSide = listener.getCubeSide(this, currentSideIndex);

            attachSide(currentSide);
        }
    }

    void attachSide(View side) {
        // During a rotation in drag-following mode, the side is attached without the layout
        // request that addView makes; forceSideLayout gives it its size instead.
        if (rotationState != RotationState.Initial && isInteractiveRotationEnabled()) {
            attachViewToParent(side, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        } else {
            this.addView(side, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
    }

    void detachSide(View side) {
        if (side != null) {
            this.removeView(side);

            if (listener != null) {
                // The listener is told after removal, so it may reuse the detached view.
                listener.onCubeSideRemoved(this, side);
            }
        }
    }

    /**
     * Removing and re-adding moves the current side to the end of the child list and re-attaches
     * it in the way that matches the new rotation state.
     */
    void reattachSideIfNedded(View side) {
        if (side == null || !isInteractiveRotationEnabled()) {
            return;
        }

        this.removeView(side);

        attachSide(side);
    }

    /**
     * A direction state needs a positive sideCount, since the neighbour index is taken modulo it.
     * Example with 4 sides at index 0: clockwise fetches side 1 and counterclockwise fetches side
     * (0+4-1)%4 = 3. With only 2 sides both directions need side 1, so an existing nextSide is
     * kept.
     */
    void updateRotationStateAndRedraw(RotationState value) {
        if (rotationState != value) {
            rotationState = value;
            reattachSideIfNedded(currentSide);

            switch (rotationState) {
                case Initial:
                    if (nextSide != null) {
                        detachSide(nextSide);

                        nextSide = null;
                    }
                    break;

                case Clockwise:
                    if (sideCount > 2 && nextSide != null) {
                        detachSide(nextSide);

                        nextSide = null;
                    }

                    if (nextSide == null && listener != null) {
                        int index = (currentSideIndex + 1) % sideCount;

                        nextSide = listener.getCubeSide(this, index);

                        attachSide(nextSide);

                        forceSideLayout(nextSide);
                    }
                    break;

                case Conterclockwise:
                    if (sideCount > 2 && nextSide != null) {
                        detachSide(nextSide);

                        nextSide = null;
                    }

                    if (nextSide == null && listener != null) {
                        int index = (currentSideIndex + sideCount - 1) % sideCount;

                        nextSide = listener.getCubeSide(this, index);

                        attachSide(nextSide);

                        forceSideLayout(nextSide);
                    }
                    break;
            }
        }

        // Runs even when the state is unchanged, so repeated calls during a drag still trigger a
        // redraw.
        postInvalidate();
    }

    /**
     * Measures and lays out a freshly attached side at once to fill the padded area, so it has a
     * size before it is transformed or animated; with no padding on a 1080 by 1920 view it is
     * placed at 0,0 with size 1080 by 1920.
     */
    void forceSideLayout(View view) {
        int l = getPaddingLeft();
        int t = getPaddingTop();

        int r = getPaddingRight();
        int b = getPaddingBottom();

        int w = getWidth() - l - r;
        int h = getHeight() - t - b;

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(l, t, l + w, t + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a rotation is animating, user rotation is off or there is no side, the event gets
        // only the default FrameLayout handling.
        if (runningAnimationsCount.get() != 0 || !isUserRotationEnabled() || currentSide == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDownEvent(event);
                // Down and move events still reach the FrameLayout handling, so this clickable
                // view keeps its normal press behaviour.
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                onMoveEvent(event);
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_UP:
                toPositionX = event.getX();
                toPositionY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel collapses the end point onto the start, so the distance is zero and the
                // gesture falls to the reset branch.
                toPositionX = fromPositionX;
                toPositionY = fromPositionY;
                break;

            default:
                return super.onTouchEvent(event);
        }

        // A swipe counts only if the vertical distance beats both the slop and the horizontal
        // distance. Example with slop 16, from (100,200) to (110,300): dy 100 is more than 16, and
        // dx 10 is less than 100, so the view rotates clockwise.
        boolean longEnough = Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH;
        boolean upVertically = Math.abs(fromPositionX - toPositionX) < Math.abs(fromPositionY - toPositionY);

        if (longEnough && upVertically) {
            boolean isRotating = rotationState != RotationState.Initial;
            boolean clockwise = fromPositionY < toPositionY;
            float interval = 0f;
            if (isInteractiveRotationEnabled()) {
                // The part of the height already dragged past the slop, so the animation resumes
                // where the finger left off. Example: dy 100, slop 16 and height 840 give 0.1, and
                // the flip then runs 450 ms instead of 500.
                interval = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / getHeight();
            }

            applyRotation(interval, clockwise, true);

            // A drag that already changed the state had its start reported by onMoveEvent, so the
            // start is reported here only for a swipe that had not yet begun rotating.
            if (!isRotating && listener != null) {
                listener.onRotationBegin(this, true);
            }
        } else {
            // A short or mostly horizontal gesture returns to Initial, which drops any neighbour
            // side already fetched.
            updateRotationStateAndRedraw(RotationState.Initial);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (runningAnimationsCount.get() != 0 || !isUserRotationEnabled() || currentSide == null) {
            return super.onInterceptTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDownEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onMoveEvent(event);
                
                // Once the vertical drag passes the slop, the gesture is taken from the children
                // so that the rest of it arrives at onTouchEvent.
                if (Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH) {
                    super.onInterceptTouchEvent(event);
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    void onDownEvent(MotionEvent event) {
        fromPositionX = event.getX();
        fromPositionY = event.getY();
        lastDrawnY = event.getY();
    }

    void onMoveEvent(MotionEvent event) {
        toPositionX = event.getX();
        toPositionY = event.getY();

        boolean isRotating = rotationState != RotationState.Initial;

        // The first move past the slop starts the rotation state only in drag-following mode;
        // otherwise isRotating just marks that the slop was passed.
        if (!isRotating) {
            boolean intervalExceeded = Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH;

            if (intervalExceeded && isInteractiveRotationEnabled()) {
                updateRotationStateAndRedraw(fromPositionY < toPositionY ? RotationState.Clockwise : RotationState.Conterclockwise);

                if (listener != null) {
                    listener.onRotationBegin(this, true);
                }
            }

            isRotating = intervalExceeded;
        }

        // In drag-following mode, re-applying the direction fetches the other neighbour when the
        // finger crosses back over its start point, and the posted invalidate recomputes the
        // static transforms.
        if (isRotating && Math.abs(lastDrawnY - toPositionY) > 1f) {
            lastDrawnY = toPositionY;

            if (isInteractiveRotationEnabled()) {
                updateRotationStateAndRedraw(fromPositionY < toPositionY ? RotationState.Clockwise : RotationState.Conterclockwise);
            }
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
        if (rotationState == RotationState.Initial) {
            return false;
        }

        boolean clockwise = fromPositionY < toPositionY;
        // Same progress as in onTouchEvent, but measured against the child's height and clamped to
        // the range 0 to 1.
        float interval = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / child.getHeight();

        if (interval < 0) {
            interval = 0f;
        } else if (interval > 1f) {
            interval = 1f;
        }

        // Integer division happens before the float conversion, so a width of 1081 gives a center
        // of 540.0.
        float centerX = child.getWidth() / 2;
        float centerY = child.getHeight() / 2;

        // The current side follows the outgoing flip and the next side the incoming one; any other
        // child is left untransformed.
        if (child == currentSide) {
            staticOutAnimation.setCenter(centerX, centerY);
            staticOutAnimation.setClockwise(clockwise);
            staticOutAnimation.applyTransformation(interval, transformation);

            return true;
        } else if (child == nextSide) {
            staticInAnimation.setCenter(centerX, centerY);
            staticInAnimation.setClockwise(clockwise);
            staticInAnimation.applyTransformation(interval, transformation);

            return true;
        }

        return false;
    }

    private void applyRotation(float fixedInterval, boolean clockwise, boolean switchOnAnimationEnd) {
        // Setting the state fetches nextSide, which needs a listener; both sides must exist before
        // their animations start below.
        updateRotationStateAndRedraw(clockwise ? RotationState.Clockwise : RotationState.Conterclockwise);

        float centerX = currentSide.getWidth() / 2.0f;
        float centerY = currentSide.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        CubeFlipAnimation rotateIn = new CubeFlipAnimation(fixedInterval, centerX, centerY, true, clockwise, this);
        CubeFlipAnimation rotateOut = new CubeFlipAnimation(fixedInterval, centerX, centerY, false, clockwise, this);

        this.switchOnAnimationEnd = switchOnAnimationEnd;

        currentSide.startAnimation(rotateOut);
        nextSide.startAnimation(rotateIn);

        // The index moves at the start of the animation, so getCurrentSideIndex already reports
        // the target side while it plays. Example with 5 sides at index 0, counterclockwise:
        // (0+5-1)%5 = 4.
        if (switchOnAnimationEnd) {
            int sideDelta = clockwise ? currentSideIndex + 1 : currentSideIndex + sideCount - 1;
            currentSideIndex = sideDelta % sideCount;
        }
    }

    public void rotate(boolean clockwise) {
        if (currentSide != null) {
            // A programmatic rotation starts from progress 0 and so runs the full 500 ms.
            applyRotation(0f, clockwise, true);

            if (listener != null) {
                listener.onRotationBegin(this, false);
            }
        }
    }

    public RotationState getRotationState() {
        return rotationState;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        runningAnimationsCount.incrementAndGet();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The decrement is posted to the view's message queue, so sides are detached after the
        // animation callback has returned.
        post(finishAnimationRunnable);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //NO-OP
    }
    
    private Runnable finishAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the second of the two animation ends finishes the rotation.
            if (runningAnimationsCount.decrementAndGet() == 0) {
                onRotationAnimationFinished();
            }
        }
    };

    /**
     * Keeps nextSide as the new current side or discards it, then returns to Initial, which
     * re-attaches the current side, and reports the end.
     */
    void onRotationAnimationFinished() {
        if (nextSide != null) {
            if (switchOnAnimationEnd) {
                switchOnAnimationEnd = false;

                detachSide(currentSide);

                currentSide = nextSide;
            } else {
                detachSide(nextSide);
            }
            
            nextSide = null;
        }

        updateRotationStateAndRedraw(RotationState.Initial);

        if (listener != null) {
            listener.onRotationEnd(this);
        }
    }

    public void finishRotationImmediately() {
        if (rotationState != RotationState.Initial) {

            // Clearing each animation's listener prevents a late onAnimationEnd from finishing the
            // same rotation a second time.
            if (currentSide != null && currentSide.getAnimation() != null) {
                currentSide.getAnimation().setAnimationListener(null);
                currentSide.setAnimation(null);
            }

            if (nextSide != null && nextSide.getAnimation() != null) {
                nextSide.getAnimation().setAnimationListener(null);
                nextSide.setAnimation(null);
            }
            
            runningAnimationsCount.set(0);
            removeCallbacks(finishAnimationRunnable);

            // switchOnAnimationEnd is still set here, so the target side becomes current, matching
            // the index that applyRotation already advanced.
            onRotationAnimationFinished();
        }
    }

    public void setListener(CubeViewListener listener) {
        this.listener = listener;
    }
    
    /**
     * Hook for subclasses; it is also read in the constructor, and false means the view does not
     * follow the finger and only animates after release.
     */
    protected boolean isInteractiveRotationEnabled() {
        return false;
    }
    
    protected boolean isUserRotationEnabled() {
        return true;
    }

    /**
     * Rotations ask getCubeSide only for indices computed modulo the side count; onRotationBegin
     * gets true for swipes and false for rotate.
     */
    public static interface CubeViewListener {
        public int getCubeSideCount(CubeView cubeView);
        public View getCubeSide(CubeView cubeView, int index);

        void onCubeSideRemoved(CubeView cubeView, View cube);

        void onRotationEnd(CubeView cubeView);
        void onRotationBegin(CubeView cubeView, boolean interactive);
    }

    public static enum RotationState {
        Clockwise, Conterclockwise, Initial
    }

    public static class CubeFlipAnimation extends Animation {
        
        /**
         * The duration in milliseconds of a flip that starts from progress 0.
         */
        public final static int FULL_DURATION = 500;

        private final float fixedInterval;

        private float fromDegrees, toDegrees;
        private float centerX;
        private float centerY;
        private Camera camera;
        private boolean isClockwise;
        private final boolean isIn;

        /**
         * Creates a new 3D animation that flips a cube side around the X axis.
         * 
         * @param interval already covered part of the rotation, clamped to [0, 1]; shortens the duration
         * @param centerX The X center of the side
         * @param centerY The Y center of the side
         * @param isIn whether the side is rotating into view
         */
        public CubeFlipAnimation(float interval, float centerX, float centerY, boolean isIn, boolean isClockwise, Animation.AnimationListener listener) {
            // Clamps the progress already covered to the range 0 to 1.
            if (interval < 0) {
                interval = 0f;
            } else if (interval > 1f) {
                interval = 1f;
            }

            this.fixedInterval = interval;
            // A clockwise flip runs from 90 to 0 degrees, and a counterclockwise flip from 0 to
            // 90.
            this.fromDegrees = isClockwise ? CubeView.MAX_START_ANLGE : CubeView.MIN_END_ANLGE;
            this.toDegrees = isClockwise ? CubeView.MIN_END_ANLGE : CubeView.MAX_START_ANLGE;
            this.centerX = centerX;
            this.centerY = centerY;
            this.isClockwise = isClockwise;
            this.isIn = isIn;

            camera = new Camera();

            // The duration shrinks with the covered part; an interval of 0.25 gives 375 ms.
            int duration = (int)(FULL_DURATION * (1f - fixedInterval));

            setDuration(duration);
            setAnimationListener(listener);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Maps animation time onto the part that remains; with fixedInterval 0.25, a time of
            // 0.5 becomes 0.625.
            interpolatedTime = fixedInterval + interpolatedTime * (1f - fixedInterval);

            // The in and out sides use slightly different curves. Example: clockwise and incoming
            // at 0.5, 0.5 raised to 1.1 is about 0.4665, so the angle is 90 minus 41.99, about
            // 48.0 degrees.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * (float)Math.pow(interpolatedTime, isIn ? 1.1 : 0.9);
            float centerX = this.centerX;
            float centerY = this.centerY;
            Camera camera = this.camera;
            final Matrix matrix = t.getMatrix();

            camera.save();
            camera.rotateX(isIn != isClockwise ? degrees - 90 : degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // A side entering clockwise or leaving counterclockwise hinges on its bottom edge.
            // Example, height 800, entering clockwise at time 0.25: the shift is 800 times (0.25
            // minus 1), which is -600, so the side starts above and slides down into place.
            if (isIn == isClockwise) {
                // pre translate
                matrix.preTranslate(-centerX, -centerY * 2f);

                // reset position
                matrix.postTranslate(centerX, centerY * 2f);

                // move to just outside/inside of the visible area of view
                matrix.postTranslate(0.0f, centerY * 2f * (isClockwise ? interpolatedTime - 1f : -interpolatedTime));
            } else {
                // same thing, rotating around the top edge
                matrix.preTranslate(-centerX, 0f);
                matrix.postTranslate(centerX, 0f);
                // With height 800, a side leaving clockwise at time 0.25 is shifted down by 200; a
                // side entering counterclockwise starts a full height below.
                matrix.postTranslate(0.0f, centerY * 2f * (isClockwise ? interpolatedTime : 1f - interpolatedTime));
            }
        }

        public void setCenter(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        /**
         * Also resets the angle range exactly as the constructor does, so the shared static
         * animations can switch direction between draws.
         */
        public void setClockwise(boolean isClockwise) {
            this.isClockwise = isClockwise;

            this.fromDegrees = isClockwise ? CubeView.MAX_START_ANLGE : CubeView.MIN_END_ANLGE;
            this.toDegrees = isClockwise ? CubeView.MIN_END_ANLGE : CubeView.MAX_START_ANLGE;
        }
    }
}
