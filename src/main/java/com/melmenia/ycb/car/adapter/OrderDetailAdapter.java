/*
 * Feeds a list of order rows for one order state, fixed when the adapter is built, and decides per
 * state which action buttons each row shows. getView reuses rows through a Holder kept in the view
 * tag, and setLayout refills every field on each call. Each clickable view gets its row position
 * as its view id, so the three shared click listeners read it back to find the Cargo in orders.
 * Button clicks go, by orderState, to cancel, pay, share, comment, or the fragment's affirmCargo
 * and notifyCargor. A successful cancel removes the order from the shared list and refreshes the
 * parent tab count.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.car.activity.CommentActivity;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.fragment.OrderDetailFragment;
import com.melmenia.ycb.car.fragment.OrderFragment;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.car.pay.PayHelper;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter{

    /**
     * Supplies context, resources and activity, and receives the affirm and notify actions.
     */
    private OrderDetailFragment fragment;
    /**
     * Same list object the caller passed in; cancelOrder removes entries from it directly.
     */
    private ArrayList<Cargo> orders;
    private Resources mResources;
    /**
     * Drawables are loaded once in the constructor and shared by every row.
     */
    private Drawable shareDrawable;
    private Drawable commentDrawable;
    private Drawable cargoSureDrawable;
    private Drawable notifyDrawable;
    private Drawable orderCancelDrawable;
    private Drawable payfordDrawable;
    /**
     * 0 shows cancel and pay, 3 shows share and comment, and 1, 2 and 4 show only the second
     * button; both listeners switch on this same value.
     */
    private int orderState;

    public OrderDetailAdapter(OrderDetailFragment fragment, ArrayList<Cargo> orders, int orderState){
        this.fragment = fragment;
        this.orders = orders;
        this.orderState = orderState;
        mResources = fragment.getResources();
        shareDrawable = mResources.getDrawable(R.drawable.share_selector);
        commentDrawable = mResources.getDrawable(R.drawable.comment_selector);
        cargoSureDrawable = mResources.getDrawable(R.drawable.cargo_sure_selector);
        notifyDrawable = mResources.getDrawable(com.garrolio.driver.R.drawable.notify_selector);
        orderCancelDrawable = mResources.getDrawable(com.garrolio.driver.R.drawable.order_cancel_selector);
        payfordDrawable = mResources.getDrawable(com.garrolio.driver.R.drawable.payfor_selector);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Listeners do not go through getItem or getItemId; they find their Cargo from the
        // position stored as the clicked view's id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflates and looks up the views only when there is no recycled row; otherwise the Holder
        // saved in the tag is reused.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(com.garrolio.driver.R.layout.order_item, null);
            holder.itemLayout = convertView.findViewById(com.garrolio.driver.R.id.layout);
            holder.orderNoTextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.order_no);
            holder.createTimeTextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.createtime);
            holder.btn1TextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.btn1);
            holder.btn2TextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.btn2);
            holder.startAddressTextView = (TextView)convertView.findViewById(com.melmenia.ycb.lib.R.id.start_address);
            holder.endAddressTextView = (TextView)convertView.findViewById(com.melmenia.ycb.lib.R.id.end_address);
            holder.cargoInfoTextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.cargo_info);
            holder.infoFeeTextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.info_fee);
            holder.totalFeeTextView = (TextView)convertView.findViewById(com.garrolio.driver.R.id.total_fee);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        // Runs for new and recycled rows alike, so setLayout must reset every field or an old
        // row's values stay visible.
        setLayout(holder, position);
        return convertView;
    }

    private class Holder{
        View itemLayout;
        TextView orderNoTextView;
        TextView createTimeTextView;
        TextView startAddressTextView;
        TextView endAddressTextView;
        TextView cargoInfoTextView;
        TextView infoFeeTextView;
        TextView totalFeeTextView;
        TextView btn1TextView;
        TextView btn2TextView;
    }

    private void setLayout(Holder holder, int position){
        // The row position becomes the view id, which itemClick passes to showDetail.
        holder.itemLayout.setId(position);
        holder.itemLayout.setOnClickListener(itemClick);

        Cargo cargo = orders.get(position);
        holder.startAddressTextView.setText(cargo.getStartAddress());
        holder.endAddressTextView.setText(cargo.getEndAddress());

        StringBuilder sb = new StringBuilder();
        // Type 0 picks the cargo_all text and any other value picks cargo_part, followed by the
        // car type name and the start tonnage.
        sb.append(mResources.getString(cargo.getType() == 0 ? R.string.cargo_all : R.string.cargo_part)).append("  ")//整车、零担
          .append(CarType.valueOfCode(cargo.getCarType()).getName()).append("/")//车型
          .append(String.format(fragment.getString(R.string.ton1), cargo.getStartTon()));
        // A range is added only when both ends are meaningful: start 10 and end 20 gives a "10~20"
        // span, while start 0, or an end of 10 or less, shows just the start value.
        if(cargo.getStartTon() > 0 && cargo.getEndTon() > cargo.getStartTon())
            sb.append("~").append(String.format(fragment.getString(R.string.ton1), cargo.getEndTon()));
        sb.append("、").append(String.format(mResources.getString(R.string.fare), cargo.getPrice()))//300元/吨
          .append(mResources.getString(R.string.pay_input));
        holder.cargoInfoTextView.setText(sb.toString());

        if(orderState == 0){
            holder.btn1TextView.setText(R.string.order_cancel);
            holder.btn1TextView.setCompoundDrawablesWithIntrinsicBounds(orderCancelDrawable, null, null, null);
            holder.btn1TextView.setId(position);
            holder.btn1TextView.setOnClickListener(btn1Click);
            holder.btn2TextView.setCompoundDrawablesWithIntrinsicBounds(payfordDrawable, null, null, null);
            holder.btn2TextView.setText(R.string.order_pay);
        }else if(orderState == 3){
            holder.btn1TextView.setCompoundDrawablesWithIntrinsicBounds(shareDrawable, null, null, null);
            holder.btn1TextView.setText(R.string.share);
            holder.btn1TextView.setId(position);
            holder.btn1TextView.setOnClickListener(btn1Click);
            holder.btn2TextView.setText(R.string.order_evaluate);
            holder.btn2TextView.setCompoundDrawablesWithIntrinsicBounds(commentDrawable, null, null, null);
        }else{
            // States other than 0 and 3 hide the first button; states 1, 2 and 4 set the second
            // button's icon and text, and other values leave them unchanged.
            holder.btn1TextView.setVisibility(View.GONE);
            switch (orderState) {
                case 1:
                    holder.btn2TextView.setCompoundDrawablesWithIntrinsicBounds(cargoSureDrawable, null, null, null);
                    holder.btn2TextView.setText(R.string.unload);
                    break;
                case 2:
                    holder.btn2TextView.setCompoundDrawablesWithIntrinsicBounds(notifyDrawable, null, null, null);
                    holder.btn2TextView.setText(R.string.unaffirm);
                    break;
                case 4:
                    holder.btn2TextView.setCompoundDrawablesWithIntrinsicBounds(shareDrawable, null, null, null);
                    holder.btn2TextView.setText(R.string.completed);
                    break;
            }
        }
        // The formatted fee amount inside the label is coloured red by getFormatColorPrice.
        holder.infoFeeTextView.setText(getFormatColorPrice(com.garrolio.driver.R.string.info_fee, cargo.getInfoFee()));
        // Total is unit price times load, so a price of 300 and a load of 20 shows 6000.
        holder.totalFeeTextView.setText(getFormatColorPrice(com.garrolio.driver.R.string.total_fee, cargo.getPrice() * cargo.getCarLoad()));
        // With a null order id the text is cleared, so a recycled row shows no other order's number.
        if(cargo.getOrderId() != null){
            // The orange span runs from the formatted length minus the id length to the end, so it
            // assumes the id sits at the end of the format: a 13-character result with a
            // 3-character id colours characters 10 to 13.
            String orderId = String.format(mResources.getString(com.garrolio.driver.R.string.order_no), cargo.getOrderId());
            holder.orderNoTextView.setText(Util.formatColorOfStr(orderId,
                    mResources.getColor(com.garrolio.driver.R.color.orange_color), orderId.length() - cargo.getOrderId().length(), orderId.length()));
        }else{
            holder.orderNoTextView.setText("");
        }
        // A null creation time is cleared so a recycled row does not keep the previous text.
        holder.createTimeTextView.setText(cargo.getCreateTime() == null ? "" : cargo.getCreateTime());
        // The second button takes its position and listener in every state, unlike the first,
        // which is set only in states 0 and 3.
        holder.btn2TextView.setId(position);
        holder.btn2TextView.setOnClickListener(btn2Click);
    }

    /**
     * Formats the price with format_price, puts it into the given label, then colours the first
     * match of that price text red; if the label itself contained the same digits earlier, that
     * earlier match would be coloured instead.
     */
    private CharSequence getFormatColorPrice(int stringRes, float price) {
        String formatPrice = String.format(mResources.getString(R.string.format_price), price);
        String content = String.format(mResources.getString(stringRes), formatPrice);
        int index = content.indexOf(formatPrice);
        return Util.formatColorOfStr(content, mResources.getColor(R.color.red), index, index + formatPrice.length());
    }

    /**
     * Only states 0 and 3 attach this listener, so only those two branches can run.
     */
    private View.OnClickListener btn1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(orderState == 0){//取消订单
                cancelOrderClick(v);
            }else if(orderState == 3){//分享
                share(v.getId());
            }
        }
    };

    /**
     * The position comes from the clicked view's id, which setLayout sets for every row.
     */
    private View.OnClickListener btn2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(orderState == 3){
                comment(v.getId());
            }else if(orderState == 2){//确认货物
                fragment.affirmCargo(orders.get(v.getId()).getOrderId());
            }else if(orderState == 1){//通知确认
                fragment.notifyCargor(orders.get(v.getId()).getOrderId());
            }else if(orderState == 0){//支付
                pay(v.getId());
            }else if(orderState == 4){//完成订单 分享
                share(v.getId());
            }
        }
    };

    /**
     * Reads the position that setLayout stored as the row layout's id.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDetail(v.getId());
        }
    };

    /**
     * Passes only the order id, under the "orderId" key, to the comment screen.
     */
    private void comment(int position) {//评论
        Intent intent = new Intent(fragment.getActivity(), CommentActivity.class);
        intent.putExtra("orderId", orders.get(position).getOrderId());
        fragment.startActivity(intent);
    }

    /**
     * Requests share content for the order on the shared thread pool while a progress dialog
     * shows; on success the response text goes to Util.share, and any other code is dropped with
     * no message.
     */
    private void share(int position){//分享
        final Cargo cargo = orders.get(position);
        HttpRequest http = new HttpRequest(fragment.getActivity(), new INetCallback() {
            @Override
            public void callBack(int code, String maxTime, String data) {
                if(code == NetCode.SUCCESS.getCode())
                    Util.share(fragment.getContext(), data);

            }
        });
        http.setDialogMsg(fragment.getContext().getString(R.string.get_share), true).executeOnExecutor(ThreadUtil.THREAD_POOL,
                BaseHttpUtil.get().getShareOrderUrl(fragment.getContext(), cargo.getOrderId(), SharedUtil.getUserType(fragment.getContext())));
    }

    /**
     * Asks for confirmation first, and only a true result builds the cancel URL from token, user
     * id, payId and device UUID; the position is read from the view id when the user confirms.
     */
    private void cancelOrderClick(final View v) {
        DialogUtil.get(fragment.getActivity()).showAlertDialog(fragment.getString(R.string.del_order_msg), new ICallback() {
            @Override
            public void callBack(Object obj) {
                if((boolean)obj) {
                    int position = v.getId();
                    Cargo cargo = orders.get(position);
                    String url = HttpUtil.getInstance().getDelUnPayUrl(SharedUtil.getToken(fragment.getActivity()), SharedUtil.getUserId(fragment.getActivity()), cargo.getPayId(), Util.getUUID(fragment.getActivity()));
                    cancelOrder(position, url);
                }
            }
        }, true);
    }

    /**
     * Sends the cancel request and shows a toast named after the result code for every outcome,
     * success or not.
     */
    private void cancelOrder(final int position, String url){
        HttpRequest http = new HttpRequest(fragment.getActivity(), new INetCallback() {
            @Override
            public void callBack(int code, String maxTime, String data) {
                if(code == NetCode.SUCCESS.getCode()){
                    // The list removal and notifyDataSetChanged are posted to the UI thread, where
                    // the ListView reads this adapter.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orders.remove(position);
                            // Assumes the parent fragment is an OrderFragment; it gets the new row
                            // count for this state so its tab label matches the list.
                            OrderFragment parent = (OrderFragment)fragment.getParentFragment();
                            if(parent != null){
                                parent.updateRadioButton(orderState, orders.size());
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
                Util.showToast(fragment.getActivity(), NetCode.valueOfCode(code).getName());
            }
        });
        http.setDialogMsg(mResources.getString(R.string.order_canceling), false).executeOnExecutor(ThreadUtil.THREAD_POOL, url);
    }

    /**
     * Opens the cargo detail as read-only, passing the goods id, this adapter's state and the
     * bought tonnage.
     */
    private void showDetail(int position) {//货单详情
        Cargo cargo = orders.get(position);
        Intent intent = new Intent(fragment.getActivity(), CargoDetailActivity.class);
        intent.putExtra("goodsId", cargo.getId());
        intent.putExtra("order_state", orderState);
        intent.putExtra("edit_able", false);
        intent.putExtra("buy_ton", cargo.getBuyTon());
        fragment.startActivity(intent);
    }

    /**
     * Resumes payment using the cargo id, not the order id used by the other actions.
     */
    private void pay(int position) {//继续支付
        new PayHelper().continuePay(fragment.getActivity(), orders.get(position).getId());
    }
}
