package com.SyleNex.practice.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.b2b.R;

/**
 * One opponent card of MultiPlayerDetailsActivity: the opponent's picture, name, place, points
 * and won share, from its arguments. Its "play" asks the results screen (PLAY_OPPONENT) to start
 * a game against this opponent and closes the cards.
 */
public class FragmentMultiPlayerDetails extends Fragment {

    private static final String TAG = "FragmentMultiPlayerDetails";

    private RelativeLayout sharedElement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiplayer_details, container, false);
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        sharedElement = (RelativeLayout) view.findViewById(R.id.detailsCard);
        // The name the opponent list gives the card of this position, so that the card grows from it.
        sharedElement.setTransitionName(FindOpponent.transitionName(args.getInt("position")));

        String name = args.getString("name");
        ((TextView) view.findViewById(R.id.detailsName)).setText(CAUtility.isValidString(name) ? CAUtility.toCamelCase(name) : "User");
        String city = args.getString("city");
        String country = args.getString("country");
        String location = CAUtility.isValidString(city) && CAUtility.isValidString(country) ? city + ", " + country
                : CAUtility.isValidString(city) ? city : CAUtility.isValidString(country) ? country : "-";
        ((TextView) view.findViewById(R.id.detailsLocation)).setText(location);
        ((TextView) view.findViewById(R.id.detailsScore)).setText("Avg points: " + valueOrZero(args.getString("avgScore"))
                + "   Total points: " + valueOrZero(args.getString("totalScore")));
        ((TextView) view.findViewById(R.id.detailsWonPer)).setText("Won " + args.getInt("wonPer") + "%");

        ImageView image = (ImageView) view.findViewById(R.id.detailsImage);
        if (CAUtility.isValidString(args.getString("image"))) {
            Glide.with(this).load(args.getString("image")).circleCrop().into(image);
        } else {
            image.setImageResource(R.drawable.person);
        }

        view.findViewById(R.id.detailsPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOpponent(args);
            }
        });

        if (args.getBoolean("isFirstFragment") && getActivity() != null) {
            // The host held its enter transition back until the first card exists.
            getActivity().startPostponedEnterTransition();
        }
        return view;
    }

    /**
     * Returns the card that the shared-element transition moves.
     */
    public RelativeLayout getSharedElement() {
        return sharedElement;
    }

    /**
     * Sends the opponent to the screen that plays (MultiPlayerEndActivity.PLAY_OPPONENT) and
     * closes the cards.
     */
    private void playOpponent(Bundle args) {
        CALogUtility.d(TAG, "play " + args.getString("helloCode"));
        Intent intent = new Intent(MultiPlayerEndActivity.PLAY_OPPONENT);
        intent.putExtra("name", args.getString("name"));
        intent.putExtra("image", args.getString("image"));
        intent.putExtra("helloCode", args.getString("helloCode"));
        intent.putExtra("city", args.getString("city"));
        intent.putExtra("country", args.getString("country"));
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        requireActivity().finish();
    }

    private static String valueOrZero(String value) {
        return CAUtility.isValidString(value) ? value : "0";
    }
}
