/*
 * Shows the tabbed details fragment for an item, using the request context and starting tab from
 * the launching intent. onCreate reads both extras before building the fragment, and the stored
 * request context is also used for up navigation.
 */
package com.oracle.content.mobile.android.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDetailsActivity;
import com.oracle.content.mobile.android.application.ContentApplication;

import oracle.webcenter.sync.client.RequestContext;

/**
 * This activity hosts the tabbed item details fragment.
 */
public final class ItemDetailsActivity extends BaseDetailsActivity {

	private RequestContext requestContext;

	public static final String TABBED_DETAILS_FRAGMENT_TAG =
			"tabbed_details_fragment";

	@Override
	public RequestContext getRequestContext() {
		return requestContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestContext =
				(RequestContext)getIntent().getSerializableExtra(
				"oracle.wcc.intent.extra.REQUEST_CONTEXT");

		// Defaults to -1 when the extra is absent; the value goes straight to the fragment.
		int initialTabId =
				getIntent().getIntExtra(
						"oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", -1);

		FragmentManager fm = getSupportFragmentManager();

		// After a configuration change the existing fragment is restored under this tag, so a new
		// one is added only when none is found.
		if (fm.findFragmentByTag(TABBED_DETAILS_FRAGMENT_TAG) == null) {
			ItemDetailsTabbedFragment fragment =
					ItemDetailsTabbedFragment.newInstance(item, requestContext, initialTabId);
			fm.beginTransaction()
			.add(R.id.properties_container, fragment, TABBED_DETAILS_FRAGMENT_TAG)
			.commit();
		}
	}

	@Override
	protected Intent getUpIntent() {
		return ContentApplication.appCtx().getItemActions().getUpIntent(this, item, requestContext);
	}
}
