/*
 * Shows the signed-in merchant's account statement for a date range as a scrolling list, loaded in
 * pages from a journal API. onViewCreated sets the range to the current month and starts a first
 * load. Reaching the end of the list moves currentOffset on by 50 and loads more. A pull to
 * refresh goes back to the current month, and the month dialog sets a chosen range through
 * onFilterSet. Each LoadStatementsTask reads the stored user from Realm, fills the URL template
 * with the offset and encoded dates, and parses the JSON into Statement objects. On the main
 * thread it then merges them into the statements list, which the adapter holds by reference.
 */
package mn.moco.monpaymerchant.statement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.Realm;

import java.net.URLEncoder;
import java.util.ArrayList;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.dialogs.FilterMonthDialog;
import mn.moco.monpaymerchant.interfaces.OnFilterDateInterface;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.statement.model.Statement;
import mn.moco.monpaymerchant.util.EndlessRecyclerViewLinearScrollListener;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnFilterDateInterface so that FilterMonthDialog, built with this fragment, can pass a
 * chosen range back through onFilterSet.
 */
public class StatementFragment extends Fragment implements OnFilterDateInterface {

    TextView accountNoText, merchantNameText;
    ImageView partnerNotfound;
    LinearLayout container;

    LottieAnimationView mkLoader;
    FrameLayout mkLoaderMore;
    SwipeRefreshLayout swipeRefresh;

    RecyclerView statementList;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * This same list object is handed to the adapter, so clearing or adding to it changes what the
     * list shows once the adapter is notified.
     */
    ArrayList<Statement> statements = new ArrayList<Statement>();

    carbon.widget.FrameLayout searchMonthButton, showGraphicButton;

    Util util;
    /**
     * Both dates are put into the request URL as given by Util, after URL encoding, and stay empty
     * until onViewCreated sets them.
     */
    String beginDate = "";
    String endDate = "";

    private EndlessRecyclerViewLinearScrollListener scrollListener;
    FilterMonthDialog filterMonthDialog;

    FloatingActionButton changeViewFAB;

    /**
     * Offset of the next page request: 0 for a first load, then 50, 100 and so on as onLoadMore
     * runs; doInBackground reads it on a worker thread.
     */
    int currentOffset = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached to the container by the
        // fragment manager.
        return inflater.inflate(R.layout.fragment_statement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until the user picks a month, the range is the first to the last day of the current
        // month.
        util = new Util();
        beginDate = util.getFirstDateOfCurrentMonth();
        endDate = util.getLastDateOfCurrentMonth();

        mkLoader = view.findViewById(R.id.mkLoader);
        mkLoaderMore = view.findViewById(R.id.mkLoaderMore);
        container = view.findViewById(R.id.container);

        statementList = view.findViewById(R.id.statementList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        accountNoText = view.findViewById(R.id.accountNoText);
        merchantNameText = view.findViewById(R.id.merchantNameText);
        searchMonthButton = view.findViewById(R.id.searchMonthButton);

        // The same layout manager goes to the scroll listener, which needs it to tell when the
        // last rows are visible.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        statementList.setHasFixedSize(false);
        statementList.setLayoutManager(linearLayoutManager);

        // The adapter shares the fragment's list rather than a copy, so the tasks update it by
        // changing that list.
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), statements);
        statementList.setAdapter(recyclerViewAdapter);

        // A first-load task resets currentOffset to 0 in its constructor, before execute sends the
        // request.
        new LoadStatementsTask(true).execute();

        // Loads the next page of 50 entries when the list is scrolled to its end
        scrollListener = new EndlessRecyclerViewLinearScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // For example, the first page is fetched at offset 0, the first scroll to the end
                // fetches offset 50, and the next one offset 100.
                currentOffset = currentOffset + 50;
                new LoadStatementsTask(false).execute();
            }
        };

        // If no User row is stored, findFirst gives null and the NullPointerException is caught
        // here, so the header texts keep their layout values.
        try {
            accountNoText = view.findViewById(R.id.accountNoText);
            merchantNameText = view.findViewById(R.id.merchantNameText);
            Realm realm = Realm.getInstance(MyApplication.realmConfig);
            User user = realm.where(User.class).findFirst();
            accountNoText.setText(user.getAccountNo());
            merchantNameText.setText(user.getUserName());
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Util.loge("beginDate", util.getFirstDateOfCurrentMonth());
        Util.loge("endDate", util.getLastDateOfCurrentMonth());

        searchMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range shown stays until a month is chosen, so later page loads keep to it.
                // The dialog is created on the first tap and reused on later taps.
                if (filterMonthDialog == null) {
                    filterMonthDialog = new FilterMonthDialog(StatementFragment.this, getActivity());
                }
                filterMonthDialog.show(getChildFragmentManager(), "");
            }
        });

        statementList.addOnScrollListener(scrollListener);
        // A pull to refresh drops any month chosen in the dialog and reloads the current month
        // from offset 0.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginDate = util.getFirstDateOfCurrentMonth();
                endDate = util.getLastDateOfCurrentMonth();
                new LoadStatementsTask(true).execute();
            }
        });
    }

    @Override
    public void onFilterSet(String beginDate, String endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        new LoadStatementsTask(true).execute();
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        private ArrayList<Statement> statements;
        private Context context;

        public RecyclerViewAdapter(Context context, ArrayList<Statement> statements) {
            this.statements = statements;
            this.context = context;
        }

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_statement, parent, false);

            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolders holder, int position) {
            Statement statement = statements.get(position);
            if (statement != null) {
                // Only a positive amount is shown green with an added "+"; zero and negative
                // amounts are shown red, and a negative one keeps the sign from its own value.
                if (statement.getAmount() > 0) {
                    holder.statementAmount.setTextColor(getResources().getColor(R.color.carbon_green_500));
                    holder.statementAmount.setText("+" + Util.formatAmount(String.valueOf(statement.getAmount())));
                } else {
                    holder.statementAmount.setTextColor(getResources().getColor(R.color.carbon_red_500));
                    holder.statementAmount.setText(Util.formatAmount(String.valueOf(statement.getAmount())));
                }
                holder.oldBalanceText.setText(Util.formatAmount(String.valueOf(statement.getBalanceOld())));
                holder.balanceText.setText(Util.formatAmount(String.valueOf(statement.getBalance())));
                holder.statementDescription.setText(statement.getDescription());
                // The second line joins the transaction type and the value parsed from
                // coopDeviceValue around a fixed label.
                holder.descText.setText(statement.getTransactionType() + " /Хэрэглэгч: " + statement.getCoopAccountNo() + "/");
                holder.statementDate.setText(statement.getDate());
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count follows clears and appends made by the task.
            return this.statements.size();
        }
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView statementDate;
        TextView statementAmount;
        TextView descText;
        LinearLayout statementButton;
        TextView statementDescription;
        View space;

        carbon.widget.LinearLayout statementContainer;
        LinearLayout moreContainer;
        TextView oldBalanceText;
        TextView balanceText;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            statementDate = itemView.findViewById(R.id.statementDate);
            statementAmount = itemView.findViewById(R.id.statementAmount);
            descText = itemView.findViewById(R.id.descText);
            statementButton = itemView.findViewById(R.id.statementButton);
            statementDescription = itemView.findViewById(R.id.statementDescription);
            space = itemView.findViewById(R.id.space);
            moreContainer = itemView.findViewById(R.id.moreContainer);
            oldBalanceText = itemView.findViewById(R.id.oldBalanceText);
            balanceText = itemView.findViewById(R.id.balanceText);
        }

        @Override
        public void onClick(View v) {
            Log.e("click", "click");
        }
    }

    /**
     * Each instance is executed once; the fields below are written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the main thread afterwards.
     */
    class LoadStatementsTask extends AsyncTask<String, String, String> {
        /**
         * Set only when the response code is "0" and a result array was read; entries are added to
         * page only after this is set.
         */
        boolean isSuccess = false;
        String info = "";
        boolean isLoadFirst = true;
        /**
         * Cleared when the server answers with code "1", which makes onPostExecute log the user
         * out.
         */
        boolean isAuthorized = true;
        /**
         * The page read in the background. The adapter's list is only changed on the main thread,
         * in onPostExecute.
         */
        ArrayList<Statement> page = new ArrayList<>();

        public LoadStatementsTask(boolean isLoadFirst) {
            this.isLoadFirst = isLoadFirst;
            if (this.isLoadFirst) {
                // This runs when the task is constructed, on the calling thread, before execute:
                // paging restarts at offset 0. What the adapter shows is emptied in onPostExecute,
                // after any page of an earlier range still under way has been added.
                currentOffset = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

                Util.loge(endDate, beginDate);

                // Realm instances are bound to the thread that opened them, so this worker thread
                // opens its own and closes it after reading.
                Realm realm = Realm.getInstance(MyApplication.realmConfig);
                User user = realm.where(User.class).findFirst();
                Util.loge("user.getAccountNo()", user.getAccountNo());
                realm.close();

                String langCode = MyApplication.checkLocale(getActivity());
                // The template's {offset}, {beginDate} and {endDate} placeholders are filled in,
                // with the dates encoded as UTF-8 for the URL.
                String response = requestController.getHttpAccessTokenRequest(langCode,
                        Constants.API_JOURNAL.replace("{offset}", "" + currentOffset)
                                .replace("{beginDate}", URLEncoder.encode(beginDate, "UTF-8"))
                                .replace("{endDate}", URLEncoder.encode(endDate, "UTF-8")));
                // A null response leaves isSuccess false and page empty, so onPostExecute adds
                // nothing.
                if (response != null) {
                    Util.loge("response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    info = jsonObject.getString("info");
                    if (Util.eq(jsonObject.getString("code"), "0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray != null) {
                            isSuccess = true;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Statement statement = new Statement();
                                // Each field is optional: a missing key gives an empty string or
                                // 0, and the date is converted from a unix value through Util.
                                statement.setDate(object.has("date") ? Util.getDateTimeFromUnix(object.getString("date")) : "");
                                statement.setId(object.has("id") ? object.getString("id") : "");
                                statement.setTransactionId(object.has("transactionId") ? object.getString("transactionId") : "");
                                statement.setTransactionNo(object.has("transactionNo") ? object.getString("transactionNo") : "");
                                statement.setTransactionType(object.has("transactionType") ? object.getString("transactionType") : "");
                                // Amounts and balances are read with getInt, so they are held as
                                // whole numbers.
                                statement.setAmount(object.has("amount") ? object.getInt("amount") : 0);
                                statement.setBalance(object.has("balance") ? object.getInt("balance") : 0);
                                statement.setBalanceOld(object.has("balanceOld") ? object.getInt("balanceOld") : 0);
                                statement.setAccountNo(object.has("accountNo") ? object.getString("accountNo") : "");
                                statement.setCoopAccountNo(object.has("coopDeviceValue") ? object.getString("coopDeviceValue") : "");
                                statement.setDescription(object.has("description") ? object.getString("description") : "");
                                // Entries are appended to the list the adapter shows in
                                // onPostExecute, and only when the response had code "0".
                                page.add(statement);
                            }
                        }
                    } else if (Util.eq(jsonObject.getString("code"), "1")) {
                        isAuthorized = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task's result value is not used; outcome is carried in the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAuthorized) {
                Util.logout(getActivity());
            }
            // A fresh load empties the list even when it fails, and the adapter is told.
            if (isLoadFirst) {
                statements.clear();
            }
            statements.addAll(page);
            // When isSuccess is false, page is empty, so a failed later page changes nothing and
            // needs no redraw, while a failed first load still redraws the emptied list.
            if (isSuccess || isLoadFirst) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
            // The refresh spinner is stopped after every load, whichever way the load was started.
            swipeRefresh.setRefreshing(false);
            Util.loge("isLoadFirst", String.valueOf(isLoadFirst));
            // Undoes whichever loader onPreExecute showed for this kind of load.
            if (isLoadFirst) {
                mkLoader.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            } else {
                mkLoaderMore.setVisibility(View.GONE);
            }
        }
    }
}
