package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import com.helloenglish.b2b.R;

/**
 * The panel that buys game tickets on the multiplayer screens: it lists the ticket packs and
 * their prices (getUserTicketPricing, or the store's prices once googleWalletPriceListener gives
 * them). The store's billing is not rebuilt: a purchase answers unpaid, so no ticket is bought
 * and the host's purchase result (request 512) never comes.
 */
public class BuyGameTicket {
    public Activity activity;
    public String gameType;
    public View panel;
    /**
     * The tickets of the pack chosen last.
     */
    public String selectedTicket = "";
    public HashMap<String, HashMap<String, String>> storePrices = new HashMap<>();
    public JSONArray packs;

    public BuyGameTicket(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        panel = MultiplayerRows.addPanel(activity, (ViewGroup) activity.findViewById(android.R.id.content));
        ((TextView) panel.findViewById(R.id.panelTitle)).setText("Buy tickets");
        panel.findViewById(R.id.panelAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBuyLayout();
            }
        });
        ((TextView) panel.findViewById(R.id.panelAction)).setText("Close");
    }

    public void showBuyLayout() {
        panel.setVisibility(View.VISIBLE);
        new PricingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void hideBuyLayout() {
        panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * The store's prices by pack id ({"price": "..."}); they replace the backend's prices.
     */
    public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> skusList) {
        if (skusList != null) {
            storePrices = skusList;
            showPacks();
        }
    }

    /**
     * Buys the pack through the store's billing, which is not rebuilt: it answers unpaid.
     */
    public void purchase(JSONObject pack) {
        selectedTicket = pack.optString("tickets");
        CAUtility.showToast(activity, "Payment not completed");
    }

    public final void showPacks() {
        LinearLayout list = (LinearLayout) panel.findViewById(R.id.panelRows);
        list.removeAllViews();
        for (int i = 0; packs != null && i < packs.length(); i++) {
            final JSONObject pack = packs.optJSONObject(i);
            HashMap<String, String> storePrice = storePrices.get(pack.optString("id"));
            String price = storePrice != null && storePrice.get("price") != null ? storePrice.get("price") : pack.optString("price");
            MultiplayerRows.addRow(activity, list, pack.optString("tickets") + " Tickets", price, "Buy", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase(pack);
                }
            });
        }
    }

    public class PricingTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        public JSONArray doInBackground(Void... voids) {
            JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_USER_TICKET_PRICING, gameType);
            return answer == null ? null : answer.optJSONArray("success");
        }

        @Override
        public void onPostExecute(JSONArray result) {
            if (result == null) {
                CAUtility.showToast(activity, activity.getString(R.string.network_error_1));
                return;
            }
            packs = result;
            showPacks();
        }
    }
}
