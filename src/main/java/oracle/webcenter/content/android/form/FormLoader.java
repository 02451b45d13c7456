/*
 * Abstract loader for forms: it turns the sync client passed to SyncLoader into its form service,
 * so subclasses only say which form to fetch.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;

import com.oracle.content.mobile.api.SyncLoader;

import oracle.webcenter.sync.client.FormService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.form.Form;

/**
 * Loader for getting a form.
 *
 */
public abstract class FormLoader extends SyncLoader<Form> {

    public FormLoader(Context context, String accountId) {
        super(context, accountId);
    }

    @Override
    public final Form loadInBackground(SyncClient client) {
        return loadInBackground(client.getFormService());
    }

    protected abstract Form loadInBackground(FormService formService);

}
