/*
 * Shows the cart items of one sub transaction type, lets the user tick some of them, and either
 * sends the ticked items on to investor selection or asks the server to delete them. The full cart
 * arrives as a JSON string in the fragment arguments; onCreate keeps only the items of the
 * requested type, and every kept item starts ticked. The adapter reads the filtered array and the
 * selectedProductIds set, and its checkboxes update that set. The next button and
 * deleteSelectedItems both read that set. A successful delete calls reloadFragment, which
 * refilters the server's new cart and ticks every remaining item again.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.InvestActivity;
import com.fenvora.finnsys.activity.PanDetailsActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.listener.OnCartFragmentReloadListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CartFragment extends Fragment implements OnCartFragmentReloadListener {

    /**
     * Argument key for the sub transaction type ("R", "S", "W" or "N" in the adapter's switch); it
     * is read again on bind, on proceed and on reload.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the whole unfiltered cart, stored as JSON text because a Bundle cannot hold
     * a JSONArray.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Cart items whose sub_txn_type matches this fragment's type, in server order; both the
     * adapter and the next button read it by position.
     */
    private JSONArray results;
    private CartAdapter cartAdapter;
    /**
     * Ids of the ticked items. filterResults fills it with every matching item, so everything
     * starts ticked, and the row checkboxes add and remove ids. Being a HashSet, its iteration
     * order is not the cart order.
     */
    private Set<Long> selectedProductIds = new HashSet<>();

    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subTxnType sub transaction type whose cart items are shown
     * @param results    all cart items
     * @return A new instance of fragment CartFragment.
     */
    public static CartFragment newInstance(String subTxnType, JSONArray results) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, subTxnType);
        args.putString(ARG_PARAM2, results.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            try {
                // Filtering here, before any view exists, means results and the initial selection
                // are ready when onCreateView builds the list.
                results = filterResults(getArguments().getString(ARG_PARAM1), new JSONArray(getArguments().getString(ARG_PARAM2)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        // Either flag selects the common layout; otherwise the custom layout is used. The adapter
        // makes the same choice for each row.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        } else {
            rootView = inflater.inflate(R.layout.custom_fragment_cart, container, false);
        }

        if(Config.IS_ADMIN) {
            ((TextView)rootView.findViewById(R.id.tvExecute)).setText("SEND LINK");
        }




        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.cart_recycler);
        // The adapter and the next button are set up only when at least one item matched.
        // Otherwise the empty state is shown and cartAdapter stays null.
        if (results.length() > 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(cartAdapter = new CartAdapter());
            rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no gateway name stored, the user is sent to enter PAN details first,
                    // and the selection is not looked at.
                    if (TextUtils.isEmpty(Utility.getGwName(getActivity()))) {
                        startActivity(new Intent(getActivity(), PanDetailsActivity.class));
                    } else {
                        if (selectedProductIds.isEmpty()) {
                            Toast.makeText(getActivity(), "Please select at least one item to proceed.", Toast.LENGTH_LONG).show();
                        } else {

                            String jointName = "", currentJoint;
                            JSONArray products = new JSONArray();
                            // For each ticked id, the whole of results is scanned. So if one id
                            // appears in several entries, each of those entries is added to
                            // products. The products come out in set order, not screen order.
                            Iterator<Long> itr = selectedProductIds.iterator();
                            while (itr.hasNext()) {
                                Long id = itr.next();
                                for (int i = 0; i < results.length(); i++) {
                                    try {
                                        JSONObject j = results.getJSONObject(i);

                                        if (id.equals(j.getLong("id"))) {
                                            // items with an existing folio must all share the same joint holders
                                            if (!TextUtils.isEmpty(j.optString("folio"))) {
                                                // The key is the selected user's trimmed name plus "
                                                // joint <name>" for each joint holder present. For
                                                // example, user "Asha" with joint_name1 "Ravi" gives
                                                // "Asha joint Ravi".
                                                currentJoint = "";
                                                if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "current_selected_user"))) {
                                                    currentJoint = SessionUtil.getValueForKey(getActivity(), "current_selected_user").trim();
                                                }
                                                if (!TextUtils.isEmpty(j.optString("joint_name1", ""))) {
                                                    currentJoint += " joint " + j.optString("joint_name1", "");
                                                }
                                                if (!TextUtils.isEmpty(j.optString("joint_name2", ""))) {
                                                    currentJoint += " joint " + j.optString("joint_name2", "");
                                                }

                                                // The first folio item with a non-empty key sets the
                                                // reference. Every later folio item must match it,
                                                // ignoring case.
                                                if (TextUtils.isEmpty(jointName)) {
                                                    jointName = currentJoint;
                                                } else {
                                                    if (!currentJoint.equalsIgnoreCase(jointName)) {
                                                        DialogUtil.showDialog(getActivity(), "", "The items selected have different joint holders. Please select items with same joint holders at one time to transact.");
                                                        // A mismatch stops the whole action, so no activity
                                                        // is started for any of the selected items.
                                                        return;
                                                    }
                                                }
                                            }
                                            products.put(j);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Sends the selected items as JSON text, along with the type and the
                            // shared joint-holder key. The key is empty when no selected item had
                            // a folio.
                            Intent i = new Intent(getActivity(), SelectInvestorActivity.class);
                            i.putExtra("selectedProducts", products.toString());
                            i.putExtra("subTxnType", getArguments().getString(ARG_PARAM1));
                            i.putExtra("joint_names", jointName);
                            startActivity(i);
                        }
                    }
                }
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_next).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_cart_items).setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.btn_add_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Admin users go to the invest screen and this activity is closed. Other users go
                // to the home screen's invest section.
                if (Config.IS_ADMIN) {
                    startActivity(new Intent(getActivity(), InvestActivity.class));
                    getActivity().finish();
                } else {
                    Utility.goToHome(getActivity(), "home_invest");
                }


            }
        });

        // This runs after the branch above, so the next button is hidden whenever the current
        // investor is not the logged-in investor, even when items exist.
        if (!Utility.getCurrentInvestorId(getActivity()).equalsIgnoreCase(Utility.getInvestorId(getActivity()))) {
            rootView.findViewById(R.id.btn_next).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks the header views up through getView(), which returns the view just created.
        // Utility fills them in.
        TextView tvGroupHeadName = (TextView) getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = (TextView) getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = (TextView) getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }


    @Override
    public void reloadFragment(JSONArray results) {
        selectedProductIds.clear();
        this.results = filterResults(getArguments().getString(ARG_PARAM1), results);
        cartAdapter.notifyDataSetChanged();
        if (this.results.length() == 0) {
            getView().findViewById(R.id.cart_recycler).setVisibility(View.GONE);
            getView().findViewById(R.id.btn_next).setVisibility(View.GONE);
            getView().findViewById(R.id.no_cart_items).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps only items whose sub_txn_type equals subTxnType, and adds each kept id to
     * selectedProductIds as a side effect. An item without sub_txn_type is skipped. An item that
     * matches but has no id is still kept, because put runs before getLong, but it is not ticked.
     */
    private JSONArray filterResults(String subTxnType, JSONArray results) {
        JSONArray res = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject j = results.getJSONObject(i);
                if (subTxnType.equals(j.getString("sub_txn_type"))) {
                    res.put(j);
                    selectedProductIds.add(j.getLong("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Deletes the ticked items from the server cart. A successful response reloads this fragment
     * with what the server returns.
     */
    public void deleteSelectedItems() {
        if (selectedProductIds.size() == 0) {
            Toast.makeText(getActivity(), "Please select any item to delete.", Toast.LENGTH_LONG).show();
        } else {
            if (NetworkUtil.isConnectedToInternet(getActivity())) {
                // Joins the ids with commas in set order; for example, ids 12 and 7 may give
                // "12,7". An empty builder marks the first id, which is written without a leading
                // comma.
                StringBuilder del = new StringBuilder();
                Iterator<Long> itr = selectedProductIds.iterator();
                while (itr.hasNext()) {
                    Long id = itr.next();
                    if (TextUtils.isEmpty(del.toString())) {
                        del.append(id + "");
                    } else {
                        del.append("," + id);
                    }
                }


                Utility.showProgressDialog(getActivity());


                // The stored login name and password go in only when the session has them. The
                // service name, investor id and id list are always sent.
                Map<String, Object> params = new HashMap<>();
                if (SessionUtil.hasKey(getActivity(), "username")) {
                    params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
                }
                if (SessionUtil.hasKey(getActivity(), "password")) {
                    params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
                }
                params.put("svc", "deletecart");

                params.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
                // The StringBuilder itself is put in the map, not its String value.
                params.put("del", del);

                RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Utility.dismissProgressDialog();
                        // A missing body leaves the list unchanged, though the progress dialog has
                        // already been dismissed.
                        if (response.body() != null) {
                            try {
                                JSONObject output = new JSONObject(response.body().toString());

                                // Code 1 carries the remaining cart in results. Code 0 is treated
                                // as an empty cart. Any other code changes nothing, and no message
                                // is shown.
                                if(output.getInt("code") == 1) {
                                    Toast.makeText(getActivity(), "Product has been deleted from your cart successfully.", Toast.LENGTH_LONG).show();
                                    reloadFragment(output.getJSONArray("results"));
                                }else if(output.getInt("code") == 0){
                                    Toast.makeText(getActivity(), "Product has been deleted from your cart successfully.", Toast.LENGTH_LONG).show();
                                    reloadFragment(new JSONArray());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseError() {
                        Utility.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Utility.dismissProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }));
            } else {
                DialogUtil.showNoInternetConnectionDialog(getActivity());
            }
        }
    }

    /**
     * Binds each entry of results to a row. It reads results and selectedProductIds from the
     * fragment, so reloadFragment only needs to call notifyDataSetChanged.
     */
    private class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_cart, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_cart, parent, false);
            }
            return new CartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CartViewHolder holder, int position) {

            try {
                // final so that the checkbox listener below can refer to this row's item when it
                // fires later.
                final JSONObject j = results.getJSONObject(position);

                holder.target_scheme.setText(j.optString("prod_name"));
                // A blank or all-space folio means a new folio will be created. Otherwise the
                // stored folio is shown without trimming.
                if (TextUtils.isEmpty(j.optString("folio").trim())) {
                    holder.tvFolio.setText("New Folio will be created");
                } else {
                    holder.tvFolio.setText("Folio #   " + j.optString("folio"));
                }

                // The type is the same for every row in one fragment, so every row takes the same
                // branch. A recycled holder therefore never keeps visibility left over from
                // another case.
                switch (getArguments().getString(ARG_PARAM1, "")) {
                    case "R":
                        holder.tvLabel1.setText("Sell");
                        // all_units "N" shows a partial amount: units when txn_amount is an empty
                        // string, else rupees. For example, txn_amount "" and txn_units "10" gives
                        // "10 Unit(s)". A missing all_units throws, and the rest of this row is
                        // not bound.
                        if ("N".equalsIgnoreCase(j.getString("all_units"))) {
                            if ("".equalsIgnoreCase(j.optString("txn_amount"))) {
                                holder.tvValue1.setText(j.optString("txn_units") + " Unit(s)");
                            } else {
                                holder.tvValue1.setText("Rs " + j.optString("txn_amount"));
                            }
                        } else {
                            holder.tvValue1.setText("All Units");
                        }

                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);
                        break;
                    case "S":
                        holder.tvLabel1.setText("SIP Day");
                        holder.tvValue1.setText(j.optString("sip_day"));
                        holder.tvLabel2.setText("SIP Amount");
                        holder.tvValue2.setText(j.optString("sip_amt"));
                        break;
                    case "W":
                        holder.tvLabel1.setText("Switch");
                        if ("N".equalsIgnoreCase(j.getString("all_units"))) {
                            if ("".equalsIgnoreCase(j.optString("txn_amount"))) {
                                holder.tvValue1.setText(j.optString("txn_units") + " Unit(s)");
                            } else {
                                holder.tvValue1.setText("Rs " + j.optString("txn_amount"));
                            }
                        } else {
                            holder.tvValue1.setText("All Units");
                        }
                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);
                        // Only switch rows show the source and target rows, and the target scheme
                        // name is put in the target row.
                        holder.tvSwitchFrom.setVisibility(View.VISIBLE);
                        holder.rlSwitchTo.setVisibility(View.VISIBLE);

                        holder.new_target_scheme.setText(j.optString("tgt_prod_name"));
                        break;
                    case "N":
                        holder.tvLabel1.setText("Investment Amount");
                        holder.tvValue1.setText("Rs " + j.optString("txn_amount"));
                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);
                        break;
                }

                // The old listener is removed before setting the checked state. On a recycled
                // holder, setChecked would otherwise fire the previous row's listener and add or
                // remove that row's id.
                holder.cart_checkbox.setOnCheckedChangeListener(null);
                // The checked state is taken from the shared set, so ticks survive scrolling and
                // recycling.
                if (selectedProductIds.contains(j.getLong("id"))) {
                    holder.cart_checkbox.setChecked(true);
                } else {
                    holder.cart_checkbox.setChecked(false);
                }
                holder.cart_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        try {
                            if (isChecked) {
                                selectedProductIds.add(j.getLong("id"));
                            } else {
                                selectedProductIds.remove(j.getLong("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Both joint lines are hidden first, because a recycled holder may still show
                // them. The second holder is shown only when the first one is present.
                holder.tvJoint1.setVisibility(View.GONE);
                holder.tvJoint2.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(j.optString("joint_name1"))) {
                    holder.tvJoint1.setText("JointName 1: " + j.optString("joint_name1"));
                    holder.tvJoint1.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(j.optString("joint_name2"))) {
                        holder.tvJoint2.setText("JointName 2: " + j.optString("joint_name2"));
                        holder.tvJoint2.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered array, so the count changes when reloadFragment replaces
            // results.
            return results.length();
        }

        /**
         * Caches the views of one row so that binding does not search the layout again. The
         * switch-only views start as the layout defines them and are made visible only in the "W"
         * case.
         */
        public class CartViewHolder extends RecyclerView.ViewHolder {
            private CheckBox cart_checkbox;
            private RelativeLayout rlSwitchTo;
            private TextView tvSwitchFrom, target_scheme, tvFolio, tvLabel1, tvValue1, tvLabel2, tvValue2, new_target_scheme, tvJoint1, tvJoint2;

            public CartViewHolder(View itemView) {
                super(itemView);
                cart_checkbox = (CheckBox) itemView.findViewById(R.id.cart_checkbox);
                rlSwitchTo = (RelativeLayout) itemView.findViewById(R.id.rlSwitchTo);
                tvSwitchFrom = (TextView) itemView.findViewById(R.id.tvSwitchFrom);
                target_scheme = (TextView) itemView.findViewById(R.id.target_scheme);
                tvFolio = (TextView) itemView.findViewById(R.id.tvFolio);
                tvLabel1 = (TextView) itemView.findViewById(R.id.tvLabel1);
                tvValue1 = (TextView) itemView.findViewById(R.id.tvValue1);
                tvLabel2 = (TextView) itemView.findViewById(R.id.tvLabel2);
                tvValue2 = (TextView) itemView.findViewById(R.id.tvValue2);
                new_target_scheme = (TextView) itemView.findViewById(R.id.new_target_scheme);
                tvJoint1 = (TextView) itemView.findViewById(R.id.tvJoint1);
                tvJoint2 = (TextView) itemView.findViewById(R.id.tvJoint2);

            }
        }

    }
}
