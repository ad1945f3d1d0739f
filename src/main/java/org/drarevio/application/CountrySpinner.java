/*
 * Builds a spinner that lists every ISO country by its display name in the default locale, sorted
 * by name, and maps each name back to its two-letter code. Call init once before use: it fills the
 * name-to-code map, sets the adapter, preselects a default row and installs the selection handler.
 * That handler looks up the code of the chosen row and passes it to every listener registered at
 * that moment, so a listener added before or after init still gets later selections.
 */
package org.drarevio.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Spinner of the world's countries by name; tells its listeners the ISO code of the one chosen.
 */
public class CountrySpinner extends Spinner {

    public interface CountryIsoSelectedListener {
        void onCountryIsoSelected(String countryIso);
    }

    /**
     * A TreeMap keeps the names sorted, which the binary search in init relies on. If two codes
     * have the same display name, they collapse into one entry and the later code wins.
     */
    private final Map<String, String> isoByName = new TreeMap<>();
    private final List<CountryIsoSelectedListener> listeners = new ArrayList<>();

    public CountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the list and selects the country of that name, if there is one. */
    public void init(String defaultCountryName) {
        for (String iso : Locale.getISOCountries()) {
            // The display name uses the default locale, so defaultCountryName must be in that same
            // language for the preselection to match.
            isoByName.put(new Locale("", iso).getDisplayName(), iso);
        }
        // The key list of the map is in sorted order, and row positions index into it.
        final List<String> names = new ArrayList<>(isoByName.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // A name that is not in the list gives a negative result, and the selection is left as it
        // was.
        int position = Collections.binarySearch(names, defaultCountryName);
        if (position >= 0) {
            setSelection(position);
        }
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                for (CountryIsoSelectedListener listener : listeners) {
                    // pos indexes names, which holds exactly the map's keys, so this lookup always
                    // finds a code.
                    listener.onCountryIsoSelected(isoByName.get(names.get(pos)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void addCountryIsoSelectedListener(CountryIsoSelectedListener listener) {
        listeners.add(listener);
    }
}
