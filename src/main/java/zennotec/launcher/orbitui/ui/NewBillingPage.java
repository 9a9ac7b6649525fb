/*
 * Sells the one-time product "orbit.prime.upgrade" through Google Play Billing. onCreate closes
 * the screen at once if Constants already records ownership; otherwise it builds a BillingClient
 * and connects, reconnecting whenever the service disconnects. A successful connection runs
 * showProducts, which fetches the product details, shows the price after 500 ms and makes the
 * button start launchPurchaseFlow. Purchases reported by the listener, or found unacknowledged in
 * onResume, go to verifySubPurchase. It acknowledges them and, on success, records ownership and
 * opens MainActivity.
 */
package zennotec.launcher.orbitui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import zennotec.launcher.orbitui.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NewBillingPage extends AppCompatActivity {

    /**
     * Created only when the item is not yet owned.
     */
    BillingClient billingClient;
    FirebaseAnalytics firebaseAnalytics;
    TextView purchase_btn;
    /**
     * Filled in showProducts' delayed task; the first entry is the product that gets bought.
     */
    List<ProductDetails> myProductsList;
    int screenWidth,screenHeight;
    Context context;
    ConstraintLayout purchaseLay;
    ProgressBar pr_bar;
    /**
     * Created in onCreate on the main thread, so tasks posted to it run on the main thread and can
     * change views.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_billing_activity);
        context=this;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if(getSupportActionBar()!=null)getSupportActionBar().hide();
        getWindow().setNavigationBarColor(getColor(R.color.settings_back_dark));
        getWindow().setStatusBarColor(getColor(R.color.settings_back_dark));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        purchase_btn=findViewById(R.id.purchase_btn);
        purchaseLay=findViewById(R.id.purchaseLay);
        pr_bar=findViewById(R.id.pr_bar);
        // Starting state: spinner shown, purchase layout hidden and button disabled until product
        // details arrive.
        pr_bar.setVisibility(View.VISIBLE);
        purchaseLay.setVisibility(View.INVISIBLE);
        purchase_btn.setEnabled(false);
        myProductsList =new ArrayList<>();
        handler=new Handler();
        if(Constants.isItemPurchased(context)){
            Toast.makeText(context,R.string.item_already_owned,Toast.LENGTH_SHORT).show();
            purchase_btn.setVisibility(View.GONE);
            finish();
        }else{
            billingClient = BillingClient
                    .newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                            // Only an OK result with a non-null list is handled; a cancelled or
                            // failed purchase is ignored without any message.
                            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                if(list!=null){
                                    for (Purchase purchase:list) {
                                        verifySubPurchase(purchase);
                                    }
                                }
                            }
                        }
                    })
                    .build();
            connectGooglePlayBilling();
        }
        activityShownEvent();
    }

    void activityShownEvent(){
    }

    /**
     * Calls itself again on every disconnect. Setup that finishes with a non-OK code never reaches
     * showProducts, so the spinner stays visible.
     */
    void connectGooglePlayBilling(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
            }
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    showProducts();
                }
            }
        });
    }

    /**
     * Starts the Play purchase screen for one product; the outcome arrives in the
     * PurchasesUpdatedListener set in onCreate, not here.
     */
    void launchPurchaseFlow(ProductDetails productDetails){
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );
        BillingFlowParams billingFlowParams=BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(this,billingFlowParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        // Picks up purchases that completed but were never acknowledged, for example when the app
        // closed during the flow; Play refunds purchases left unacknowledged.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                verifySubPurchase(purchase);
                            }
                        }
                    }
                }
        );
    }

    void showProducts(){
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("orbit.prime.upgrade")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // Cleared before the refill so that a later query, such as one after a
                        // reconnect, does not add the product twice.
                        myProductsList.clear();
                        // The response can arrive off the main thread, so all view changes are
                        // posted to handler; the 500 ms delay keeps the spinner visible briefly.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pr_bar.setVisibility(View.GONE);
                                purchaseLay.setVisibility(View.VISIBLE);
                                purchase_btn.setEnabled(true);
                                if(purchase_btn!=null)YoYo.with(Techniques.Shake).delay(1500).duration(1000).playOn(purchase_btn);
                                myProductsList.addAll(productDetailsList);
                                if(myProductsList.size()>0){
                                    ProductDetails productDetails=myProductsList.get(0);
                                    if(productDetails!=null){
                                        productDetails.getOneTimePurchaseOfferDetails();
                                        // Price text comes from the one-time offer; requireNonNull
                                        // throws if the product has no one-time offer details.
                                        String price_tag=
                                                Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails())
                                                        .getFormattedPrice();
                                        // Stores the formatted price through Constants for use
                                        // elsewhere.
                                        Constants.setInAppPrice(context,price_tag);
                                        Bundle bundle=new Bundle();
                                        bundle.putString("billing_page_money","price_"+price_tag);
                                        String text=getString(R.string.purchase_premium)+" "+price_tag;
                                        purchase_btn.setText(text);
                                    }
                                }
                                Log.d("pd_size",myProductsList.size()+" number of products");
                            }
                        },500);
                    }
                }
        );
        // The listener is set right after the query starts, but the button stays disabled until
        // the product details are shown; a tap with an empty list does nothing.
        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the button to half opacity for 300 ms, then restores it and starts the
                // purchase flow.
                purchase_btn.animate().alpha(0.5f).setDuration(300);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle=new Bundle();
                        bundle.putString("billing_page_click","purchase_button");
                        purchase_btn.animate().alpha(1f).setDuration(300);
                        if(myProductsList.size()>0){
                            launchPurchaseFlow(myProductsList.get(0));
                        }
                    }
                },300);
            }
        });
    }

    /**
     * Ignores purchases that are not yet PURCHASED or that do not include "orbit.prime.upgrade".
     * Others are acknowledged by their token, and only an OK acknowledgement marks the item owned,
     * sets SHOW_PRIME_OWN and opens MainActivity.
     */
    void verifySubPurchase(Purchase purchases) {
        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || !purchases.getProducts().contains("orbit.prime.upgrade")) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Constants.setItemPurchased(context,true);
                Constants.SHOW_PRIME_OWN=true;
                // Inside the lambda, this is the activity, so the intent is built from its
                // context.
                startActivity(new Intent(this, MainActivity.class));
            }
        });
    }
}
