/*
 * Checks a file out on the server in a background task, then marks the in-memory File as checked
 * out by the current user, replaces the checkout capability with cancel-checkout, and returns an
 * ItemsUpdatedEvent with the CHECKED_OUT action. The static checkOut builds the task and starts it
 * with executeConcurrent.
 */
package oracle.webcenter.content.android.file;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.SyncException;

public class CheckoutFileTask extends SyncAsyncTask<ItemsUpdatedEvent>{
	
	final private File file;
	
	public static void checkOut(File file)
	{
		new CheckoutFileTask(file).executeConcurrent();
	}
	
	private CheckoutFileTask(File file)
	{
		super(R.string.checkout_error_generic);
		this.file = file;
	}

	@Override
	protected ItemsUpdatedEvent performOperation() throws SyncException {
		SyncClientManager.getClient(file.getServerAccountId()).getItemsService().checkoutFile(file.getDocumentMetadata().getdDocName(), file.getDocumentMetadata().getdId());
		// A second call asks the same account's client for the current user, because the checkout
		// call's result is not used here.
		User currentUser = SyncClientManager.getClient(file.getServerAccountId()).getUserService().getCurrentUser();
		file.getDocumentMetadata().setdCheckoutUser(currentUser);
		file.removeCapability(CapabilityEnum.CAN_CHECK_OUT);
		file.addCapability(CapabilityEnum.CAN_CANCEL_CHECK_OUT);
		return new ItemsUpdatedEvent(file, ItemsUpdatedEvent.UpdateActionEnum.CHECKED_OUT);
	}

}
