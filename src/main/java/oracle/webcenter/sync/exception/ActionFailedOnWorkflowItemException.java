/*
 * Signals a failed workflow action and interprets the wrapped RIDC ServiceException. getReason
 * classifies the cause through IdcExceptionMapper.ErrorDetails, and partiallySucceededOperation
 * inspects the cause's response binder for TaskList rows whose taskWasSuccessful flag is not true.
 */
package oracle.webcenter.sync.exception;

import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class ActionFailedOnWorkflowItemException extends SyncException {

	private static final long serialVersionUID = 1L;

	public ActionFailedOnWorkflowItemException() {
		super();
	}

	public ActionFailedOnWorkflowItemException(Throwable cause) {
		super(cause);
	}

	public ActionFailedOnWorkflowItemException(String message, Throwable cause) {
		super(message, cause);
	}

	public enum Reason {

		NOT_IN_CONTRIBUTION_STEP,
		NOT_REVIEWER_FOR_STEP,
		UNKNOWN_FAILURE,
	}
	
	/**
	 * Stays UNKNOWN_FAILURE when there is no cause or neither check matches; the contribution-step
	 * check is tested first and wins. A cause that is not a ServiceException makes the cast throw
	 * ClassCastException.
	 */
	public Reason getReason() {
		Reason reason = Reason.UNKNOWN_FAILURE;
		
		ServiceException cause = (ServiceException) getCause();
        if (cause != null) {
			IdcExceptionMapper.ErrorDetails details = new IdcExceptionMapper.ErrorDetails(cause);
			if (details.isWorkflowNotInContributionStep()) {
				reason = Reason.NOT_IN_CONTRIBUTION_STEP;
			}
			else if (details.isWorkflowNotReviewerForStep()) {
				reason = Reason.NOT_REVIEWER_FOR_STEP;
			}
		}
        return reason;
	}
	
	/**
	 * Counts rows whose taskWasSuccessful is true, with a missing flag read as false; 3 rows with
	 * 2 successes gives true. Returns false with no binder, no TaskList, no rows, or every row
	 * successful. Requires a non-null ServiceException cause.
	 */
	public boolean partiallySucceededOperation() {
		ServiceException cause = (ServiceException) getCause();
		DataBinder binder = cause.getBinder();
		
		if (binder != null) {
			DataResultSet resultSet = cause.getBinder().getResultSet("TaskList");
			
			if (resultSet != null) {
				List<DataObject> rows = resultSet.getRows();
				
				int successCount = 0;
				for (DataObject row : rows) {
					if (row.getBoolean("taskWasSuccessful", false)) {
						successCount++;
					}
				}
				
				if (successCount < rows.size()) {
					return true;
				}
			}
		}
		
		return false;		
	}
}
