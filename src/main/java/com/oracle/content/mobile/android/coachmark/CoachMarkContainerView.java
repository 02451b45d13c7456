package com.oracle.content.mobile.android.coachmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oracle.content.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen overlay that dims the screen, draws every coach mark on its own canvas and shows one
 * close button.
 */
public final class CoachMarkContainerView extends RelativeLayout implements View.OnClickListener {

    private Button closeButton;

    private int deviceOrientation;

    private LayoutInflater inflater;
    private Resources resources;
    private List<AbstractCoachMarkView> coachMarkViews = new ArrayList<AbstractCoachMarkView>();
    private DisplayMetrics displayMetrics;
    private ContainerClosedCallback callback;

    public CoachMarkContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    CoachMarkContainerView(Context context, boolean lastBubbleContainer, List<Target> targets,
                           ContainerClosedCallback callback,
                           int bottomOffset, int position) {
        super(context);

        this.callback = callback;
        // Orientation is captured once here and is not refreshed on later draws.
        this.deviceOrientation = context.getResources().getConfiguration().orientation;
        displayMetrics = getResources().getDisplayMetrics();

        inflater = LayoutInflater.from(context);
        resources = context.getResources();

        //create close button
        closeButton = (Button) inflater.inflate(R.layout.coach_marks_layout_close_button, null);
        int buttonText =
            lastBubbleContainer ? R.string.coach_marks_button_text_close : R.string.coach_marks_button_text_next;
        closeButton.setText(context.getResources().getString(buttonText));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // position is a RelativeLayout rule added next to ALIGN_PARENT_BOTTOM to set the button's
        // horizontal placement.
        layoutParams.addRule(position);
        // This is 12 raw pixels and is not density-scaled. bottomOffset is added to the bottom
        // margin only.
        int margin = Float.valueOf(12.0f).intValue();
        layoutParams.setMargins(margin, margin, margin, margin + bottomOffset);

        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(this);
        this.addView(closeButton);

        // Makes the overlay consume taps. onClick ignores them, because it reacts only to the
        // close button's id.
        setOnClickListener(this);

        for (Target target : targets) {
            createAndAddCoachMarkView(target);
        }

        //Software layer, so the CLEAR xfermode used for targets works on the dim background.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Helper method to create the coach mark view
     * which draws the bubble and TextView.
     * It adds this view to a List for
     * future operations on the CoachMarkContainerView
     *
     * @param target The target to create a CoachMarkView with
     */
    private void createAndAddCoachMarkView(Target target) {
        if (target instanceof CenterTarget) {
            coachMarkViews.add(new CoachMarkCenterView(inflater, resources, (CenterTarget) target));
        } else {
            coachMarkViews.add(new CoachMarkBubbleView(inflater, resources, target));
        }
    }

    /**
     * Add additional targets after creation.
     *
     * @param targets Extra targets to add to the coach mark container
     */
    public void createAndAddAdditionalCoachMarkViews(List<Target> targets) {
        for (Target target : targets) {
            createAndAddCoachMarkView(target);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.coach_marks_close_button) {
            //Hide the coachmark layer.
            setVisibility(View.GONE);
            callback.onCoachMarkContainerClosed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each coach mark's text is bounded by the container's own measure specs.
        for (AbstractCoachMarkView coachMarkView : coachMarkViews) {
            coachMarkView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With nothing to show, the overlay becomes invisible but keeps its layout space.
        if (coachMarkViews == null || coachMarkViews.size() < 1) {
            setVisibility(View.INVISIBLE);
        } else {

            //draw background colour
            canvas.drawColor(getResources().getColor(R.color.coach_marks_dim_background));

            int[] windowLocation = new int[2];
            // Read on every draw so the coach marks follow the container's current position in the
            // window.
            getLocationInWindow(windowLocation);

            for (AbstractCoachMarkView coachMarkView : coachMarkViews) {
                coachMarkView.draw(canvas, windowLocation, deviceOrientation, displayMetrics);
            }
        }
        // Children, the close button included, are drawn last so they are neither dimmed nor
        // cleared.
        super.dispatchDraw(canvas);
    }

    /**
     * A callback to inform if the coach
     * mark container view has been removed.
     */
    public interface ContainerClosedCallback {

        /**
         * Called when the user clicks the close button
         */
        public void onCoachMarkContainerClosed();
    }
}
