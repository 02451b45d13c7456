/*
 * Auto-complete field that shows its suggestions at once, with nothing typed, when clicked or when
 * it gains focus. A threshold of 0 and enoughToFilter returning true allow an empty query.
 * forceSuggestionQuery starts filtering by calling the base class's hidden text-change hooks
 * through reflection, as if the text had just changed.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.oracle.mobile.android.util.Reflect;

import java.lang.reflect.Method;

@SuppressWarnings("PMD.AvoidAccessibilityAlteration")
public class ImmediateAutoCompleteTextView extends AutoCompleteTextView implements View.OnClickListener {

    /**
     * Looked up once per class through reflection, because these base-class methods are not
     * public.
     */
    @SuppressWarnings("PMD.AvoidAccessibilityAlteration")
    private static final Method doBeforeTextChanged = Reflect.safeGetMethod(AutoCompleteTextView.class, "doBeforeTextChanged"); 
    @SuppressWarnings("PMD.AvoidAccessibilityAlteration")
    private static final Method doAfterTextChanged = Reflect.safeGetMethod(AutoCompleteTextView.class, "doAfterTextChanged"); 

    public ImmediateAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ImmediateAutoCompleteTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public ImmediateAutoCompleteTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public int getThreshold() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if(v==this) {
            forceSuggestionQuery();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Tests hasFocus() rather than the focused argument, so suggestions open only when the
        // view holds focus after the base handling.
        if(hasFocus()){
            forceSuggestionQuery();
        }
    }

    /**
     * Calls "before" then "after", the same order a real edit triggers them, so the base class
     * runs its filter on the current text.
     */
    private void forceSuggestionQuery() {
        Reflect.safeInvoke(doBeforeTextChanged, this);
        Reflect.safeInvoke(doAfterTextChanged, this);
    }
}
