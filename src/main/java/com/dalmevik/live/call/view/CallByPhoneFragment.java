package com.dalmevik.live.call.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevik.live.R;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.preferences.LivePreferences;
import com.dalmevik.live.utils.Tool;

/**
 * This fragment is shown when the user wants to join the conference by phone:
 * shows the list of available call numbers of the conference by phone; when clicked will place the
 * call.
 */
public final class CallByPhoneFragment extends Fragment implements View.OnClickListener {

    /**
     * Whether the screen is shown from the conference room (true) or from the setup screen (false).
     */
    private boolean isRoom;

    private static final String IS_ROOM = "is_room";

    /**
     * Set a boolean to indicate if call by phone is shown from the conference room (true) or from the
     * setup screen (false), in the fragment's arguments, which the system keeps when it rebuilds the fragment
     *
     * @param isRoom boolean representing if call by phone is shown from the conference room (true) or from
     *               the setup screen (false)
     */
    public void setArguments(boolean isRoom) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(IS_ROOM, isRoom);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String locale = LivePreferences.getLocale(context);
        if (locale != null) {
            Tool.setLocale(locale, context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is read from the arguments so a fragment the system rebuilds gets it back. A
        // fragment created without setArguments(boolean) has no arguments and fails here.
        isRoom = getArguments().getBoolean(IS_ROOM);
        View view = inflater.inflate(R.layout.fragment_call_by_phone, container, false);
        // Only the setup screen gets a white background; in the room the layout's own background
        // stays.
        if (!isRoom) {
            view.setBackgroundColor(getResources().getColor(R.color.bg_white));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceData conferenceData = ((AppBase) getActivity().getApplication()).getConferenceData();
        // Views are found through the activity, which works because the fragment's view is already
        // in the activity's hierarchy by onActivityCreated.
        ListView phoneNumberListView = getActivity().findViewById(R.id.lv_phone_numbers);
        // The adapter must get the activity as its context, because it casts the context to
        // Activity to request the call permission.
        PhoneNumberAdapter phoneNumberAdapter = new PhoneNumberAdapter(conferenceData.getPhoneNumbers(), conferenceData
                        .getPhoneExtension(), isRoom, getActivity()
                        .getApplication(), getActivity()
        );
        phoneNumberListView.setAdapter(phoneNumberAdapter);

        // When call by phone on tablet, shows header and access code
        if (getResources().getBoolean(R.bool.isTablet)) {
            ((TextView) getActivity().findViewById(R.id.tv_phone_header)).setText(
                            getResources()
                                            .getString(R.string.join_phone_header_tablet)
            );
            ((TextView) getActivity().findViewById(R.id.tv_access_code)).setText(conferenceData.getPhoneExtension());
            // On tablets the rows take no clicks and no call is placed, so the access code is
            // shown for dialing by hand.
            getActivity().findViewById(R.id.rl_access_code_container).setVisibility(View.VISIBLE);
        }
        //Back button
        Button backButton = getActivity().findViewById(R.id.btn_phone_cancel);
        // The fragment handles its own cancel click; see onClick.
        backButton.setOnClickListener(this);
        // The setup screen is restyled in code; the room look is the one the layout gives.
        if (!isRoom) {
            //TODO Manually set text appearance and typeface, it should be done from styles.xml or another.
            phoneNumberListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_phone_numbers_setup)));
            backButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_white_border));
            backButton.setText(getResources().getString(R.string.join_phone_back_setup));
            TextView header = getActivity().findViewById(R.id.tv_phone_header);
            header.setTextAppearance(getActivity().getApplicationContext(), R.style.TextBlackNormal_3);
            header.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_cancel:
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) {
                    // Pops the back stack entry added by CallByPhoneActivity, which removes this
                    // fragment.
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
