package com.oracle.mobile.android.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.content.mobile.R;

import org.apache.commons.lang.StringUtils;

/**
 * A view which would be initialized by {@link BoilerplateViewData} instance. 
 * {@link BoilerplateViewData} instance provides string/image resources which would
 * used to refresh the view. The view automatically gets refreshed
 * when the data provided by {@link BoilerplateViewData} is changed.
 */
public final class BoilerplateView extends LinearLayout {

    /**
     * Data source interface for boilerplate view
     */
    public interface BoilerplateViewData {
        /**Return the resource id of the image to display */
        int getBoilerplateImage();
        /**Return the string to show */
        String getBoilerplateText();
        /**Return the button text to show */
        String getBoilerplateButtonText();
        /**register the observer for notification */
        void registerDataSetObserver(DataSetObserver observer);
        /**unregister the observer for notification */
        void unregisterDataSetObserver(DataSetObserver observer);
    }

    /**
     * Simple implementation of the {@link BoilerplateViewData}
     */
    public static class SimpleBoilerplateViewData implements BoilerplateViewData {
        /**
         * update() hides the image only for -1, so callers pass -1 to show no image.
         */
        private int boilerplateImage = 0;
        private String boilerplateText = null;
        private final DataSetObservable dataSetObservable =  new DataSetObservable();

        /**
         * Set the boilerplate view content.
         * @param boilerplateImage
         * @param boilerplateText
         */
        public void setBoilerplateContent(int boilerplateImage, String boilerplateText) {
            this.boilerplateImage = boilerplateImage;
            this.boilerplateText = boilerplateText;
            // Each attached BoilerplateView re-runs update() and requests layout.
            this.dataSetObservable.notifyChanged();
        }

        @Override
        public int getBoilerplateImage() {
            return this.boilerplateImage;
        }

        @Override
        public String getBoilerplateText() {
            return this.boilerplateText;
        }

        /**
         * Null keeps the view's button hidden.
         */
        @Override
        public String getBoilerplateButtonText() {
            // Default has no button text
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.unregisterObserver(observer);
        }

    }

    private BoilerplateViewData data;
    private ImageView imageView;
    private TextView textView;
    private Button button;
    /**
     * update() shows the button only when a listener is set and the button text is non-empty.
     */
    private boolean buttonHasClickListener = false;
    private boolean attached = false;

    public BoilerplateView(Context context) {
        this(context, null);
    }

    public BoilerplateView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.boilerplateStyle);
        // onFinishInflate runs only when this view is itself inflated from XML, so the child
        // fields are also assigned here for views built from code.
        LayoutInflater.from(context).inflate(R.layout.boilerplate_view, this, true);
        this.imageView = (ImageView) findViewById(R.id.boilerplate_image);
        this.textView = (TextView) findViewById(R.id.boilerplate_text);
        this.button = (Button) findViewById(R.id.boilerplate_button);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = (ImageView) findViewById(R.id.boilerplate_image);
        this.textView = (TextView) findViewById(R.id.boilerplate_text);
        this.button = (Button) findViewById(R.id.boilerplate_button);
    }

    /**
     * Returns the {@link BoilerplateViewData} instance associated with this
     * view.
     */
    public BoilerplateViewData getData() {
        return data;
    }

    /**
     * Sets the data source that provides the data for the view.
     */
    public void setData(BoilerplateViewData data) {
        // While attached, the observer moves to the new data and the view is refreshed.
        if (attached && this.data != null) {
            this.data.unregisterDataSetObserver(dataSetObserver);
        }
        this.data = data;
        if (attached && data != null) {
            update();
            data.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Register the callback to be invoked when this boilerplate view's button is clicked.
     */
    public void setOnButtonClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
        // Button visibility is recomputed only in update(), so a listener set later shows the
        // button at the next update.
        buttonHasClickListener = l != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Refreshes first so changes made while detached are shown, then listens for later ones.
        if (data != null) {
            update();
        }

        if (data != null) {
            data.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (data != null) {
            data.unregisterDataSetObserver(dataSetObserver);
        }
    }

    /**
     * These getters require data to be set; update() calls them without a null check.
     */
    public int getBoilerplateImage() {
        return data.getBoilerplateImage();
    }

    public String getBoilerplateText() {
        return data.getBoilerplateText();
    }

    public String getBoilerplateButtonText() {
        return data.getBoilerplateButtonText();
    }

    private final DataSetObserver dataSetObserver =
            new DataSetObserver() {
                @Override
                public void onChanged() {
                    update();
                    // New text or a new image can change the view's size.
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    // Invalidation is handled the same way as a change.
                    onChanged();
                }
            };


    /**
     * Updates this view. This method is called when the view is attached
     * to a window and when the data changes.
     */
    public void update() {
        // Image
        int boilerplateImage = getBoilerplateImage();
        if (boilerplateImage != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(boilerplateImage);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Text
        String boilerplateText = getBoilerplateText();
        // The text is parsed as HTML, so markup characters in it are interpreted rather than
        // shown.
        textView.setText(boilerplateText != null ? Html.fromHtml(boilerplateText) : null);

        // Button
        String buttonText = getBoilerplateButtonText();
        if (buttonHasClickListener && !StringUtils.isEmpty(buttonText)) {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);
        } else {
            button.setVisibility(View.GONE);
        }
    }

}
