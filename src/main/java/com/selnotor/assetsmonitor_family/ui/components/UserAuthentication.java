/*
 * Checks a name and password against the user returned by DataManager.getUser() and offers a
 * dialog that asks for that user's password. authenticate returns a positive code on success and a
 * negative one on failure, and validate reduces it to a boolean. Under the no-password policy the
 * dialog is skipped. Otherwise each tap on its confirm button reports a code to the caller's
 * callback, and the dialog closes only on success.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.User;

/**
 * UserAuthentication: 完成用户密码认证工作
 */
public class UserAuthentication {

    // 0: 初始状态，还未得到结论
    // >0: 验证成功
    // <0: 验证失败
    public static final int INITIAL_STATE = 0;
    public static final int SUCCESS_NO_PASSWORD = 1;
    public static final int SUCCESS_PASSWORD_VERIFIED = 2;
    public static final int ERROR_USER_NOT_EXIST = -1;
    public static final int ERROR_WRONG_PASSWORD = -2;

    /**
     * 用户身份认证
     * 比较用户名，如果相同，则验证口令
     *
     * @param name 用户名
     * @param password 口令
     * @return 验证结果
     */
    public static int authenticate(String name, String password) {
        User user = DataManager.getUser();
        // The name is checked first, so a wrong name gives ERROR_USER_NOT_EXIST even under the
        // no-password policy; under that policy any password, including null, passes.
        if(!user.getName().equals(name))
            return ERROR_USER_NOT_EXIST;

        // 口令策略2：无口令认证
        if(user.getPasswordPolicy() == User.PASSWORD_POLICY_NO_PASSWORD)
            return SUCCESS_NO_PASSWORD;

        // The stored credential must equal the string from Utils.getMD5Digest for the entered
        // password exactly.
        return user.getCredential().equals(Utils.getMD5Digest(password)) ?
                SUCCESS_PASSWORD_VERIFIED : ERROR_WRONG_PASSWORD;
    }

    public static boolean validate(String name, String password) {
        // A value of at least 1 covers both success codes; authenticate never returns
        // INITIAL_STATE.
        return authenticate(name, password) >= 1;
    }

    /**
     * 验证窗口
     * 每次点击确定后以验证结果调用回调callback，验证成功时关闭窗口
     *
     * @param context 显示在哪个activity上
     */
    public static void showAuthenticationDialog(final Context context, final CallbackInterface callback) {
        // 用户策略为无口令认证时，直接触发回调后返回
        if(DataManager.getUser().getPasswordPolicy() == User.PASSWORD_POLICY_NO_PASSWORD) {
            // The callback runs at once with SUCCESS_NO_PASSWORD, and no dialog is built.
            callback.callBack(SUCCESS_NO_PASSWORD, null);
            return;
        }

        // 加载一个input_dialog
        final EditableInfoItem eiiPassword = (EditableInfoItem) LayoutInflater.from(context)
                .inflate(R.layout.component_dialog_input_box, null);
        // The cast above requires the root of component_dialog_input_box to be an
        // EditableInfoItem; password mode masks the typed text.
        eiiPassword.setDescription("请验证密码：");
        eiiPassword.setInputType("password");

        // 创建一个AlertDialog
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("账户安全认证")
                .setView(eiiPassword)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();

        // 对Dialog中的按钮重新定义监听器
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons exist only once it is shown, so the override goes in
                // onShow. Replacing the positive button's listener stops the dialog from closing
                // on its own, so a failure leaves it open for another try, and Cancel closes it
                // without a callback.
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 验证成功才关闭窗口
                        int result = authenticate(DataManager.getUser().getName(), eiiPassword.getInput());
                        // The name comes from the same stored user, so only the password decides
                        // the outcome unless that user changes; each failure code shows its own
                        // toast.
                        switch (result) {
                            case ERROR_USER_NOT_EXIST:
                                Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case ERROR_WRONG_PASSWORD:
                                Toast.makeText(context, "密码验证失败", Toast.LENGTH_SHORT).show();
                                break;
                            case SUCCESS_NO_PASSWORD:
                            case SUCCESS_PASSWORD_VERIFIED:
                            default:
                                dialog.dismiss();
                                break;
                        }
                        // Runs after every tap, success or failure, so the caller may receive
                        // several negative codes before a success.
                        callback.callBack(result, null);
                    }
                });
            }
        });

        dialog.show();
    }

}
