package oracle.webcenter.content.android;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.TaskManager;

/**
 * TaskManager queuing and executing key asynchronous tasks for the Content app.
 */
public final class WCCTaskManager extends TaskManager
{
   /**
    * Package-private, so it can only be created inside this package, as the application does.
    */
   WCCTaskManager(ContentApplication app)
   {
      super(app);
   }
}
