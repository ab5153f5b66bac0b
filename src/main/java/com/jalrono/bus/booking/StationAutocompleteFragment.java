/*
 * Lets the user search stations by name and pick one as origin or destination. Once the input has
 * three or more characters, each edit schedules a search message on searchHandler after a 600 ms
 * pause. The handler restarts loader 1, whose StationLoader fetches matching stations off the main
 * thread, and loaderCallbacks fills the adapter and toggles the no-results view. Tapping a row
 * passes the station to the listener given through setCallbacks and closes the screen with Back.
 * The isForOrigin argument picks the stored title text and the input hint.
 */
package com.jalrono.bus.booking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.bus.R;
import com.jalrono.bus.model.Station;
import com.jalrono.bus.search.StationFetcher;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;
import com.jalrono.lib.utils.Utils;
import com.jalrono.lib.utils.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class StationAutocompleteFragment extends BaseFragment {
	
	
	public static final String CANONICAL_NAME = StationAutocompleteFragment.class.getCanonicalName();
	
	private static final String TAG = StationAutocompleteFragment.class.getSimpleName();

	/**
	 * The title goes into the arguments as a plain string beside the flag; onCreateView reads the
	 * flag back to choose the hint.
	 */
	public static StationAutocompleteFragment newInstance(boolean isForOrigin) {
		StationAutocompleteFragment f = new StationAutocompleteFragment();

		Bundle args = new Bundle();
		if (isForOrigin) {
			args.putString("KEY_TITLE", "Select Origin");
		} else {
			args.putString("KEY_TITLE", "Select Destination");
		}

		args.putBoolean("KEY_IS_FOR_ORIGIN", isForOrigin);
		f.setArguments(args);

		return f;
	}

	private ClearableEditText searchInput;
	private TextView noResultsView;
	private ListView resultsList;
	private StationAdapter adapter;

	public interface StationCallbacks {
		public void onStationSelected(Station station);
	}

	/**
	 * Set by the host through setCallbacks rather than taken from the activity; if it stays null,
	 * a tap still closes the picker but reports nothing.
	 */
	private StationCallbacks callbacks;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setCallbacks(StationCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	// Runs the search once typing has paused
	private Handler searchHandler = new Handler(new Handler.Callback() {
		// Message 1 carries no payload; the text is read from the input when the message fires, so
		// the search uses whatever was typed last. restartLoader replaces any earlier loader with
		// id 1, and forceLoad is needed because an AsyncTaskLoader does not start loading on its
		// own. When offline, only a toast is shown.
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (NetworkUtils.isConnected(getActivity())) {
					Bundle args = new Bundle();
					args.putString("KEY_SEARCH_TEXT",
							StringUtils.toString(searchInput.getText()));
					getLoaderManager()
							.restartLoader(1, args, loaderCallbacks)
							.forceLoad();
				} else {
					Utils.showNoInternetSuperToast(getActivity());
				}
			}
			return true;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bus_city_autocompleter,
				container, false);
		bindViews(v);
		
		boolean isStationForOrigin = getArguments().getBoolean("KEY_IS_FOR_ORIGIN");
		
		if (isStationForOrigin) {
			searchInput.setHint(R.string.from_station_hint);
		} else {
			searchInput.setHint(R.string.to_station_hint);
		}
		
		adapter = new StationAdapter(getActivity(), new ArrayList<Station>());
		resultsList.setAdapter(adapter);
		resultsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selection closes this picker and returns to the host activity.
						Station city = adapter.getItem(position);
						if (callbacks != null) {
							callbacks.onStationSelected(city);
						}
                        getHostActivity().onBackPressed();
					}
				});
		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending search, so a burst of typing runs one search:
				// typing "Pun" then "Pune" within 600 ms searches only "Pune". Below three
				// characters any load is destroyed and nothing is scheduled; the list keeps its
				// last results because onLoaderReset does nothing.
				searchHandler.removeMessages(1);
				if (s == null || s.toString().length() < 3) {
					getLoaderManager().destroyLoader(1);
					
				} else {
					searchHandler.sendEmptyMessageDelayed(1, 600L);
				}
			}

		});
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Utils.showSoftKeyboard(getActivity(), searchInput);
	}

	private void bindViews(View v) {
		searchInput = (ClearableEditText) v.findViewById(R.id.cet_search_text);
		searchInput.setTypeface(Typefaces.getLight());
		noResultsView = (TextView) v.findViewById(R.id.tv_no_results_found);
		noResultsView.setTypeface(Typefaces.getRegular());
		resultsList = (ListView) v.findViewById(R.id.lv_auto_completer);
	}
	
	@Override
	public void onStop() {
		// Removing the pending message keeps a delayed search from firing after the fragment has
		// stopped.
		searchHandler.removeMessages(1);
		Utils.hideSoftKeyboard(getActivity());
		super.onStop();
	}

	private final class StationAdapter extends ArrayAdapter<Station> {


		public StationAdapter(Context context, List<Station> stations) {
			super(context, 0, stations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// Typefaces are applied only when a row view is first inflated; a recycled view
			// already has them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_bus_between_autocompleter, null);
				textView = ((TextView) convertView.findViewById(R.id.tv_text));
				textView.setTypeface(Typefaces.getRegular());
				((TextView) convertView.findViewById(R.id.tv_detail_text))
						.setTypeface(Typefaces.getRegular());
				((TextView) convertView.findViewById(R.id.tv_section_header))
						.setTypeface(Typefaces.getBold());
			} else {
				textView = ((TextView) convertView.findViewById(R.id.tv_text));
				convertView.findViewById(R.id.tv_section_header);
				convertView.findViewById(R.id.tv_detail_text);
			}
			final Station item = getItem(position);
			// Row text has the form "City, State", or "City" when there is no state.
			textView.setText(item.getCityName() + (item.getStateName() != null ? ", " + item.getStateName() : ""));

			textView.setVisibility(View.VISIBLE);

			return convertView;
		}

		public void addStations(List<Station> stations) {
			for (Station city : stations) {
				this.add(city);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Fetches stations for one search text. Any exception from the fetcher is swallowed and
	 * becomes a null result, which showStations ignores, leaving the previous list on screen.
	 */
	private static final class StationLoader extends
			AsyncTaskLoader<List<Station>> {

		private StationFetcher api;
		private String searchText;

		public StationLoader(Context context, String searchText) {
			super(context);
			this.api = new StationFetcher();
			this.searchText = searchText;
		}

		@Override
		public List<Station> loadInBackground() {
			return loadStations();
		}

		public List<Station> loadStations() {
			ArrayList<Station> stations = null;
			try {
				stations = api.fetchStations(searchText);
			} catch (Exception e) {
			}
			return stations;
		}

	}

	private LoaderManager.LoaderCallbacks<List<Station>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Station>>() {

		@Override
		public Loader<List<Station>> onCreateLoader(int id, Bundle args) {
			return new StationLoader(getActivity(), args
					.getString("KEY_SEARCH_TEXT"));
		}

		@Override
		public void onLoadFinished(Loader<List<Station>> loader,
				List<Station> data) {
			showStations(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<List<Station>> loader) {
		}

		public void showStations(Loader<List<Station>> loader,
				List<Station> data) {
			// A non-null but empty result clears the list and shows the no-results view in its
			// place.
			if (data != null) {
				adapter.clear();
				adapter.addStations(data);
				if (adapter.isEmpty()) {
					noResultsView.setVisibility(View.VISIBLE);
					resultsList.setVisibility(View.GONE);
				} else {
					noResultsView.setVisibility(View.GONE);
					resultsList.setVisibility(View.VISIBLE);
				}
			}
		}

	};
}
