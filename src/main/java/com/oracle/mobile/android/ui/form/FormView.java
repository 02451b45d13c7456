package com.oracle.mobile.android.ui.form;

import android.view.View;
import android.view.ViewGroup;

/**
 * The interface that is to be implemented by specific form layout classes as a contract between them and the code
 * that uses the form.
 */
public interface FormView {
    /**
     * {@link View} instances as "fields" to extract values from these "fields" later
     */
    Iterable<View> getViewsForFields();

    /**
     * Sets the adapter providing the form fields; it is up to the specific class implementing this interface to
     * decide how the form is rebuilt from it.
     */
    void setAdapter(FormAdapter adapter);

    /**
     * Gives access to the actual implementation
     */
    ViewGroup asView();
}
