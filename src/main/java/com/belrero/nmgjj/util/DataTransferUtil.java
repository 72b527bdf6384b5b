package com.belrero.nmgjj.util;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

public class DataTransferUtil {

    /**
     * Letters typed into the field become upper case (the field's other filters are kept).
     */
    public static void edittextUpperCase(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        // Copying into an array one slot longer keeps the field's existing filters, because
        // setFilters replaces the whole array.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = new InputFilter.AllCaps();
        editText.setFilters(newFilters);
    }
}
