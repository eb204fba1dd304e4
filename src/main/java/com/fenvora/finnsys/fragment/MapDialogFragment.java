package com.fenvora.finnsys.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of the labels of a map (label → code) to choose one from; the listener gets the label.
 */
public class MapDialogFragment extends ListDialogFragment {

    public interface ListDialogListener {
        void onItemSelected(String key);
    }

    private HashMap<String, String> data = new HashMap<>();

    public static MapDialogFragment newInstance(String title, String message) {
        MapDialogFragment fragment = new MapDialogFragment();
        fragment.setArguments(arguments(title, message, new ArrayList<>()));
        return fragment;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public void setListDialogListener(final ListDialogListener listDialogListener) {
        super.setListDialogListener(position -> listDialogListener.onItemSelected(getItems().get(position)));
    }

    @Override
    protected List<String> getItems() {
        return new ArrayList<>(data.keySet());
    }
}
