/*
 * The constructor builds the client with this object as its purchase listener and starts the
 * connection at once. When setup answers OK, the callback hears of it and owned subscriptions are
 * queried. Live purchase updates and query answers both go through onPurchasesUpdated, which
 * passes on only OK, non-null lists. The setup code is shared state: it is -1 before setup and
 * after a disconnect, so callers can check getBillingClientResponseCode before querying products
 * or starting a flow. destroy ends the connection, and nothing here reconnects after it.
 */
package lorvenor.vpn;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Wraps the billing client: sets it up, queries products and purchases, starts purchase flows
 * and acknowledges purchases. Purchases reach the callback.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface BillingCallback {
        void onBillingClientSetupFinished();

        /**
         * Receives the list given to onPurchasesUpdated, so its elements are Purchase objects.
         */
        void onPurchasesUpdated(List purchases);
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;
    // -1 until the client is set up, then the setup's response code
    private int billingClientResponseCode = -1;

    public BillingHelper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Registering this object as the listener sends every result of launchBillingFlow to
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Stored before the callback runs, so getBillingClientResponseCode already returns
                // it inside onBillingClientSetupFinished.
                billingClientResponseCode = billingResult.getResponseCode();
                if (billingClientResponseCode == BillingResponseCode.OK) {
                    BillingHelper.this.callback.onBillingClientSetupFinished();
                    // Runs only after an OK setup; purchases the user already owns reach the
                    // callback without a purchase flow.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing in this class starts the connection again, so the code stays -1 until a
                // new helper is built.
                billingClientResponseCode = -1;
            }
        });
    }

    /**
     * -1 means not set up or disconnected; any other value is the BillingResponseCode of the last
     * setup.
     */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        // skuType picks the product kind, for example BillingClient.SkuType.SUBS; the answer goes
        // to listener, not to the callback.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails, String payload) {
        // payload is sent as the account id of the flow.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedAccountId(payload).build();
        // The outcome arrives later through onPurchasesUpdated, not as a return value here.
        billingClient.launchBillingFlow(activity, params);
    }

    public void queryPurchases() {
        // Only subscriptions are asked for, so one-time products are never reported by this query.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Query answers pass through the same filter as live updates.
                onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Only the purchase token is sent with the acknowledgement.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed result is dropped with no callback. An OK result with an empty
        // list is still passed on, as an empty list.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            callback.onPurchasesUpdated(purchases);
        }
    }
}
