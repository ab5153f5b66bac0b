/*
 * Shows a list of pickup points so the user can choose one, marking the point whose id was passed
 * in as already selected. A host builds it through newInstance, which packs the list and id into
 * the arguments. onCreateView reads them back and binds them to the adapter. On a tap it reports
 * the chosen point to the hosting activity, then closes itself by pressing Back on that activity.
 */
package com.jalrono.bus.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.bus.R;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.bus.ui.BoardingPointAdapter;
import com.jalrono.lib.utils.Typefaces;

import java.util.ArrayList;

/**
 * Fragment for selecting a boarding point
 *
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class BoardingPointSelectorFragment extends Fragment {

    public static final String TAG = BoardingPointSelectorFragment.class.getSimpleName();

    /**
     * The pickup list is stored as a Serializable, so each PickupPoint in it must be serializable
     * for the arguments to survive being saved with the fragment state.
     */
    public static BoardingPointSelectorFragment newInstance(ArrayList<PickupPoint> pickupPoints, String selectedPickupId) {
        BoardingPointSelectorFragment fragment =
                new BoardingPointSelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PICKUP_POINTS", pickupPoints);
        args.putString("KEY_SELECTED_PICKUP_ID", selectedPickupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback interface that the activity using this fragment must implement
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onPickupPointSelected(PickupPoint pickupPoint);

    }

    private Callbacks callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragmnet_boarding_point_selector, null);

        // Both keys must match the ones written in newInstance; a fragment created with the plain
        // constructor has null arguments, and this line throws.
        String selectedPickupId = getArguments().getString("KEY_SELECTED_PICKUP_ID");
        final ArrayList<PickupPoint> pickupPoints = (ArrayList<PickupPoint>) getArguments()
                .getSerializable("KEY_PICKUP_POINTS");

        final BoardingPointAdapter adapter = new BoardingPointAdapter(getActivity(), R.layout.boarding_points_row, pickupPoints, selectedPickupId);

        // The host is adopted as listener only if it implements Callbacks; otherwise an error is
        // logged, and taps still close the picker without reporting a choice.
        if (callbacks == null && getActivity() instanceof Callbacks) {
            callbacks = (Callbacks) getActivity();
        } else {
            Log.e(TAG, "the activity using this fragment must implement BoardingPointSelectorFragment.Callbacks");
        }

        TextView boardingPointLabel = (TextView) root.findViewById(R.id.tv_boarding_point_label);
        boardingPointLabel.setTypeface(Typefaces.getSemiBold());

        ListView boardingPointListView = (ListView) root.findViewById(R.id.lv_boarding_points);
        boardingPointListView.setAdapter(adapter);
        boardingPointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (callbacks != null) {
                    // The position indexes the same list that was given to the adapter, so the
                    // reported point is the one in the tapped row.
                    callbacks.onPickupPointSelected(pickupPoints.get(position));
                }
                getActivity().onBackPressed();
            }
        });

        return root;
    }
}
