/*
 * Loads the investor's cart once through the getcart service and splits it across four tabs.
 * showCart builds one CartFragment per type from the same results array and adds them all in one
 * transaction, hiding all but the selected tab. Switching tabs then shows and hides these
 * fragments instead of loading again. fragments stays all null until the reply arrives, so tab
 * changes and Delete before then do nothing; after that, Delete goes to the visible tab's
 * fragment.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.CartFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The investor's transaction cart (svc getcart): a tab per type (lumpsum, SIP, redeem, switch),
 * each a CartFragment, and a delete action for the items selected on the visible tab.
 */
public class CartActivity extends AppCompatActivity {

    /**
     * Tab position i shows TITLES[i] and holds the items of type TYPES[i], so the two arrays must
     * stay in the same order.
     */
    private static final String[] TYPES = {"N", "S", "R", "W"};
    private static final String[] TITLES = {"Lumpsum", "SIP", "Redeem", "Switch"};
    private static final int MENU_DELETE = 1;
    /**
     * Indexed by tab position and filled only by showCart.
     */
    private final CartFragment[] fragments = new CartFragment[TYPES.length];
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        getSupportActionBar().setTitle("Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabs = findViewById(R.id.cart_tabs);
        for (String title : TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadCart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Before the cart loads the slot is null, and the item falls through to the default
        // handling.
        if (item.getItemId() == MENU_DELETE && fragments[tabs.getSelectedTabPosition()] != null) {
            fragments[tabs.getSelectedTabPosition()].deleteSelectedItems();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCart() {
        Utility.showProgressDialog(this);
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(this, "username"));
        params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", URLConstants.GET_CART);
        params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // A code other than 1 gives empty tabs rather than an error. A body that is
                    // not JSON, or a code 1 reply without results, only prints the exception and
                    // creates no fragments.
                    showCart(reply.optInt("code") == 1 ? reply.getJSONArray("results") : new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                Toast.makeText(CartActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void showCart(JSONArray results) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TYPES.length; i++) {
            // Each fragment receives the whole results array together with its own type letter.
            fragments[i] = CartFragment.newInstance(TYPES[i], results);
            transaction.add(R.id.cart_container, fragments[i]);
            // Only the tab selected at this moment stays visible.
            if (i != tabs.getSelectedTabPosition()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    private void showTab(int position) {
        // Tabs chosen before the cart loads are ignored; showCart later shows whichever tab is
        // selected by then.
        if (fragments[position] == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TYPES.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }
}
