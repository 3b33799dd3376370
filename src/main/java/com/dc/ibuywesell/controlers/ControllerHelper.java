/*
 * Static helpers shared by the controllers: style category list views with dp-based margins and
 * transparent separators, convert dp to pixels, upper-case the first letter of a TextView's text,
 * and reformat a database date for display.
 */
package com.dc.ibuywesell.controlers;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ControllerHelper {
    public static void decorateListView(Context ctx, ListView listView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are left 15 dp, top 5 dp, right 15 dp and bottom 0. The transparent divider with
        // a 5 dp height leaves a gap between rows instead of a line.
        params.setMargins(ControllerHelper.dpToPixels(ctx, 15), ControllerHelper.dpToPixels(ctx, 5), ControllerHelper.dpToPixels(ctx, 15), 0);
        listView.setLayoutParams(params);
        listView.setDivider(ctx.getResources().getDrawable(android.R.color.transparent));
        listView.setSelector(ctx.getResources().getDrawable(android.R.color.transparent));
        listView.setDividerHeight(dpToPixels(ctx, 5));
    }

    public static int dpToPixels(Context ctx, float density) {
        // applyDimension scales the value by the screen density, and the cast truncates. At
        // density 1.5, 15 dp gives 22.5, which becomes 22 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density,
            ctx.getResources().getDisplayMetrics());
    }
    
    public static void capitalise(TextView textView) {
        if (textView != null && textView.getText() != null) {
            textView.setText(capitalize(textView.getText().toString()));
        }   
    }
    
    private static String capitalize(String line) {
        // Only the first character changes, so "shoes" becomes "Shoes". An empty string is
        // returned unchanged.
        return line != null && line.length() != 0 ? line.substring(0, 1).toUpperCase() + line.substring(1) : line;
    }
    
    /**
     * Reads the "yyyy-MM-dd" date at the start of the text and returns "MM.dd.yyyy". Null or
     * empty input gives an empty string.
     */
    public static String formatDate(String mySqlDate) {
        String date= "";
        if (mySqlDate != null && mySqlDate.length() != 0) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            try {
                c.setTime(sdf.parse(mySqlDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf1= new SimpleDateFormat("MM.dd.yyyy");
            date= sdf1.format(c.getTime());
            return date;
        }
        return date;
    }
}
