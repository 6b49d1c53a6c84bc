/*
 * RecyclerView adapter for notification rows. Each row shows a description with a payment logo
 * picked from its text, a status text colored by status type, an optional reason, and a date
 * turned into Asia/Kolkata local time. Every list is read at the row position, and the row count
 * comes from statusTypes.
 */
package ui.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenex.gamesapp.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists notifications from five parallel lists read by the same index. The row count follows
 * statusTypes, so every other list must be at least that long.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final ArrayList<String> descriptions;
    private final ArrayList<String> statusTexts;
    private final ArrayList<String> statusTypes;
    private final ArrayList<String> dates;
    private final ArrayList<String> reasons;

    /**
     * Note the argument order: reasons comes before statusTypes, unlike the field order.
     */
    public NotificationAdapter(ArrayList<String> descriptions, ArrayList<String> statusTexts, ArrayList<String> reasons, ArrayList<String> statusTypes, ArrayList<String> dates) {
        this.descriptions = descriptions;
        this.statusTexts = statusTexts;
        this.statusTypes = statusTypes;
        this.dates = dates;
        this.reasons = reasons;
    }

    /**
     * Maps a zero-based month to the full month name in the default locale, as Calendar.MONTH
     * gives it: 0 gives the first month. Values outside 0 to 11 return "wrong".
     */
    private String getMonthName(int month) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (month >= 0 && month <= 11) {
            return months[month];
        }
        return "wrong";
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        // Every bound card is made transparent.
        holder.cardView.setBackgroundColor(Color.TRANSPARENT);
        holder.descriptionView.setText(descriptions.get(position));


        String notif_text = descriptions.get(position);
        Log.d("PlayToWin","notif_text: "+notif_text);
        // The first name found wins, tested in the order Paytm, Paypal, UPI. When none appears, no
        // image is set here.
        if (notif_text.contains("Paytm")) {
            holder.logoView.setImageResource(R.drawable.paytm_logo);
        } else if (notif_text.contains("Paypal")) {
            holder.logoView.setImageResource(R.drawable.paypal_logo);
        } else if (notif_text.contains("UPI")) {
            holder.logoView.setImageResource(R.drawable.upi_logo);
        }

        String statusType = statusTypes.get(position);

        // Turns the status type into a small code. Any other type stays -1 and matches no case
        // below, so no color is set.
        byte statusCode = -1;
        switch (statusType) {
            case "pending":
                statusCode = 0;
                break;
            case "success":
                statusCode = 1;
                break;
            case "rejected":
                statusCode = 2;
                break;
            case "failed":
                statusCode = 3;
                break;
        }
        switch (statusCode) {
            case 0:
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.pending));
                break;

            case 1:
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.approved));
                break;

            // Rejected and failed share the same color.
            case 2:
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.rejected));
                break;
            case 3:
                holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.rejected));
                break;
        }
        // The status view shows the status text, not the status type.
        holder.statusView.setText(statusTexts.get(position));

        String reason = reasons.get(position);
        // Hides the reason when it is empty or the text "null" in any case.
        if (reason.equalsIgnoreCase("") || reason.equalsIgnoreCase("null")){
            holder.reasonView.setVisibility(View.GONE);
        }else{
            holder.reasonView.setVisibility(View.VISIBLE);
            holder.reasonView.setText(reason);
        }


        try{
            // Both formats read the same pattern. The first treats the input as UTC, the second
            // writes it out as Asia/Kolkata local time.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat nativeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            nativeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            SimpleDateFormat indianFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            indianFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            String utcDate = dates.get(position);
            // Converts the UTC time to Kolkata time. For example, 20:00 UTC becomes 01:30 the next
            // day, so the shown day moves forward by one.
            String nativeDate = nativeFormat.format(utcFormat.parse(utcDate));
            // Parsing the Kolkata text with a Kolkata formatter gives back the same instant. The
            // Calendar reads year, month and day in Asia/Kolkata too.
            Date dateTemp = indianFormat.parse(nativeDate);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
            cal.setTime(dateTemp);
            int year=cal.get(Calendar.YEAR);
            int month=cal.get(Calendar.MONTH);
            int day=cal.get(Calendar.DAY_OF_MONTH);
            // Builds text such as the month name, then the day, then " , " and the year.
            String date = getMonthName(month)+" "+day+" , "+year;
            holder.dateView.setText(date);
        }catch (ParseException e){
            // On a parse failure, the error is printed and the date text is left unchanged.
            e.printStackTrace();
        }catch (AssertionError e){
        }

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notifcation_layout, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The status type list sets the row count; every other list is read at the same positions.
        return this.statusTypes.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView descriptionView;
        final TextView statusView;
        final TextView dateView;
        final TextView reasonView;
        final CardView cardView;
        final ImageView logoView;

        NotificationViewHolder(View view) {
            super(view);
            descriptionView = view.findViewById(R.id.tvNotificationDesc);
            statusView = view.findViewById(R.id.tvNotificationStatus);
            dateView = view.findViewById(R.id.tvNotificationDate);
            reasonView = view.findViewById(R.id.tvNotificationsFailed);
            cardView = view.findViewById(R.id.cvnotification);
            logoView = view.findViewById(R.id.ivLogo);
        }
    }
}
