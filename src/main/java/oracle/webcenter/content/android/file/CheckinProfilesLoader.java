/*
 * Loads the metadata profiles that the form service offers for one account, in the background,
 * through the SyncClient handed to loadInBackground.
 */
package oracle.webcenter.content.android.file;

import android.content.Context;

import com.oracle.content.mobile.api.SyncLoader;

import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.form.MetadataProfile;

public final class CheckinProfilesLoader extends SyncLoader<List<MetadataProfile>>
{
	public CheckinProfilesLoader(Context context, String accountId)
	{
		super(context, accountId);
	}

	@Override
	public List<MetadataProfile> loadInBackground(SyncClient client) 
	{
	    return client.getFormService().getProfiles();
	}
}
