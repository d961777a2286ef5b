/*
 * Shows a date picker dialog for a text view and writes the picked date back into it. The caller
 * passes the clicked view, a helper and an optional hidden view. onCreateDialog seeds the picker
 * from the hidden view's "year-month-day" text, or from tomorrow if that text does not parse.
 * onDateSet puts a helper-formatted date in the clicked view and the raw text in the hidden view,
 * so what it stores is what onCreateDialog parses next time.
 */
package com.alrador.wizzair.picker;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds the raw 1-based date text; null means the caller gave no such view.
     */
    TextView hidden_date_selected_view = null;
    TextView clicked_view;
    MyHelper myHelper;

    public DatePickerFragment(){
        super();
    }

    /**
     * These fields live only in memory; the arguments keep the views' ids, so that an instance
     * the system makes again through the no-arg constructor finds them in onDateSet.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(TextView clicked_view, MyHelper myHelper, TextView hidden_date_selected_view){
        this.clicked_view = clicked_view;
        this.myHelper = myHelper;
        this.hidden_date_selected_view = hidden_date_selected_view;
        Bundle args = new Bundle();
        args.putInt("clicked_view", clicked_view.getId());
        args.putInt("hidden_date_selected_view", hidden_date_selected_view == null ? View.NO_ID : hidden_date_selected_view.getId());
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use tomorrow's date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH) + 1;

        // Prefer a previously selected date stored as "year-month-day"
        if(hidden_date_selected_view != null){
            String current_date_string = hidden_date_selected_view.getText().toString();
            String[] date_exploded = current_date_string.split("-");
            if(date_exploded.length == 3){
                year = Integer.parseInt(date_exploded[0]);
                // The stored month is 1-based while Calendar and the picker count from 0, so a
                // stored 3 becomes 2; a non-numeric part makes parseInt throw.
                month = Integer.parseInt(date_exploded[1]) - 1;
                day = Integer.parseInt(date_exploded[2]);
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyMaterialTheme_Dialog, this, year, month, day);
        DatePicker datepicker = dialog.getDatePicker();
        // Days before today are disabled, and the minimum sits just before the current moment so
        // today stays selectable.
        datepicker.setMinDate(System.currentTimeMillis() - 1000L);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A null view means the system rebuilt this fragment with the no-arg constructor, so the
        // views and helper are found again from the saved ids.
        if(clicked_view == null){
            clicked_view = (TextView) getActivity().findViewById(getArguments().getInt("clicked_view"));
            hidden_date_selected_view = (TextView) getActivity().findViewById(getArguments().getInt("hidden_date_selected_view"));
            myHelper = new MyHelper(getActivity().getApplicationContext());
        }
        // Show the chosen date and remember it in raw form
        clicked_view.setText(myHelper.nice_date(year+"-"+(month + 1)+"-"+day));
        // Month goes back to 1-based without zero padding, so picker month 0, day 5 is stored as
        // year-1-5, a form the parser accepts.
        if(hidden_date_selected_view != null)
            hidden_date_selected_view.setText(year+"-"+(month + 1)+"-"+day);
    }
}
