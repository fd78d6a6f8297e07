/*
 * Bottom-anchored, full-width dialog with three wheels for province, city and district, driven by
 * an AddressPicker bound to them in the constructor. Confirm closes the dialog and then passes the
 * picker's current three selections to the AddressListener, if one was given. Cancel, a touch
 * outside or the back key only closes it, and no callback runs in those cases.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.custom.picker.address.AddressPicker;
import com.cn.nineshowslibrary.custom.wheel.WheelView;
import com.ymts.wwzb.R;

/**
 * description：地址选择弹出框
 *
 */
public class AddressDialog extends Dialog {

    public interface AddressListener{
        void onAddressSelected(String province, String city, String district);
    }

    /**
     * May be null; the confirm handler checks it before use.
     */
    private AddressListener listener;

    public AddressDialog(Context context, int theme, AddressListener listener){
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_address);
        //设置window属性
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        //绑定监听器
        WheelView province =  (WheelView) findViewById(R.id.id_province);
        WheelView city =  (WheelView) findViewById(R.id.id_city);
        WheelView district =  (WheelView) findViewById(R.id.id_district);

        // The picker owns the wheel state after bindWheels. The confirm handler reads the selected
        // values back from it, so it is declared final for capture by the listener.
        final AddressPicker picker = new AddressPicker(getContext());
        picker.bindWheels(province, city, district);

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and the selection is read afterwards; the picker still
                // holds its values because the handler keeps a reference to it.
                dismiss();
                if(AddressDialog.this.listener!= null) {
                    AddressDialog.this.listener.onAddressSelected(picker.getProvince(),
                            picker.getCity(), picker.getDistrict());
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
