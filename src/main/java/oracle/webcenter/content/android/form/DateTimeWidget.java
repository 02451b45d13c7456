/*
 * Form widget for a date-time field, shown as a date button and a time button. Each button opens
 * the matching platform picker dialog. Picker results are merged into a single local Calendar, and
 * the button texts are refreshed after every change. The value is reported as a UTC timestamp
 * string, or null if nothing has been chosen.
 */
package oracle.webcenter.content.android.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.oracle.mobile.android.util.FormatUtil;
import com.oracle.webcenter.content.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oracle.webcenter.sync.data.form.Field;

/**
 * A metadata slot that works with a date or time.  This shows a pair of
 * buttons, one which is for picking dates and another for picking times.
 *
 */
public final class DateTimeWidget extends FormWidget<ViewGroup> implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Null until a default exists or the user picks a date or a time.
     */
    private Calendar value;
    private Button dateButton;
    private Button timeButton;

    public DateTimeWidget(Field field) {
        super(field, R.layout.meta_form_datetime);
    }

    @Override
    public ViewGroup createView(LayoutInflater inflater, ViewGroup parent) {
        // createView must run before any other method, since the buttons and the root view context
        // are obtained here.
        ViewGroup result = super.createView(inflater, parent);
        dateButton = (Button) result.findViewById(R.id.meta_form_date_field);
        dateButton.setOnClickListener(this);
        timeButton = (Button) result.findViewById(R.id.meta_form_time_field);
        timeButton.setOnClickListener(this);
        Calendar cal = (Calendar) getField().getDefaultValue();
        if (cal != null) {
            // The default is copied into a new Calendar in the device's zone, so picker edits
            // never modify the field's default object.
            Calendar cld = Calendar.getInstance();
            cld.setTimeInMillis(cal.getTimeInMillis());
            value = cld;
        }
        updateButtons();
        return result;
    }

    @Override
    public String getFieldValue() {
        String result = null;
        Calendar cal = getDateTime();
        if (cal != null) {
            // Convert to UTC, and toString.
            Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(cal.getTimeInMillis());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss'Z'");
            fmt.setCalendar(utc);
            result = fmt.format(utc.getTime());
        }
        return result;
    }

    private Context getContext() {
        return getRootView().getContext();
    }

    public Calendar getDateTime() {
        return value;
    }

    private void updateButtons() {
        if (value != null) {
            Context ctx = getContext();
            String f = FormatUtil.getShortTimeFormatter(ctx).format(value.getTime());
            timeButton.setText(f);
            f = FormatUtil.getShortDateFormatter(ctx).format(value.getTime());
            dateButton.setText(f);
        } else {
            // Both buttons show placeholder text until a value exists.
            dateButton.setText(R.string.content_meta_value_no_selection);
            timeButton.setText(R.string.content_meta_time_no_selection);
        }
    }


    @Override
    public void onClick(View v) {
        Context ctx = getContext();
        // With no value yet, the dialogs open at the current date and time; Calendar.MONTH is
        // zero-based, as DatePickerDialog expects.
        Calendar cal = value;
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DATE);
        switch (v.getId()) {
        case R.id.meta_form_date_field:
            DatePickerDialog dp = new DatePickerDialog(ctx, this, year, monthOfYear, dayOfMonth);
            dp.show();
            break;
        case R.id.meta_form_time_field:
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            boolean is24HourView = android.text.format.DateFormat.is24HourFormat(ctx);
            TimePickerDialog tp = new TimePickerDialog(ctx, this, hourOfDay, minute, is24HourView);
            tp.show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = value;
        if (cal == null) {
            cal = Calendar.getInstance();
            // A first date choice sets the time to midnight local time, so that getFieldValue
            // never carries leftover seconds or milliseconds.
            cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            value = cal;
        } else {
            // Choosing a new date keeps the hour and minute already chosen.
            cal.set(year, monthOfYear, dayOfMonth);
        }
        updateButtons();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar cal = value;
        if (cal == null) {
            // Choosing a time first uses today's date.
            cal = Calendar.getInstance();
            value = cal;
        }
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared because the picker only supplies hour and minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        updateButtons();
    }

}
