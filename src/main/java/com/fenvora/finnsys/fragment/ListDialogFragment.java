package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvora.finnsys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to choose one item from; the title and message are left out when empty.
 */
public class ListDialogFragment extends DialogFragment {

    public interface ListDialogListener {
        void onItemSelected(int position);
    }

    private ListDialogListener listDialogListener;

    public static ListDialogFragment newInstance(String title, String message, List<String> items) {
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.setArguments(arguments(title, message, items));
        return fragment;
    }

    static Bundle arguments(String title, String message, List<String> items) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putStringArrayList("items", new ArrayList<>(items));
        return bundle;
    }

    public void setListDialogListener(ListDialogListener listDialogListener) {
        this.listDialogListener = listDialogListener;
    }

    protected List<String> getItems() {
        return getArguments().getStringArrayList("items");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        String message = getArguments().getString("message");
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        ListView lvItems = view.findViewById(R.id.lvItems);
        lvItems.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getItems()));
        lvItems.setOnItemClickListener((parent, item, position, id) -> {
            if (listDialogListener != null) listDialogListener.onItemSelected(position);
            dismiss();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        if (!TextUtils.isEmpty(getArguments().getString("title"))) builder.setTitle(getArguments().getString("title"));
        return builder.create();
    }
}
