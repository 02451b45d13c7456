/*
 * Cancels a file's check-out on the server in a background task, then updates the in-memory File:
 * it clears the checkout user, swaps the cancel-checkout capability for the checkout one, and
 * returns an ItemsUpdatedEvent with the CANCEL_CHECKOUT action. Callers use the static
 * cancelCheckout, which builds the task and starts it with executeConcurrent.
 */
package oracle.webcenter.content.android.file;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.exception.SyncException;

public class CancelCheckoutFileTask extends SyncAsyncTask<ItemsUpdatedEvent>{
		
		final private File file;
		
		public static void cancelCheckout(File file)
		{
			new CancelCheckoutFileTask(file).executeConcurrent();
		}
		
		private CancelCheckoutFileTask(File file)
		{
			super(R.string.cancel_checkout_error_generic);
			this.file = file;
		}

		@Override
		protected ItemsUpdatedEvent performOperation() throws SyncException {
			SyncClientManager.getClient(file.getServerAccountId()).getItemsService().cancelCheckoutFile(file.getDocumentMetadata().getdDocName(), file.getDocumentMetadata().getdId());
			// These local changes run only if the server call did not throw.
			file.getDocumentMetadata().setdCheckoutUser(null);
			file.removeCapability(CapabilityEnum.CAN_CANCEL_CHECK_OUT);
			file.addCapability(CapabilityEnum.CAN_CHECK_OUT);
			return new ItemsUpdatedEvent(file, ItemsUpdatedEvent.UpdateActionEnum.CANCEL_CHECKOUT);
		}
}
