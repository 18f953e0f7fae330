/*
 * Fetches the merchant's coupon products from the coupon API off the main thread and lists them as
 * cards showing price, discount and remaining days. onViewCreated finds the views and starts
 * LoadMyCouponTask. Its onPreExecute shows the loader, and doInBackground parses the JSON response
 * into Product objects with nested options and images. onPostExecute, on the UI thread, either
 * attaches a RecyclerViewProductAdapter and the count or shows the not-found image, then swaps the
 * loader for the content. A response code of "1" logs the user out. Each card is priced from its
 * product's first option only.
 */
package mn.moco.monpaymerchant.coupon.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.model.Product;
import mn.moco.monpaymerchant.model.ProductImage;
import mn.moco.monpaymerchant.model.ProductOptionList;
import mn.moco.monpaymerchant.util.RequestController;
import mn.moco.monpaymerchant.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantCouponFragment extends Fragment {

    /**
     * Loading animation, visible only while LoadMyCouponTask runs.
     */
    LottieAnimationView mkLoader;
    /**
     * Content area, hidden during loading and shown again when the task finishes, whatever the
     * outcome.
     */
    LinearLayout container;

    RecyclerView couponsRecyclerView;
    ImageView productNotfound;
    TextView totalCouponText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_coupon, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mkLoader =  view.findViewById(R.id.mkLoader);
        container =  view.findViewById(R.id.container);
        couponsRecyclerView =  view.findViewById(R.id.couponsRecyclerView);
        productNotfound =  view.findViewById(R.id.productNotfound);
        totalCouponText =  view.findViewById(R.id.totalCouponText);
        // The task starts only after every view field is assigned, because onPreExecute and
        // onPostExecute use them. It runs again each time the view is recreated.
        new LoadMyCouponTask().execute();
    }

    /**
     * Gives the number of coupons, not a sum of prices: three products give "3".
     */
    String totalAmount(ArrayList<Product> products) {
        return String.valueOf(products.size());
    }

    /**
     * The results live in fields that doInBackground fills and onPostExecute reads; AsyncTask runs
     * onPostExecute only after doInBackground returns.
     */
    class LoadMyCouponTask extends AsyncTask<String, String, String> {

        boolean isSuccess = false;
        String info = "";
        String code = "";
        /**
         * Starts true, so only an explicit code "1" triggers logout; a null response or a parse
         * failure leaves the user logged in.
         */
        boolean isAuthorized = true;
        /**
         * Starts empty, so any failure path ends in the not-found branch unless some products were
         * already parsed.
         */
        ArrayList<Product> products= new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mkLoader.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                RequestController controller = new RequestController();
                // The locale from checkLocale is passed with the request. A null response skips
                // parsing, so the list stays empty.
                String response = controller.getHttpAccessTokenRequest(MyApplication.checkLocale(getActivity()), Constants.API_COUPON_USER);
                if (response != null) {
                    Util.loge("response", response);

                    // Non-JSON text or a missing "code" key throws here and lands in the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code "0" fills the list. Missing fields default to "" (prices to "0"), so
                    // a product is still added when some keys are absent.
                    if (Util.eq(jsonObject.getString("code"), "0")) {
                        isSuccess = true;
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Each result element becomes one Product, in server order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Product product = new Product();

                            product.setProductId(object.has("productId") ? object.getString("productId") : "");
                            product.setProductName(object.has("productName") ? object.getString("productName") : "");
                            product.setProductNameEn(object.has("productNameEn") ? object.getString("productNameEn") : "");
                            product.setProductNameLat(object.has("productNameLat") ? object.getString("productNameLat") : "");
                            product.setProductType(object.has("productType") ? object.getString("productType") : "");
                            product.setCreateDate(object.has("createDate") ? object.getString("createDate") : "");
                            product.setUpdateDate(object.has("updateDate") ? object.getString("updateDate") : "");
                            product.setExpireDate(object.has("expireDate") ? object.getString("expireDate") : "");
                            product.setProductStatus(object.has("productStatus") ? object.getString("productStatus") : "");
                            product.setProductFlag(object.has("productFlag") ? object.getString("productFlag") : "");
                            product.setStartPrice(object.has("startPrice") ? object.getString("startPrice") : "");
                            product.setPriority(object.has("priority") ? object.getString("priority") : "");
                            product.setProductImg(object.has("productImg") ? object.getString("productImg") : "");
                            product.setLikeCount(object.has("likeCount") ? object.getString("likeCount") : "");
                            product.setContent(object.has("content") ? object.getString("content") : "");
                            product.setContentEn(object.has("contentEn") ? object.getString("contentEn") : "");

                            // An option list is always attached, empty when the key is absent, so
                            // the adapter's size check handles products without options.
                            ArrayList<ProductOptionList> productOptionLists = new ArrayList<>();
                            if (object.has("productOptionList")) {
                                JSONArray optionArray = object.getJSONArray("productOptionList");
                                for (int k = 0; k < optionArray.length(); k++) {
                                    JSONObject optionObject = optionArray.getJSONObject(k);
                                    ProductOptionList productOption = new ProductOptionList();

                                    productOption.setOptionId(optionObject.has("optionId") ? optionObject.getString("optionId") : "");
                                    productOption.setPrice(optionObject.has("price") ? optionObject.getString("price") : "0");
                                    productOption.setPriceMain(optionObject.has("priceMain") ? optionObject.getString("priceMain") : "0");
                                    productOption.setContent(optionObject.has("content") ? optionObject.getString("content") : "");
                                    productOption.setContentEn(optionObject.has("contentEn") ? optionObject.getString("contentEn") : "");

                                    ArrayList<ProductImage> productImages = new ArrayList<>();
                                    if (optionObject.has("productImgList")) {
                                        JSONArray imageArray = optionObject.getJSONArray("productImgList");
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            JSONObject imageObject = imageArray.getJSONObject(j);
                                            ProductImage productImage = new ProductImage();

                                            productImage.setImageId(imageObject.has("imageId") ? imageObject.getString("imageId") : "");
                                            productImage.setImagePath(imageObject.has("imagePath") ? imageObject.getString("imagePath") : "");
                                            productImage.setImageStatus(imageObject.has("imageStatus") ? imageObject.getString("imageStatus") : "");
                                            productImage.setPriotity(imageObject.has("priotity") ? imageObject.getString("priotity") : "");
                                            productImage.setCreateDate(imageObject.has("createDate") ? imageObject.getString("createDate") : "");
                                            productImage.setUpdateDate(imageObject.has("updateDate") ? imageObject.getString("updateDate") : "");
                                            productImages.add(productImage);
                                        }
                                    }
                                    productOption.setProductImages(productImages);
                                    productOptionLists.add(productOption);
                                }
                            }
                            product.setProductOptionLists(productOptionLists);
                            products.add(product);
                        }
                    } else if (Util.eq(jsonObject.getString("code"), "1")) {
                        isAuthorized = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; the outcome is carried only in the fields above.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAuthorized) {
                // After logout starts, the method still goes on to update the views below.
                Util.logout(getActivity());
            }
            // An empty list shows the not-found image and a count of "0" instead of attaching an
            // adapter.
            if (products.size() > 0) {
                couponsRecyclerView.setHasFixedSize(true);
                couponsRecyclerView.setHasFixedSize(true);
                couponsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                couponsRecyclerView.setAdapter(new RecyclerViewProductAdapter(products));
                totalCouponText.setText(totalAmount(products));

            } else {
                productNotfound.setVisibility(View.VISIBLE);
                totalCouponText.setText("0");
            }
            // Runs in both branches, so the loader never stays up once the task has finished.
            mkLoader.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task builds this adapter with the list constructor, which is the one that sets products
     * for binding.
     */
    class RecyclerViewProductAdapter extends RecyclerView.Adapter<RecyclerViewProductHolders> {
        private ArrayList<Product> products;
        private Context context;

        public RecyclerViewProductAdapter(Context context) {
            this.context = context;
        }

        public RecyclerViewProductAdapter(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public RecyclerViewProductHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The cell is inflated with a null parent, so the root's layout_ attributes from the
            // cell layout are not applied.
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_my_coupon, null);
            return new RecyclerViewProductHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewProductHolders holder, int i) {
            Product product = products.get(i);

            if (product != null) {
                holder.title.setText(product.getProductName());
                // A product without an image loads nothing: Picasso refuses an empty path.
                Picasso.with(getActivity())
                        .load(product.getProductImg().isEmpty() ? null : product.getProductImg())
                        .into(holder.couponImage);
                // The expiry value is turned into a date string by Util. That same string feeds
                // getCountOfDays, and its result is parsed as a day count below.
                holder.expireDateText.setText(Util.getDateTimeFromUnix(product.getExpireDate()));
                String availableDay = Util.getCountOfDays(Util.getDateTimeFromUnix(product.getExpireDate()));

                if (product.getProductOptionLists() != null) {
                    if (product.getProductOptionLists().size() > 0) {
                        ProductOptionList productOption = product.getProductOptionLists().get(0);

                        // These raw texts are overwritten a few lines down by the formatted
                        // amounts.
                        holder.mainPriceText.setText(productOption.getPriceMain());
                        holder.priceText.setText(productOption.getPrice());

                        // Both values must be integer strings. The parser's "0" default for a
                        // missing price parses to 0 here.
                        int mainPrice = Integer.parseInt(productOption.getPriceMain());
                        int price = Integer.parseInt(productOption.getPrice());

                        holder.mainPriceText.setText(Util.formatAmount(String.valueOf(mainPrice)));
                        // A price of zero shows a fixed label instead of an amount.
                        if (price == 0) {
                            holder.priceText.setText("Бэлэг");
                        } else {
                            holder.priceText.setText(Util.formatAmount(String.valueOf(price)));
                        }

                        // The discount is computed as a percentage of the main price and truncated
                        // by the int cast. For example, main 10000 and price 7500 give 100 - 75 =
                        // 25, shown as "25 % OFF". Price 6667 gives 100 - 66.67 = 33.33, shown as
                        // 33, and price 0 gives 100.
                        float percentOff = 100 - ((100f * price) / mainPrice);
                        int percentOffValue =  (int) percentOff;
                        holder.percentOffText.setText(percentOffValue + " % OFF");

                        int availableDayAmount = Integer.parseInt(availableDay);

                        // A day count of zero or less is treated as expired: the expired label is
                        // shown and the button is greyed. A recycled cell gets its own background back.
                        if (availableDayAmount <= 0) {
                            holder.expireDayText.setText("Хугацаа дууссан");
                            holder.selecCouponButton.setBackgroundColor(getResources().getColor(R.color.black_30_percent));
                        } else {
                            // The remaining-day count comes from getCountOfDays, followed by the
                            // day label.
                            holder.expireDayText.setText(availableDay + " Ѳдѳр");
                            holder.selecCouponButton.setBackgroundResource(R.drawable.primary_gradient_border);
                            // A click listener is attached only on the non-expired path.
                            holder.selecCouponButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Gives the size of the list passed in by the task.
            return products.size();
        }
    }

    /**
     * Holds one coupon cell's views so that binding does not have to search the layout again.
     */
    public class RecyclerViewProductHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, percentOffText, mainPriceText, priceText, expireDateText, expireDayText;
        ImageView couponImage;
        FrameLayout selecCouponButton;

        /**
         * Each view is looked up once when the holder is created and then reused every time the
         * cell is rebound.
         */
        public RecyclerViewProductHolders(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            percentOffText = itemView.findViewById(R.id.percentOffText);
            mainPriceText = itemView.findViewById(R.id.mainPriceText);
            priceText = itemView.findViewById(R.id.priceText);
            expireDateText = itemView.findViewById(R.id.expireDateText);
            expireDayText = itemView.findViewById(R.id.expireDayText);
            couponImage = itemView.findViewById(R.id.couponImage);
            selecCouponButton = itemView.findViewById(R.id.selecCouponButton);
        }

        @Override
        public void onClick(View view) {
            // Writes the tag "click" to the log at error level.
            Log.e("click","click");
        }
    }
}
