/*
 * An InvalidRequestException whose getters read its message arguments by position, as set by
 * SyncExceptionFactory. Index 0 and index 2 are returned as Strings, and index 1 is a String
 * decoded into a Calendar.
 */
package oracle.webcenter.sync.exception;

import java.text.ParseException;
import java.util.Calendar;

import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;

public class ReservationException extends InvalidRequestException {
    private static final long serialVersionUID = 1L;
    
    public ReservationException() {
    }

    public ReservationException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getReservedByFullName() {
       return ((String)this.getMessageArguments()[0]);
    }

    // Returns null when the reservation date can't be parsed.
    public Calendar getReservationDate() {
       // The string must be in the RIDC encoded date format for DataObjectEncodingUtils to return
       // a Calendar.
       String date = (String)this.getMessageArguments()[1];
       try {
          return DataObjectEncodingUtils.decodeDate(date);
       } catch ( ParseException pe ) {
            return null;
       }
    }

    public String getReservedBy() {
        return ((String)this.getMessageArguments()[2]);
    }
}
