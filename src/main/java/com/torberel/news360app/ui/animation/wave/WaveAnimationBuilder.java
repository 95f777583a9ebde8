/*
 * Builds one AnimatorSet that staggers a per-view animator across a jagged grid of views, so the
 * effect spreads out from the top-left cell like a wave. buildAnimatorSet stores the grid and
 * computes each cell's delay, in frame units, from its row and column. It then asks the subclass's
 * createAnimator for each non-null view and schedules that animator. setReversed has to be called
 * before building, because fill and the subclasses read the flag while the animators are created.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class WaveAnimationBuilder {

    /**
     * Grid and per-cell timings are held between initialize and fill; each rebuild replaces them.
     */
    private View[][] views;
    private float[][] timings;
    private long frameDuration;
    private boolean isReversed = false;

    /**
     * These four values are passed to calculateTimings as its horizontalStep, horizontalWeight,
     * verticalStep and verticalWeight, in that order.
     */
    private float horizontalThreshold;
    private float horizontalStep;
    private float verticalThreshold;
    private float verticalStep;

    public WaveAnimationBuilder(){
        this(0f, 0f, 0f, 0f);
    }

    public WaveAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep){
        this.horizontalThreshold = horizontalThreshold;
        this.horizontalStep = horizontalStep;
        this.verticalThreshold = verticalThreshold;
        this.verticalStep = verticalStep;
    }

    /**
     * Every call recomputes the timings, so one builder can serve several grids, one after
     * another.
     */
    public AnimatorSet buildAnimatorSet(View[][] views, long frameDuration) {
        int totalDuration = initialize(views, frameDuration);
        AnimatorSet animatorSet = new AnimatorSet();
        fill(animatorSet, totalDuration);
        return animatorSet;
    }

    private int initialize(View[][] views, long frameDuration){
        this.views = views;
        this.frameDuration = frameDuration;

        timings = generateTimings(views);
        float timingCount = calculateTimings(
                timings,
                horizontalThreshold,
                horizontalStep,
                verticalThreshold,
                verticalStep) + 1;

        // The total is (largest timing + 1) frames, so the last cell still gets a full frame; e.g.
        // a maximum timing of 8.5 with 100 ms frames gives 950 ms. The result is cast to int.
        return (int) (frameDuration * timingCount);
    }

    protected abstract Animator createAnimator(View view);

    public boolean isReversed() {
        return isReversed;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    /**
     * Every animator is added with play and has no ordering link to the others, so the start
     * delays alone create the wave.
     */
    private void fill(AnimatorSet animatiorSet, int totalDuration){
        int i = 0;
        for (View[] viewRow : views) {
            int j = 0;
            for (View view : viewRow) {
                if (view != null) {
                    // Reversed delays mirror the forward ones, so the cell with the largest timing
                    // starts at 0; e.g. with a total of 950 and frames of 100, timing 8.5 gives
                    // 950-850-100 = 0 and timing 0 gives 850.
                    float startDelay = isReversed ?
                            totalDuration - timings[i][j] * frameDuration - frameDuration :
                            timings[i][j] * frameDuration;

                    Animator animator = createAnimator(view);
                    animator.setStartDelay((long) startDelay);
                    animator.setDuration(frameDuration);
                    animatiorSet.play(animator);
                }
                // j advances for null cells as well, which keeps timings[i][j] aligned with the
                // view's grid position.
                j++;
            }
            i++;
        }
    }

    /**
     * Mirrors the jagged row lengths of views, so every cell has a slot; the values are filled in
     * later by calculateTimings.
     */
    private float[][] generateTimings(View[][] views) {
        float[][] timings = new float[views.length][];
        for (int i = 0; i < views.length; i++) {
            timings[i] = new float[views[i].length];
        }
        return timings;
    }

    /**
     * Writes each cell's timing into input and returns the largest one, starting from 0; an empty
     * grid returns 0, so the total is one frame.
     */
    private float calculateTimings(float[][] input,
                                          float horizontalStep,
                                          float horizontalWeight,
                                          float verticalStep,
                                          float verticalWeight) {

        int rowCount = input.length;
        if (rowCount <= 0) {
            return 0;
        }

        float maxTiming = 0;
        for (int row = 0; row < rowCount; row++) {
            int len = input[row].length;
            for (int column = 0; column < len; column++) {
                float timing = calculateTiming(row,
                        column,
                        horizontalStep,
                        horizontalWeight,
                        verticalStep,
                        verticalWeight);

                maxTiming = Math.max(maxTiming, timing);
                input[row][column] = timing;
            }
        }

        return maxTiming;
    }

    /**
     * Row and column add up independently: row*verticalStep + max(0,row-1)*verticalWeight +
     * column*horizontalStep + max(0,column-1)*horizontalWeight. For example, with horizontal
     * values 1 and 0.5 and vertical values 2 and 0.5, row 2 and column 3 give 4 + 0.5 + 3 + 1 =
     * 8.5 frames.
     */
    private float calculateTiming(int row,
                                  int column,
                                  float horizontalStep,
                                  float horizontalWeight,
                                  float verticalStep,
                                  float verticalWeight) {
        float beginningWeight = row * verticalStep;
        float beginningInterval = Math.max(0, row - 1) * verticalWeight;

        float endWeight = column * horizontalStep;
        float endInterval = Math.max(0, column - 1) * horizontalWeight;

        return beginningWeight + beginningInterval + (endWeight + endInterval);
    }
}
