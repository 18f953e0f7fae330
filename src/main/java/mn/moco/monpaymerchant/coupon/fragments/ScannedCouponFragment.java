/*
 * Lists the coupons the merchant has scanned, fetched page by page from an API in steps of 50 and
 * shown in a RecyclerView under a running count. onViewCreated wires the list and an
 * endless-scroll listener, then starts a first LoadScannedTask. Each later scroll to the end
 * raises currentOffset by 50 and starts a task that is not a first load. A task fetches and parses
 * one page off the main thread, then on the main thread appends it to the shared coupons list,
 * updates the count and refreshes the adapter, swapping either the full-screen loader or the
 * bottom loader. A response code of "1" logs the user out.
 */
package mn.moco.monpaymerchant.coupon.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.model.Coupon;
import mn.moco.monpaymerchant.util.EndlessRecyclerViewLinearScrollListener;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannedCouponFragment extends Fragment {

    TextView totalScannedText;
    RecyclerView couponsRecyclerView;
    LottieAnimationView mkLoader;
    LinearLayout container;
    FrameLayout mkLoaderMore;

    /**
     * The adapter reads this list; a first-load task clears it in its constructor, and every task
     * appends to it in onPostExecute.
     */
    ArrayList<Coupon> coupons = new ArrayList<>();
    RecyclerViewAdapter recyclerViewAdapter;
    private EndlessRecyclerViewLinearScrollListener scrollListener;
    /**
     * Offset put into the request URL: 0 for the first page, then 50, 100 and so on.
     */
    int currentOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scanned_coupon, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalScannedText = view.findViewById(R.id.totalScannedText);
        couponsRecyclerView = view.findViewById(R.id.couponsRecyclerView);
        mkLoader = view.findViewById(R.id.mkLoader);
        mkLoaderMore = view.findViewById(R.id.mkLoaderMore);
        container = view.findViewById(R.id.container);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        couponsRecyclerView.setLayoutManager(mLayoutManager);
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity());
        couponsRecyclerView.setAdapter(recyclerViewAdapter);


        scrollListener = new EndlessRecyclerViewLinearScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // This must happen before execute, because doInBackground reads currentOffset when
                // it builds the URL; after two scroll loads the request uses offset 100.
                currentOffset = currentOffset + 50;

                new LoadScannedTask(false).execute();
            }
        };
        couponsRecyclerView.addOnScrollListener(scrollListener);

        // Passing true clears the list and resets the offset to 0 before the first request.
        new LoadScannedTask(true).execute();

    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView statementDate;
        TextView statementDestination;
        TextView statementSource;
        TextView statementAmount;
        TextView descText;
        TextView phoneText;
        carbon.widget.LinearLayout statementContainer;
        View space;
        LinearLayout statementButton;

        /**
         * Looks up the cell's views once, so binding only has to set their text.
         */
        public RecyclerViewHolders(View itemView) {
            super(itemView);

            statementDate = itemView.findViewById(R.id.statementDate);
            statementDestination = itemView.findViewById(R.id.statementDestination);
            statementSource = itemView.findViewById(R.id.statementSource);
            statementAmount = itemView.findViewById(R.id.statementAmount);
            descText = itemView.findViewById(R.id.descText);
            statementButton = itemView.findViewById(R.id.statementButton);
            space = itemView.findViewById(R.id.space);
            phoneText = itemView.findViewById(R.id.phoneText);
        }

        @Override
        public void onClick(View view) {
            Log.e("click", "click");
        }
    }


    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
        private Context context;

        public RecyclerViewAdapter(Context c) {
            context = c;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_scanned, parent, false);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            // position is always below coupons.size(), because getItemCount returns that size.
            Coupon data = coupons.get(position);

            if (data != null) {

                Util.loge("data.getCouponCode()", data.getCouponCode());

                // userCouponId holds the response's couponCode field, set by the task.
                holder.statementDestination.setText(data.getUserCouponId());

                holder.descText.setText(data.getCouponName());

                // Only an amount of exactly "0" shows the fixed label; a missing amount is "" and
                // goes to formatAmount.
                if (Util.eq(data.getCouponAmount(), "0")) {
                    holder.statementAmount.setText("Бэлэг");
                } else {
                    holder.statementAmount.setText(Util.formatAmount(data.getCouponAmount()));
                }

                // merchantCheckedDate is "" when the response lacks it.
                holder.statementDate.setText(Util.getDateTimeFromUnix(data.getMerchantCheckedDate()));

                holder.phoneText.setText("Хэрэглэгч: " + data.getUserPhone());

            }
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }
    }


    /**
     * Returns the number of rows as text, not a sum of amounts: 120 loaded coupons give "120".
     */
    String totalAmount(ArrayList<Coupon> coupons) {
        return coupons.size() + "";
    }

    /**
     * Each instance fetches one page; an AsyncTask can be executed only once, so every load makes
     * a new task.
     */
    class LoadScannedTask extends AsyncTask<String, String, String> {

        /**
         * These flags are written in doInBackground and read in onPostExecute, which runs after
         * it.
         */
        boolean isSuccess = false;
        String info = "";
        boolean isLoadFirst = true;
        boolean isAuthorized = true;
        /**
         * The page read in the background. The adapter's list is only changed on the main thread,
         * in onPostExecute.
         */
        ArrayList<Coupon> page = new ArrayList<>();

        public LoadScannedTask(boolean loadFirst) {
            isLoadFirst = loadFirst;

            // The list is cleared here, on the caller's thread, but the adapter is only notified
            // in onPostExecute.
            if (isLoadFirst) {
                coupons.clear();
                currentOffset = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A first load hides the content behind the full loader; a later load only shows the
            // small loader below the list.
            if (isLoadFirst) {
                mkLoader.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            } else {
                mkLoaderMore.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                RequestController requestController = new RequestController();

                // The "{offset}" placeholder takes the current offset, so offset 50 puts "50" in
                // its place.
                String url = Constants.API_SCANNED_COUPON.replace("{offset}", currentOffset + "");

                // A null result leaves isSuccess false, so onPostExecute shows info as a toast,
                // which is still "" at this point.
                String result = requestController.getHttpAccessTokenRequest(MyApplication.checkLocale(getActivity()), url);

                if (result != null) {

                    Util.loge("response", result);

                    JSONObject root = new JSONObject(result);

                    // info is read before the code check so it can serve as the toast text on any
                    // failure; if the key is missing, getString throws and info stays "".
                    info = root.getString("info");

                    // Code "0" means success and "1" means unauthorized; any other code leaves
                    // both flags at their defaults and leads to the toast.
                    if (Util.eq(root.getString("code"), "0")) {
                        JSONArray jsonArray = root.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject data = jsonArray.getJSONObject(i);

                            Coupon coupon = new Coupon();

                            // Each absent field defaults to "", so binding never sees a missing
                            // value from this parser.
                            coupon.setUserCouponId(data.has("couponCode") ? data.getString("couponCode") : "");
                            coupon.setCouponEndDate(data.has("couponEndDate") ? data.getString("couponEndDate") : "");
                            coupon.setCouponImage(data.has("couponImage") ? data.getString("couponImage") : "");
                            coupon.setCouponAmount(data.has("couponAmount") ? data.getString("couponAmount") : "");
                            coupon.setCouponCategory(data.has("couponCategory") ? data.getString("couponCategory") : "");
                            coupon.setCouponName(data.has("couponName") ? data.getString("couponName") : "");
                            coupon.setMerchantChecked(data.has("merchantChecked") ? data.getString("merchantChecked") : "");
                            coupon.setMerchantCheckedDate(data.has("merchantCheckedDate") ? data.getString("merchantCheckedDate") : "");
                            coupon.setCouponUseLastDate(data.has("couponUseLastDate") ? data.getString("couponUseLastDate") : "");
                            coupon.setUserPhone(data.has("userPhone") ? data.getString("userPhone") : "");

                            // Appended after the existing rows in onPostExecute, so a later page
                            // extends the list instead of replacing it.
                            page.add(coupon);

                        }
                        // Set once every row is parsed, so a page that fails midway is not shown.
                        isSuccess = true;

                    } else if (Util.eq(root.getString("code"), "1")) {
                        isAuthorized = false;
                    }

                }
            } catch (Exception e) {
                // Any network or JSON error lands here and takes the failure path, with info kept
                // if it was already read.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Logout does not stop this method: isSuccess is false in that case, so the toast is
            // shown and the loaders are reset as well.
            if (!isAuthorized) {
                Util.logout(getActivity());
            }

            if (isSuccess) {

                coupons.addAll(page);
                totalScannedText.setText(totalAmount(coupons));

                recyclerViewAdapter.notifyDataSetChanged();

            } else {
                // The toast is guarded so a failure to show it, such as having no activity
                // attached, does not end the callback before the loaders are reset.
                try {
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The loaders are restored whatever the outcome, matching the choice made in
            // onPreExecute.
            if (isLoadFirst) {
                mkLoader.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            } else {
                mkLoaderMore.setVisibility(View.GONE);
            }
        }
    }

}
