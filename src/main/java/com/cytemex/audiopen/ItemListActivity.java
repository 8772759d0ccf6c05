/*
 * Shows the saved recordings as a list. The user can play, rename, share or delete one recording
 * through a per-row popup, or select and delete many in an edit mode with checkboxes. The list
 * comes from SPUtil and is reversed for display. Every change that persists reverses it back,
 * saves it, and reverses it again, so the stored order stays the reverse of the shown order. Edit
 * mode lives in inEditStatus and is copied into each DataHolder's checkShow flag, which
 * ListitemAdapter reads. Rename and popup actions share fileName, selectPosition and dianPosition,
 * which are set just before their dialogs open.
 */
package com.cytemex.audiopen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.ShareFileUtils;
import com.cytemex.audiopen.utils.StatusBarUtils;
import com.cytemex.audiopen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemListActivity extends AppCompatActivity implements View.OnClickListener {

    private Button allSelectBtn;
    private Button delBtn;
    private Button editBtn;
    private ListView itemListView;
    /**
     * Current name of the row being renamed, taken when a rename dialog opens; the confirm handler
     * compares it with the new name so an unchanged name skips the already-exists check.
     */
    String fileName ;
    /**
     * Display index the rename confirm handler edits; it is set just before each rename dialog is
     * built, by both the long press and the popup action.
     */
    int selectPosition;

    /**
     * Recordings in display order, the reverse of the order SPUtil stores; the adapter holds this
     * same list object, so in-place changes appear after notifyDataSetChanged.
     */
    private List<DataHolder> dataList;
    private ListitemAdapter adapter;
    /**
     * Replaced at the start of every onClick; the delete confirmation walks the iterator made when
     * the delete button was pressed, removing checked entries through it.
     */
    private Iterator<DataHolder> it;
    /**
     * Starts false, so onCreate hides the bottom bar and rows open without checkboxes.
     */
    private boolean inEditStatus = false;
    private SPUtil spUtil;
    private TextView titleTextView;
    private ConstraintLayout bottomBar;
    private ImageView mBackIV;
    /**
     * Rebuilt on each showMore call; each action dismisses it before doing its work.
     */
    private PopupWindow attachmentDialog;
    /**
     * Display index of the row whose "more" button opened the popup; every popup action reads it.
     */
    int dianPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_item_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.topColor);
        allSelectBtn = findViewById(R.id.all_select_btn);
        delBtn = findViewById(R.id.del_btn);
        editBtn = findViewById(R.id.edit_btn);
        itemListView = findViewById(R.id.item_list);
        titleTextView = findViewById(R.id.title);
        bottomBar = findViewById(R.id.bottom_linearLayout);
        titleTextView.setText("管理");
        mBackIV = findViewById(R.id.back);
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (!inEditStatus) {
            bottomBar.setVisibility(View.GONE);
        }

        allSelectBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        allSelectBtn.setEnabled(false);
        delBtn.setEnabled(false);

        // getData may return null, which the branch below handles the same as an empty list.
        spUtil = new SPUtil(this, "audio__pen");
        dataList = spUtil.getData();

        // With nothing stored, an empty ArrayList keeps the adapter and later iterators non-null,
        // and editing is disabled because there is nothing to select.
        if (dataList == null || dataList.isEmpty()) {
            Utils.popShortShow(ItemListActivity.this, "暂无录音记录~");
            editBtn.setEnabled(false);
            dataList = new ArrayList<>();
        } else {
            // checkShow is cleared so rows start outside edit mode whatever was saved, then the
            // stored order is reversed into display order.
            for (DataHolder dataHolder : dataList) {
                dataHolder.setCheckShow(false);
            }
            Collections.reverse(dataList);
        }

        adapter = new ListitemAdapter(this, R.layout.check_list, dataList);
        itemListView.setAdapter(adapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode a tap toggles the row's check, and delete stays enabled only while
                // at least one row is checked: checking one row of three enables it, unchecking
                // that row disables it again.
                if (inEditStatus) {
                    if (!dataList.get(i).isChecked()) {
                        dataList.get(i).setChecked(true);
                    } else {
                        dataList.get(i).setChecked(false);
                    }
                    adapter.notifyDataSetChanged();
                    boolean isDelFlag = false;
                    for (DataHolder dataHolder : dataList) {
                        if (dataHolder.isChecked()) {
                            isDelFlag = true;
                            break;
                        }
                    }
                    if (isDelFlag) {
                        delBtn.setEnabled(true);
                    } else {
                        delBtn.setEnabled(false);
                    }
                }else{
                    // Outside edit mode a tap plays the row; the fast-double-click guard keeps the
                    // player from being opened twice.
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    final File mfile = new File(dataList.get(i).getAbs_path());
                    // A file gone from disk is dropped from the list and the store; the list is
                    // reversed around setData so storage keeps its own order, then reversed back
                    // for display.
                    if (!mfile.exists()) {
                        Utils.popLongShow(ItemListActivity.this,"请注意：该文件已不存在，已从列表移除");
                        dataList.remove(i);
                        adapter.notifyDataSetChanged();
                        Collections.reverse(dataList);
                        spUtil.setData(dataList);
                        Collections.reverse(dataList);
                        return ;
                    }

                    Intent intent = new Intent(ItemListActivity.this, MusicPlayActivity.class);
                    final Bundle myBundle = new Bundle();
                    // The extra carries the display index, not the stored one: with five entries,
                    // display row 0 is stored entry 4.
                    myBundle.putInt("musicPosition", i);
                    intent.putExtras(myBundle);
                    startActivity(intent);
                }
            }
        });
        // Long press opens the same rename dialog as the popup's rename action.
        itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 自定义对话框
                final EditText nameInput = new EditText(ItemListActivity.this);
                nameInput.setText(Utils.getFileNameWithNoSuffix(dataList.get(position).getAbs_path()));
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                nameInput.setLines(1);

                // The old name and row are kept in fields for the confirm handler below.
                fileName = dataList.get(position).getName(); //文件名称
                selectPosition = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(ItemListActivity.this);
                builder.setTitle("重命名（文件类型：" + dataList.get(position).getFile_type() + "）").setIcon(R.drawable.lyb_tubiao).setView(nameInput).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("确定", null);
                // The positive button gets a null listener here and its real one after show().
                // getButton only returns the button once the dialog is shown, and a listener set
                // on the button itself keeps the dialog open when the input is rejected.
                final AlertDialog alertDialog = builder.create();
                //对话框显示
                alertDialog.show();
                // 取消自动关闭
                //获得确定按钮且设置点击事件
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record's type is appended to the typed base name, so "memo" with
                        // type "mp3" becomes "memo.mp3". Empty input is rejected. A name already
                        // on disk is also rejected unless it equals the row's current name.
                        String  newName  = nameInput.getText().toString() + "." + dataList.get(selectPosition).getFile_type();
                        if (nameInput.getText().toString().isEmpty()) {
                            Utils.popShortShow(ItemListActivity.this, newName+ "文件名称不可为空哦，请重试。");
                        } else if (!fileName.equals(newName) && new File(Utils.getStorageDir()+newName).exists()) {
                            Utils.popShortShow(ItemListActivity.this,  newName + "已存在，请换名重试。");
                        }else {
                            // 修改文件名
                            dataList.get(selectPosition).setName(newName);
                            // The record is updated first, then the file under the storage
                            // directory is renamed from the old name to the new one, then the list
                            // is persisted with the reverse-save-reverse sequence.
                            dataList.get(selectPosition).setAbs_path(Utils.getStorageDir()+newName);
                            adapter.notifyDataSetChanged();
                            Utils.renameFile(Utils.getStorageDir(),fileName, newName );
                            Collections.reverse(dataList);
                            spUtil.setData(dataList);
                            Collections.reverse(dataList);
                            // The dialog closes only on this success path, so invalid input leaves
                            // it open for another try.
                            alertDialog.cancel();
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Handles select-all, delete and edit; the fresh iterator made here is what whichever case
     * runs will use.
     */
    @Override
    public void onClick(View view) {
        this.it = dataList.iterator();
        switch (view.getId()) {
            case R.id.all_select_btn:
                boolean isSelectAll = false;
                // Select-all is decided by the button label. When it shows the select-all text,
                // every row is checked and the label flips; otherwise every row is unchecked.
                // Delete is enabled exactly when rows were checked.
                if (allSelectBtn.getText().toString().equals("全选")) {
                    isSelectAll = true;
                    allSelectBtn.setText("取消全选");
                } else {
                    isSelectAll = false;
                    allSelectBtn.setText("全选");
                }
                while (it.hasNext()) {
                    DataHolder dataHolder = it.next();
                    dataHolder.setChecked(isSelectAll);
                }
                delBtn.setEnabled(isSelectAll);
                adapter.notifyDataSetChanged();
                break;
            case R.id.del_btn:
                // Deletion waits for confirmation. The callback removes checked entries from
                // dataList through the iterator and deletes each one's file when it is a regular
                // file.
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(ItemListActivity.this);
                dialog.setTitle("删除提示")
                        .setMessage("您确定要删除所选项吗？（温馨提示：重要文件删除前记得备份哦！）")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                while (it.hasNext()) {
                                    DataHolder dataHolder = it.next();
                                    if (dataHolder.isChecked()) {
                                        it.remove();
                                        File mfile = new File(dataHolder.getAbs_path());
                                        if(mfile.isFile()){
                                            mfile.delete();
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // 反转DataList
                                Collections.reverse(dataList);
                                spUtil.setData(dataList);
                                Collections.reverse(dataList);
                                allSelectBtn.setText("全选");
                                // After saving, the store is read again; if it is now empty, the
                                // edit and select-all buttons are disabled and the edit label is
                                // reset, while inEditStatus and the bottom bar are left unchanged.
                                if (spUtil.getData() == null || spUtil.getData().isEmpty()) {
                                    editBtn.setText("编辑");
                                    editBtn.setEnabled(false);
                                    allSelectBtn.setEnabled(false);
                                    Utils.popShortShow(ItemListActivity.this, "历史记录已清空~");
                                }
                                delBtn.setEnabled(false);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 用不着

                            }
                        })
                        .show();
                break;
            // Entering edit mode needs a non-empty store, checked through SPUtil rather than
            // dataList. Both directions clear every check and set checkShow to the new mode, so
            // the adapter swaps checkboxes and "more" buttons.
            case R.id.edit_btn:
                if (!inEditStatus) {
                    List<DataHolder> storedList = spUtil.getData();
                    if (storedList == null || storedList.isEmpty()) {
                        Utils.popShortShow(ItemListActivity.this, "暂无历史记录~");
                        return;
                    }
                    bottomBar.setVisibility(View.VISIBLE);
                    inEditStatus = true;
                    editBtn.setText("取消编辑");
                    allSelectBtn.setText("全选");
                } else {
                    bottomBar.setVisibility(View.GONE);
                    inEditStatus = false;
                    editBtn.setText("编辑");
                }
                while (it.hasNext()) {
                    DataHolder dataHolder = it.next();
                    dataHolder.setChecked(false);
                    dataHolder.setCheckShow(inEditStatus);
                }
                allSelectBtn.setEnabled(inEditStatus);
                delBtn.setEnabled(false);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * While in edit mode, back leaves edit mode by simulating an edit-button click instead of
     * closing; edit mode is detected from the button's label.
     */
    @Override
    public void onBackPressed() {
        if (editBtn.getText().equals("取消编辑")) {
            editBtn.callOnClick();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * 弹出更多选择框
     */
    public void showPop(int position) {
        // The adapter passes the list position, but getChildAt takes an index among visible
        // children, so the first visible position is subtracted: position 7 with first visible 5
        // gives child 2.
        dianPosition = position;
        final int childIndex = position - itemListView.getFirstVisiblePosition();
        View recordItemView =itemListView.getChildAt(childIndex);//参数为子item相对容器的位置
        View diandian = recordItemView.findViewById(R.id.diandian_btn);
        showMore(diandian);
    }
    /**
     * 弹出更多选择框
     */
    private void showMore(View anchorView) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.attachment_dialog, null);

        attachmentDialog = new PopupWindow(ItemListActivity.this);

        attachmentDialog.setContentView(popupView);
        attachmentDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        attachmentDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable closes on an outside touch or a back press.
        attachmentDialog.setFocusable(true);
        attachmentDialog.setBackgroundDrawable(new BitmapDrawable());

        TextView text_play = popupView.findViewById(R.id.more_play);
        TextView text_rename = popupView.findViewById(R.id.more_rename);
        TextView text_share = popupView.findViewById(R.id.more_share);
        TextView text_delete = popupView.findViewById(R.id.more_delete);

        // One listener serves all four actions and dispatches on the view id.
        AttachmentOnClickListener attachmentOnClickListener = new AttachmentOnClickListener();

        text_play.setOnClickListener(attachmentOnClickListener);
        text_rename.setOnClickListener(attachmentOnClickListener);
        text_share.setOnClickListener(attachmentOnClickListener);
        text_delete.setOnClickListener(attachmentOnClickListener);

        //获得屏幕的高
        float screenHeight = getResources().getDisplayMetrics().heightPixels;

        //浮窗的高
        int popWindowHeight = 0;

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Measuring with MeasureSpec.UNSPECIFIED yields the content's natural height before it is
        // shown.
        attachmentDialog.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // If the anchor's top sits lower than the screen height minus the popup height, the popup
        // is shifted up by its own height. For example, screen 1920 and popup 400 give a limit of
        // 1520, so an anchor at 1600 opens with y offset -400; otherwise the popup opens below the
        // anchor.
        popWindowHeight = attachmentDialog.getContentView().getMeasuredHeight();

        try {
            //判断需要向上弹出还是向下弹出
            if (location[1] > (screenHeight - popWindowHeight)) {
                attachmentDialog.showAsDropDown(anchorView, 0, -popWindowHeight);
            } else {
                attachmentDialog.showAsDropDown(anchorView);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each action works on the row at dianPosition and dismisses the popup first.
     */
    private class AttachmentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_play:
                    attachmentDialog.dismiss();
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // Same missing-file handling as a plain tap: remove the row, persist, return.
                    final File mfile = new File(dataList.get(dianPosition).getAbs_path());
                    if (!mfile.exists()) {
                        Utils.popLongShow(ItemListActivity.this,"请注意：该文件已不存在，已从列表移除");
                        dataList.remove(dianPosition);
                        adapter.notifyDataSetChanged();
                        Collections.reverse(dataList);
                        spUtil.setData(dataList);
                        Collections.reverse(dataList);
                        return ;
                    }

                    Intent intent = new Intent(ItemListActivity.this, MusicPlayActivity.class);
                    Bundle myBundle = new Bundle();
                    // As with a tap, this is the display index, not the stored index.
                    myBundle.putInt("musicPosition", dianPosition);
                    intent.putExtras(myBundle);
                    startActivity(intent);
                    break;
                case R.id.more_rename:
                    attachmentDialog.dismiss();
                    // 自定义对话框
                    final EditText nameInput = new EditText(ItemListActivity.this);
                    nameInput.setText(Utils.getFileNameWithNoSuffix(dataList.get(dianPosition).getAbs_path()));
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameInput.setLines(1);

                    // Same rename flow as the long press, with dianPosition as the row.
                    fileName = dataList.get(dianPosition).getName(); //文件名称
                    selectPosition = dianPosition;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ItemListActivity.this);
                    builder.setTitle("重命名（文件类型：" + dataList.get(dianPosition).getFile_type()+ "）").setIcon(R.drawable.lyb_tubiao).setView(nameInput).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).setPositiveButton("确定", null);
                    final AlertDialog alertDialog = builder.create();
                    //对话框显示
                    alertDialog.show();
                    // 取消自动关闭
                    //获得确定按钮且设置点击事件
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String  newName  = nameInput.getText().toString() + "." + dataList.get(selectPosition).getFile_type();
                            if (nameInput.getText().toString().isEmpty()) {
                                Utils.popShortShow(ItemListActivity.this, newName+ "文件名称不可为空哦，请重试。");
                            } else if (!fileName.equals(newName) && new File(Utils.getStorageDir()+newName).exists()) {
                                Utils.popShortShow(ItemListActivity.this,  newName + "已存在，请换名重试。");
                            }else {
                                // 修改文件名
                                dataList.get(selectPosition).setName(newName);
                                // On success the record, the file on disk and the store are
                                // updated in that order, and only then is the dialog closed.
                                dataList.get(selectPosition).setAbs_path(Utils.getStorageDir()+newName);
                                adapter.notifyDataSetChanged();
                                Utils.renameFile(Utils.getStorageDir(),fileName, newName );
                                Collections.reverse(dataList);
                                spUtil.setData(dataList);
                                Collections.reverse(dataList);
                                alertDialog.cancel();
                            }
                        }
                    });
                    break;
                case R.id.more_share:
                    attachmentDialog.dismiss();
                    // Shares the file at the path Utils.restorePath derives from the record's
                    // stored path.
                    ShareFileUtils.shareFile(ItemListActivity.this, Utils.restorePath(dataList.get(dianPosition).getAbs_path()));
                    break;
                case R.id.more_delete:
                    attachmentDialog.dismiss();
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(ItemListActivity.this);
                    dialog.setTitle("删除提示")
                            .setMessage("您确定要删除此项吗？（温馨提示：重要文件删除前记得备份哦！）")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The file is deleted if it is a regular file, then the row at
                                    // dianPosition is removed and the list is persisted with the
                                    // reverse-save-reverse sequence.
                                    File file = new File(dataList.get(dianPosition).getAbs_path());
                                    if(file.isFile()){
                                        file.delete();
                                    }
                                    dataList.remove(dianPosition);
                                    adapter.notifyDataSetChanged();
                                    Collections.reverse(dataList);
                                    spUtil.setData(dataList);
                                    Collections.reverse(dataList);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 用不着
                                }
                            })
                            .show();
                    break;
            }
        }
    }

}
