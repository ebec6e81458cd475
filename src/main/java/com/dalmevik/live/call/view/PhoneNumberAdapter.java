package com.dalmevik.live.call.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dalmevik.live.R;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.call.model.PhoneNumber;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * ListView Adapter to manage {@link com.dalmevik.live.call.model.PhoneNumber} items list, when clicked
 * places a call to the conference with all its data.
 */
final class PhoneNumberAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * List of phone numbers.
     */
    private ArrayList<PhoneNumber> phoneNumbers;
    /**
     * Conference phone extension.
     */
    private String phoneExtension;
    /**
     * Whether the list is shown from the conference room (true) or from the setup screen (false).
     */
    private boolean isRoom;

    private Application application;

    private Context context;

    /**
     * Creates an adapterby default.
     *
     * @param phoneNumbers   all the conference phone numbers
     * @param phoneExtension all the conference phone extension
     * @param isRoom         true if the list is shown from the conference room
     * @param application    application reference
     * @param context        context reference
     */
    public PhoneNumberAdapter(ArrayList<PhoneNumber> phoneNumbers, String phoneExtension, boolean isRoom,
                              Application application, Context context) {
        this.application = application;
        // Must be an Activity: onClick casts it to request CALL_PHONE.
        this.context = context;
        this.phoneNumbers = phoneNumbers;
        this.phoneExtension = phoneExtension;
        this.isRoom = isRoom;
    }

    @Override
    public Object getItem(int position) {
        return phoneNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position, the same value getView sets as the row view's id.
        return position;
    }

    @Override
    public int getCount() {
        return phoneNumbers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneNumberViewHolder viewHolder;
        // Rows are inflated once and recycled; the holder rides in the view's tag so recycled rows
        // skip the view lookups.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(context);
            convertView = li.inflate(R.layout.item_phone_number, parent, false);
            viewHolder = new PhoneNumberViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhoneNumberViewHolder) convertView.getTag();
        }
        //Call by phone screen on setup.
        if (!isRoom) {
            //TODO Manually set text appearance and typeface, it should be done from styles.xml or another
            // alternative.
            viewHolder.countryCode.setTextAppearance(context, R.style.TextBlackBold_3);
            viewHolder.countryCode.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
            viewHolder.phoneNumber.setTextAppearance(context, R.style.TextBlackNormal_3);
            viewHolder.phoneNumber.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        PhoneNumber item = phoneNumbers.get(position);
        viewHolder.countryCode.setText(item.getCountryCode());
        viewHolder.phoneNumber.setText(item.getPhoneNumber());
        // onClick indexes phoneNumbers by the view id, so this is reset on every bind; a recycled
        // row would otherwise dial its previous number.
        convertView.setId(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // Rows have no listener on tablets; this check keeps the rule even if one is attached.
        if (isTablet) {
            return;
        }
        // Without CALL_PHONE this tap only asks for it and places no call. The answer goes to the
        // activity's onRequestPermissionsResult under Commons.MY_PERMISSIONS_REQUEST.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager
                        .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission
                            .CALL_PHONE}, Commons.MY_PERMISSIONS_REQUEST);
            return;
        }
        // Only the extension part is encoded, and the comma becomes %2C. For example, number
        // 5550100 with extension 1234 gives "tel:5550100%2C1234". The comma is the dialer's pause
        // before the extension. A null extension is appended as the text "null".
        String uri = "tel:" + phoneNumbers.get(v.getId()).getPhoneNumber() + Uri.encode("," + phoneExtension);
        // The call is placed only when mobile data reads as enabled; otherwise a toast is shown
        // instead.
        if (isMobileDataEnabled()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            // Required because the context may not be an activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.join_phone_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks if Mobile Data service is enabled.
     *
     * @return boolean with the result.
     */
    private Boolean isMobileDataEnabled() {
        // Stays false when there is no ConnectivityManager.
        Boolean isMobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (cm == null) {
                return isMobileDataEnabled;
            }
            // getMobileDataEnabled is not public API and is reached by reflection. Any failure,
            // whether a missing method, blocked access or a failed invoke, falls through to the
            // catch.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            isMobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            // Where the platform blocks the hidden method, its public API reads the same setting.
            isMobileDataEnabled = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        return isMobileDataEnabled;
    }

    /**
     * Holds objects of a phone number element.
     */
    private class PhoneNumberViewHolder {

        /**
         * Textview to display country code.
         */
        TextView countryCode;
        /**
         * Textview to display phone number.
         */
        TextView phoneNumber;

        /**
         * Initates a phone number viewholder.
         *
         * @param convertView convertview used to show a rectangle with the data
         */
        PhoneNumberViewHolder(View convertView) {
            countryCode = convertView.findViewById(R.id.tv_country_code);
            phoneNumber = convertView.findViewById(R.id.tv_phone_number);
            //If it is in tablet, person is not able to use cellphone built-in call
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                convertView.setOnClickListener(PhoneNumberAdapter.this);
            }
        }
    }
}
