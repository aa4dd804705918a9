/*
 * Builds a title bar with a title, a prompt line, optional drawer and back buttons, and one group
 * of action buttons chosen by a type string. The constructor reads five layout attributes and
 * applies them. After that, the public show methods switch the action group at run time. Every
 * group change first hides all action buttons, so at most one group is visible. The drawer and
 * back buttons are set separately and are never touched by a group change.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;

/**
 * TitleBar: 显示：标题，按钮、菜单按钮
 */
public class TitleBar extends RelativeLayout {

    // 属性（可在布局文件中配置）
    private String title; // 标题
    /**
     * Stored as an empty string when null is given.
     */
    private String prompt; // 提示
    /**
     * Last applied group key, "none" when null was given; any unrecognised key leaves every action
     * button hidden.
     */
    private String button; // 按钮组合类型，见showButton
    /**
     * This field and navBack show their button only for the exact string "true"; absent or other
     * values hide it.
     */
    private String leftDrawer; // 左侧drawer按钮
    private String navBack; // 返回按钮

    private TextView tvTitle, tvPrompt;
    private ImageButton btnLeftDrawer, btnNavBack; // 顶部按钮
    private ImageButton btnAdd, btnSettings, btnYes, btnNo, btnEdit, btnDelete, btnSearch, btnMerge, btnUnmerge;
    private ImageButton btnClipboard, btnSave;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * Views are looked up before the attributes are applied, because every setter called below
     * writes to them.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.component_title_bar, this);

        tvTitle = findViewById(R.id.tvTitle);
        tvPrompt = findViewById(R.id.tvPrompt);
        btnAdd = findViewById(R.id.btnAdd);
        btnSettings = findViewById(R.id.btnSettings);
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);
        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        btnSearch = findViewById(R.id.btnSearch);
        btnMerge = findViewById(R.id.btnMerge);
        btnUnmerge = findViewById(R.id.btnUnmerge);
        btnClipboard = findViewById(R.id.btnClipboard);
        btnSave = findViewById(R.id.btnSave);
        btnNavBack = findViewById(R.id.btnNavBack);
        btnLeftDrawer = findViewById(R.id.btnLeftDrawer);

        // 获取自定义属性，未定义的使用缺省值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        leftDrawer = typedArray.getString(R.styleable.TitleBar_leftDrawer);
        navBack = typedArray.getString(R.styleable.TitleBar_navBack);
        title = typedArray.getString(R.styleable.TitleBar_title);
        prompt = typedArray.getString(R.styleable.TitleBar_prompt);
        button = typedArray.getString(R.styleable.TitleBar_button);
        typedArray.recycle();

        showLeftDrawerButton(leftDrawer);
        showNavBackButton(navBack);
        setTitle(title);
        setPrompt(prompt);
        showButton(button);
    }

    /**
     * 设置主标题
     * @param title 标题内容
     */
    public void setTitle(String title) {
        // A null title is shown and stored as an empty string.
        this.title = title == null ? "" : title;
        tvTitle.setText(this.title);
    }

    /**
     * 提示标题
     * @param prompt 提示
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt == null ? "" : prompt;
        tvPrompt.setText(this.prompt);
    }

    /**
     * 展示左上角按钮
     * @param show 是否展示
     */
    public void showLeftDrawerButton(String show) {
        // The constant comes first in the comparison so a null argument simply hides the button.
        btnLeftDrawer.setVisibility("true".equals(show) ? View.VISIBLE : View.GONE);
    }

    /**
     * 展示顶部返回按钮
     * @param show 是否展示
     */
    public void showNavBackButton(String show) {
        btnNavBack.setVisibility("true".equals(show) ? View.VISIBLE : View.GONE);
    }

    /**
     * 展示顶部按钮，按钮有若干种组合，根据需要调用相应函数进行展示，仅一组按钮会被展示
     *
     * 1. 添加按钮
     * 2. Yes按钮、No按钮
     * 3. Edit按钮、Delete按钮
     * 4. Search按钮、Merge按钮
     * 5. Unmerge按钮
     * 6. Edit单独按钮
     * 7. Delete单独按钮
     * 8. Clipboard按钮、Save按钮
     */
    public void showAddButton() {
        // Each wrapper passes one fixed key to showButton; the add_setting group has no wrapper
        // and can be chosen only through the layout's button attribute.
        showButton("add");
    }
    public void showYesNoButtons() {
        showButton("yes_no");
    }
    public void showEditDeleteButtons() {
        showButton("edit_delete");
    }
    public void showSearchMergeButtons() {
        showButton("search_merge");
    }
    public void showUnmergeButton() {
        showButton("unmerge");
    }
    public void showEditButton() {
        showButton("edit");
    }
    public void showDeleteButton() {
        showButton("delete");
    }
    public void showClipboardSaveButton() {
        showButton("clipboard_save");
    }

    /**
     * 隐藏所有按钮
     */
    public void hideAllActionButtons() {
        // Hides only the action buttons; title, prompt, drawer and back buttons keep their state,
        // and the button field keeps its last key.
        btnAdd.setVisibility(View.GONE);
        btnSettings.setVisibility(View.GONE);
        btnYes.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        btnMerge.setVisibility(View.GONE);
        btnUnmerge.setVisibility(View.GONE);
        btnClipboard.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
    }

    /**
     * 以参数type来确定顶部行按钮组合，确定type之后，该组按钮均会被显示
     *
     * @param type 按钮组合类型，为null时不显示任何按钮
     */
    private void showButton(String type) {
        // Hiding everything first means switching from edit_delete to edit leaves no Delete button
        // behind.
        hideAllActionButtons();
        // Mapping null to "none" is needed because a Java switch on a null String throws
        // NullPointerException.
        button = type == null ? "none" : type;

        switch (button) {
            case "add_setting":
                btnAdd.setVisibility(View.VISIBLE);
                btnSettings.setVisibility(View.VISIBLE);
                break;
            case "add":
                btnAdd.setVisibility(View.VISIBLE);
                break;
            case "yes_no":
                btnYes.setVisibility(View.VISIBLE);
                btnNo.setVisibility(View.VISIBLE);
                break;
            case "edit_delete":
                btnEdit.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                break;
            case "search_merge":
                btnSearch.setVisibility(View.VISIBLE);
                btnMerge.setVisibility(View.VISIBLE);
                break;
            case "unmerge":
                btnUnmerge.setVisibility(View.VISIBLE);
                break;
            case "edit":
                btnEdit.setVisibility(View.VISIBLE);
                break;
            case "delete":
                btnDelete.setVisibility(View.VISIBLE);
                break;
            case "clipboard_save":
                btnClipboard.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                break;
            // none and any unknown key both leave all action buttons hidden.
            case "none":
            default:
                break;
        }
    }

}
