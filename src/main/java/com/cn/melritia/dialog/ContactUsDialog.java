/*
 * Shows a full-width bottom sheet of contact options: two chat links opened in an external
 * messaging app, a phone call, copying a text to the clipboard, and cancel. Every option dismisses
 * the sheet. The chat links go through openQqChat, which first checks that the target app's
 * package is installed. The phone option goes through callPhoneIfPermitted, which dials only when
 * the permission is both declared in the manifest and granted. When dialing does not happen, the
 * user sees a toast, and on API 23 or later the listener is told through onPermissionDenied.
 */
package com.cn.melritia.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.util.ToastUtil;
import com.cn.melritia.util.AppInfoUtil;
import com.ymts.wwzb.R;

/**
 * 联系我们弹窗
 */
public class ContactUsDialog extends Dialog {

    /**
     * Notified only from the phone option, and only on API 23 or later, when the call was not
     * placed.
     */
    private ContactUsListener listener;

    public ContactUsDialog(Context context, int theme, ContactUsListener listener) {
        super(context, theme);
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    private void bindViews() {
        TextView qq1 = (TextView) findViewById(R.id.contactUs_qq1);
        TextView qq2 = (TextView) findViewById(R.id.contactUs_qq2);
        TextView phone = (TextView) findViewById(R.id.contactUs_phone);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView publicseAttention = (TextView) findViewById(R.id.contactUs_attention_public);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        qq1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Type 1 builds the chat link. Types 2 and 3 in openQqChat build profile-card
                // links for a person or a group, which this dialog does not use.
                openQqChat(1, "10000001");
            }
        });
        qq2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openQqChat(1, "10000002");
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!callPhoneIfPermitted(Manifest.permission.CALL_PHONE)) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.contactUs_phone_fail));
                    // Before API 23, permissions are granted at install time, so there is no
                    // runtime request for the listener to make; only newer versions are forwarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listener.onPermissionDenied();
                    }
                }
            }
        });
        final ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        publicseAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text comes from a string resource, and the toast confirms the copy
                // before the dialog closes.
                myClipboard.setText(getContext().getString(R.string.contactUs_attention_attention));
                showMessage(R.string.contactUs_attention_copy);
                dismiss();
            }
        });
        // For the offbeat package variant, both chat links and the copy option are hidden; the
        // phone option stays.
        if (AppInfoUtil.isOffbeatPackage(getContext())) {
            qq1.setVisibility(View.GONE);
            qq2.setVisibility(View.GONE);
            publicseAttention.setVisibility(View.GONE);
        }
    }

    protected void showMessage(int msgId) {

        // Any failure while resolving the string or showing the toast is printed and swallowed, so
        // the caller still goes on to dismiss.
        try {
            ToastUtil.show(getContext(), getContext()
                    .getResources().getString(msgId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openQqChat(int type, String uin) {

        if (!isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
            ToastUtil.show(getContext(), getContext().getString(R.string.contactUs_qq_fail));
        } else {
            String url = null;
            switch (type) {
                case 1:
                    url = "mqqwpa://im/chat?chat_type=wpa&uin=" + uin;
                    break;
                case 2:
                    url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                            + uin + "&card_type=person&source=qrcode";
                    break;
                case 3:
                    url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                            + uin + "&card_type=group&source=qrcode";
                    break;
            }
            getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }


    }

    public void initWindow(Context context) {
        setContentView(R.layout.dialog_contact_us);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    /**
     * 判断是否安装目标应用
     *
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for basic package info. A missing package throws
            // NameNotFoundException, which leaves packageInfo null, so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean callPhoneIfPermitted(final String permission) {
        String pkg = getContext().getPackageName();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the permissions this app declares.
            // If the wanted permission is not declared, the method returns false without checking
            // for a grant.
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    if (p.equals(permission)) {
                        boolean isGranted = getContext().getPackageManager().checkPermission(permission, getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
                        if (isGranted) {
                            // The number dialed depends on the same offbeat package check that
                            // hides the chat options.
                            String uri = AppInfoUtil.isOffbeatPackage(getContext()) ? "tel:4000000001" : "tel:4000000002";
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            getContext().startActivity((intent));
                        }
                        // True only when the call intent was started; false covers a denied
                        // permission, an undeclared permission and a failed lookup alike.
                        return isGranted;
                    }
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface ContactUsListener {

        void onPermissionDenied();

    }

}
